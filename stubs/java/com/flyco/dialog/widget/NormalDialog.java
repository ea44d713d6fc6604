/**
 * Stand-in for FlycoDialog's NormalDialog (not served by any registry): a rounded alert with the title "温馨提示",
 * a content text and the buttons 取消 (left, first listener) and 确定 (right, second listener); style 1 centres
 * the texts. Listeners are looked up at click time; a button without one closes the dialog.
 */
package com.flyco.dialog.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.dialog.listener.OnBtnClickL;
import com.flyco.dialog.widget.base.BaseDialog;

public class NormalDialog extends BaseDialog<NormalDialog> {
    private String content;
    private int style;
    private float titleTextSize = 20;
    private OnBtnClickL[] listeners = new OnBtnClickL[0];

    public NormalDialog(Context context) {
        super(context);
        widthScale(0.88f);
    }

    public NormalDialog content(String content) {
        this.content = content;
        return this;
    }

    public NormalDialog style(int style) {
        this.style = style;
        return this;
    }

    public NormalDialog titleTextSize(float titleTextSize) {
        this.titleTextSize = titleTextSize;
        return this;
    }

    public void setOnBtnClickL(OnBtnClickL... listeners) {
        this.listeners = listeners;
    }

    @Override
    public View onCreateView() {
        int gravity = style == 1 ? Gravity.CENTER : Gravity.START | Gravity.CENTER_VERTICAL;
        LinearLayout root = new LinearLayout(mContext);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackground(round(Color.WHITE));
        // The title is fixed in this stub, while the library's dialog uses this text only as a
        // default that title() can replace.
        root.addView(text("温馨提示", 0xFF333333, titleTextSize, gravity));
        TextView body = text(content, 0xFF555555, 16, gravity);
        body.setMinHeight(dp(60));
        root.addView(body);
        root.addView(line(), LinearLayout.LayoutParams.MATCH_PARENT, 1);
        LinearLayout bar = new LinearLayout(mContext);
        String[] names = {"取消", "确定"};
        for (int i = 0; i < 2; i++) {
            final int which = i;
            TextView b = text(names[i], i == 0 ? 0xFF8A8A8A : 0xFF44A2FF, 16, Gravity.CENTER);
            b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (which < listeners.length && listeners[which] != null) listeners[which].onBtnClick();
                    else dismiss();
                }
            });
            bar.addView(b, new LinearLayout.LayoutParams(0, dp(45), 1));
            if (i == 0) bar.addView(line(), 1, LinearLayout.LayoutParams.MATCH_PARENT);
        }
        root.addView(bar);
        return root;
    }

    private View line() {
        View line = new View(mContext);
        line.setBackgroundColor(0xFFDDDDDD);
        return line;
    }

    @Override
    public void setUiBeforShow() {
    }
}
