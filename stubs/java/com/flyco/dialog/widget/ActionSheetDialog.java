/**
 * Stand-in for FlycoDialog's ActionSheetDialog (not served by any registry): a bottom sheet of items (position =
 * item index), with a separate 取消 row that closes it without a callback. It has no title row: the app hides it.
 */
package com.flyco.dialog.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.flyco.dialog.widget.base.BaseDialog;

public class ActionSheetDialog extends BaseDialog<ActionSheetDialog> {
    private final String[] items;
    private int itemTextColor = 0xFF303030, cancelTextColor = 0xFF303030;

    /** animateView: a view behind the sheet the library would animate; not used here. */
    public ActionSheetDialog(Context context, String[] items, View animateView) {
        super(context);
        this.items = items;
        widthScale(0.95f);
    }

    /** The app's only call hides the title, and this sheet has no title row: nothing to set. */
    public ActionSheetDialog isTitleShow(boolean titleShow) {
        return this;
    }

    public ActionSheetDialog itemTextColor(int itemTextColor) {
        this.itemTextColor = itemTextColor;
        return this;
    }

    /** The colour of the cancel row's text. */
    public ActionSheetDialog cancelText(int cancelTextColor) {
        this.cancelTextColor = cancelTextColor;
        return this;
    }

    @Override
    public View onCreateView() {
        LinearLayout root = new LinearLayout(mContext);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(0, 0, 0, dp(8));
        ListView sheet = list(new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView t = (TextView) super.getView(position, convertView, parent);
                t.setTextColor(itemTextColor);
                t.setGravity(Gravity.CENTER);
                return t;
            }
        });
        sheet.setBackground(round(Color.WHITE));
        root.addView(sheet);
        TextView cancel = text("取消", cancelTextColor, 17, Gravity.CENTER);
        cancel.setBackground(round(Color.WHITE));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48));
        lp.topMargin = dp(8);
        root.addView(cancel, lp);
        return root;
    }

    @Override
    public void setUiBeforShow() {
    }

    @Override
    protected void place(Window window) {
        super.place(window);
        window.setGravity(Gravity.BOTTOM);
    }
}
