/*
 * Message list row that shows a message's date and text, with no click handling.
 */
package com.sellavia.bake.cellview;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.sellavia.bake.R;
import com.sellavia.bake.bean.MessageBean;
import com.sellavia.bake.utils.TimeUtils;

import kale.adapter.item.AdapterItem;

public class MessageItem implements AdapterItem<MessageBean> {

    private Activity mContext = null;

    public MessageItem(Activity context) {
        mContext = context;
    }

    private TextView item_time;
    private TextView item_content;

    @Override
    public int getLayoutResId() {
        return R.layout.item_message;
    }

    @Override
    public void bindViews(View rootView) {

        item_time = (TextView) rootView.findViewById(R.id.item_time);
        item_content = (TextView) rootView.findViewById(R.id.item_content);
    }

    @Override
    public void setViews() {

    }

    @Override
    public void handleData(MessageBean model, int position) {
        if (model != null) {
            // add_time goes through TimeUtils.stampToDate to produce the shown date; a null model
            // leaves the row's previous texts in place.
            item_time.setText(TimeUtils.stampToDate(model.add_time));
            item_content.setText(model.content);
        }
    }
}
