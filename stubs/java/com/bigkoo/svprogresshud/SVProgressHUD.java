/**
 * Stand-in for the SVProgressHUD library (com.bigkoo, not served by any registry): a modal progress
 * overlay (a Dialog with a spinner and a text). Black dims what is behind it; ClearCancel lets back or a
 * touch outside dismiss it.
 */
package com.bigkoo.svprogresshud;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class SVProgressHUD {
    /**
     * The library's mask type enum has more values than these three, such as None and Gradient.
     */
    public enum SVProgressHUDMaskType {
        Clear, Black, ClearCancel
    }

    private final Context context;
    private Dialog dialog;
    private TextView text;

    public SVProgressHUD(Context context) {
        this.context = context;
    }

    public void showWithStatus(String status, SVProgressHUDMaskType maskType) {
        show(status, maskType);
    }

    /** Updates the text in place when already showing. */
    public void showWithProgress(String status, SVProgressHUDMaskType maskType) {
        // This stub shows the same spinner as showWithStatus, whereas the library's
        // showWithProgress draws a circular progress bar whose value can be set; this stub has no
        // way to set one.
        show(status, maskType);
    }

    public void dismiss() {
        if (isShowing()) dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    private void show(String status, SVProgressHUDMaskType maskType) {
        if (dialog == null) {
            float dp = context.getResources().getDisplayMetrics().density;
            LinearLayout box = new LinearLayout(context);
            box.setOrientation(LinearLayout.VERTICAL);
            box.setGravity(Gravity.CENTER);
            int pad = (int) (20 * dp);
            box.setPadding(pad, pad, pad, pad);
            box.setMinimumWidth((int) (100 * dp));
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(0xCC000000);
            bg.setCornerRadius(8 * dp);
            box.setBackground(bg);
            box.addView(new ProgressBar(context));
            text = new TextView(context);
            text.setTextColor(Color.WHITE);
            text.setPadding(0, (int) (10 * dp), 0, 0);
            box.addView(text);
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(box);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        text.setText(status);
        text.setVisibility(TextUtils.isEmpty(status) ? View.GONE : View.VISIBLE);
        boolean cancel = maskType == SVProgressHUDMaskType.ClearCancel;
        dialog.setCancelable(cancel);
        dialog.setCanceledOnTouchOutside(cancel);
        Window window = dialog.getWindow();
        if (maskType == SVProgressHUDMaskType.Black) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setDimAmount(0.5f);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        if (!dialog.isShowing()) dialog.show();
    }
}
