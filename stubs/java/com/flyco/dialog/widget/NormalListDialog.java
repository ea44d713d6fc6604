/**
 * Stand-in for FlycoDialog's NormalListDialog (not served by any registry): a rounded dialog with a title over a
 * list of strings; a row click reports its index as position and id.
 */
package com.flyco.dialog.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import com.flyco.dialog.widget.base.BaseDialog;

public class NormalListDialog extends BaseDialog<NormalListDialog> {
    private final String[] items;
    private String title;

    public NormalListDialog(Context context, String[] items) {
        super(context);
        this.items = items;
        widthScale(0.8f);
    }

    public NormalListDialog title(String title) {
        this.title = title;
        return this;
    }

    @Override
    public View onCreateView() {
        LinearLayout root = new LinearLayout(mContext);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackground(round(Color.WHITE));
        root.addView(text(title, 0xFF333333, 18, Gravity.START | Gravity.CENTER_VERTICAL));
        root.addView(list(new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1, items)));
        return root;
    }

    @Override
    public void setUiBeforShow() {
    }
}
