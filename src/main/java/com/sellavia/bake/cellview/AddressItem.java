/*
 * Renders one saved address row and turns its taps into actions. The adapter calls bindViews once
 * per inflated row, then setViews, then handleData for each position the row shows. handleData
 * stores the position and bean so the click handler reports the row that is currently on screen.
 * Row and delete taps go to the listener given to the constructor with an action code. The edit
 * tap opens the address editing screen directly with the bean.
 */
package com.sellavia.bake.cellview;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellavia.bake.R;
import com.sellavia.bake.activity.AddressSeceltInfoActivity;
import com.sellavia.bake.bean.AddressBean;
import com.sellavia.bake.listener.OnItemClickListener;
import com.sellavia.bake.utils.IntentUtil;

import kale.adapter.item.AdapterItem;

public class AddressItem implements AdapterItem<AddressBean>, View.OnClickListener {


    /**
     * Position and bean from the last handleData call; onClick sends these, so a tap reports
     * whatever the row was last bound to.
     */
    private int currentP;
    private AddressBean mBean;
    private OnItemClickListener<AddressBean> mListener = null;

    public AddressItem(Activity activity, OnItemClickListener<AddressBean> listener) {
        mListener = listener;
        mActivity = activity;
    }

    private Activity mActivity;
    private View mRootView;
    private ImageView item_del;
    private ImageView item_bgtop;
    private ImageView item_bgbottom;
    private TextView item_name;
    private TextView item_address;
    private ImageView item_edit;

    @Override
    public int getLayoutResId() {
        return R.layout.item_address;
    }

    @Override
    public void bindViews(View rootView) {
        item_del = (ImageView) rootView.findViewById(R.id.item_del);
        item_bgtop = (ImageView) rootView.findViewById(R.id.item_bgtop);
        item_bgbottom = (ImageView) rootView.findViewById(R.id.item_bgbottom);
        item_name = (TextView) rootView.findViewById(R.id.item_name);
        item_address = (TextView) rootView.findViewById(R.id.item_address);
        item_edit = (ImageView) rootView.findViewById(R.id.item_edit);

        mRootView = rootView;
        // A fixed id on the root lets onClick tell a tap on the whole row apart from taps on the
        // delete and edit icons.
        mRootView.setId(R.id.rootview);
    }

    @Override
    public void setViews() {
        item_del.setOnClickListener(this);
        item_edit.setOnClickListener(this);
        mRootView.setOnClickListener(this);
    }

    @Override
    public void handleData(AddressBean model, int position) {
        if (model != null) {
            currentP = position;
            mBean = model;
            // The delete and edit icons appear only while the bean is in edit mode.
            item_del.setVisibility(model.isEdit ? View.VISIBLE : View.GONE);
            item_edit.setVisibility(model.isEdit ? View.VISIBLE : View.GONE);
            // Both background pieces show only when is_default is exactly the string "1"; null or
            // any other value hides them.
            item_bgtop.setVisibility("1".equals(model.is_default) ? View.VISIBLE : View.GONE);
            item_bgbottom.setVisibility("1".equals(model.is_default) ? View.VISIBLE : View.GONE);
            // Name and phone are joined by two tabs, e.g. consignee "A" and tel "555" give
            // "A\t\t555".
            item_name.setText(String.format("%1$s\t\t%2$s", model.consignee, model.tel));
            item_address.setText(model.area + model.address);

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rootview:
                if (null != mListener) {
                    // Action code 1 means a tap on the row itself.
                    mListener.onItemClick(1, currentP, mBean);
                }
                break;
            case R.id.item_del:
                if (null != mListener) {
                    // Action code 0 means a delete tap; any removal is left to the listener.
                    mListener.onItemClick(0, currentP, mBean);
                }
                break;
            case R.id.item_edit: {
                Bundle bundle = new Bundle();
                // The edit screen receives the bound bean as a Serializable under the key "bean".
                bundle.putSerializable("bean", mBean);
                IntentUtil.startActivity(mActivity, AddressSeceltInfoActivity.class, bundle);
            }
            break;
            default:
                break;
        }
    }
}
