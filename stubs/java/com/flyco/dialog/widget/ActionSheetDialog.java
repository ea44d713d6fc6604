/**
 * Stand-in for FlycoDialog's ActionSheetDialog (not served by any registry): a bottom sheet of items (position =
 * item index) under an optional title, with a separate 取消 row that closes it without a callback.
 */
package com.flyco.dialog.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.flyco.dialog.listener.OnOperItemClickL;
import com.flyco.dialog.widget.base.BaseDialog;

public class ActionSheetDialog extends BaseDialog<ActionSheetDialog> {
    private final String[] items;
    private boolean titleShow = true;
    private LayoutAnimationController lac;
    private int itemTextColor = 0xFF303030, cancelTextColor = 0xFF303030;
    private OnOperItemClickL listener;

    /** animateView: a view behind the sheet the library would animate; not used here. */
    public ActionSheetDialog(Context context, String[] items, View animateView) {
        super(context);
        this.items = items;
        widthScale(0.95f);
    }

    public ActionSheetDialog isTitleShow(boolean titleShow) {
        this.titleShow = titleShow;
        return this;
    }

    public ActionSheetDialog layoutAnimation(LayoutAnimationController lac) {
        this.lac = lac;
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

    public void setOnOperItemClickL(OnOperItemClickL listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView() {
        LinearLayout root = new LinearLayout(mContext);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(0, 0, 0, dp(8));
        LinearLayout sheet = new LinearLayout(mContext);
        sheet.setOrientation(LinearLayout.VERTICAL);
        sheet.setBackground(round(Color.WHITE));
        if (titleShow) sheet.addView(text("提示", 0xFF8F8F8F, 14, Gravity.CENTER));
        ListView list = new ListView(mContext);
        list.setAdapter(new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView t = (TextView) super.getView(position, convertView, parent);
                t.setTextColor(itemTextColor);
                t.setGravity(Gravity.CENTER);
                return t;
            }
        });
        list.setLayoutAnimation(lac);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) listener.onOperItemClick(parent, view, position, id);
            }
        });
        sheet.addView(list);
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
