/**
 * Stand-in for FlycoDialog's NormalListDialog (not served by any registry): a rounded dialog with a title over a
 * list of strings; a row click reports its index as position and id.
 */
package com.flyco.dialog.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.flyco.dialog.listener.OnOperItemClickL;
import com.flyco.dialog.widget.base.BaseDialog;

public class NormalListDialog extends BaseDialog<NormalListDialog> {
    private final String[] items;
    private String title;
    private LayoutAnimationController lac;
    private OnOperItemClickL listener;

    public NormalListDialog(Context context, String[] items) {
        super(context);
        this.items = items;
        widthScale(0.8f);
    }

    public NormalListDialog title(String title) {
        this.title = title;
        return this;
    }

    public NormalListDialog layoutAnimation(LayoutAnimationController lac) {
        this.lac = lac;
        return this;
    }

    public void setOnOperItemClickL(OnOperItemClickL listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView() {
        LinearLayout root = new LinearLayout(mContext);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackground(round(Color.WHITE));
        root.addView(text(title, 0xFF333333, 18, Gravity.START | Gravity.CENTER_VERTICAL));
        ListView list = new ListView(mContext);
        list.setAdapter(new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1, items));
        list.setLayoutAnimation(lac);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) listener.onOperItemClick(parent, view, position, id);
            }
        });
        root.addView(list);
        return root;
    }

    @Override
    public void setUiBeforShow() {
    }
}
