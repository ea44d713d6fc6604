/*
 * Builds and shows a bottom action sheet with FlycoDialog's ActionSheetDialog. The sheet has no
 * title and no layout animation, and it cannot be cancelled by touching outside. A tap on an item
 * is forwarded to the caller's OnOperItemClickListerer, after which the sheet closes.
 */
package com.sellavia.bake.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;

import com.flyco.dialog.listener.OnOperItemClickL;
import com.flyco.dialog.widget.ActionSheetDialog;

/**
 * Description:   动态创建ui
 */
public class UI {

    /**
     * 底部弹出的选项框
     *
     * @param context
     * @param items
     * @param animateView
     * @param onOperItemClickListerer
     */
    public static void showActionSheetDialog(final Context context, String[] items, final View animateView, final OnOperItemClickListerer onOperItemClickListerer) {

        final ActionSheetDialog dialog = new ActionSheetDialog(context, items, animateView);
        // Outside touches do not close the sheet, so it closes only through an item tap or the
        // cancel button.
        dialog.setCanceledOnTouchOutside(false);
        dialog.isTitleShow(false)
                .layoutAnimation(null)
                .itemTextColor(Color.parseColor("#dd000000"))
                .cancelText(Color.parseColor("#9c9c9c")).show();

        // Registered after show, which is fine because clicks can only arrive once the sheet is
        // visible.
        dialog.setOnOperItemClickL(new OnOperItemClickL() {
            @Override
            public void onOperItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The caller's listener is invoked without a null check and runs while the sheet
                // is still open. dismiss follows.
                onOperItemClickListerer.onOperItemClick(parent, view, position, id);
                dialog.dismiss();
            }
        });

    }

    public interface OnOperItemClickListerer {
        void onOperItemClick(AdapterView<?> parent, View view, int position, long id);
    }
}
