/*
 * One selectable product row inside an order, showing a thumbnail, the Chinese name and a
 * selection mark. A tap anywhere on the row goes to the listener with action code 1, the position
 * and the product from the last handleData. The row does not change the selection itself. The mark
 * only updates when the adapter binds the row again with the bean's isSelect.
 */
package com.sellavia.bake.cellview;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellavia.bake.R;
import com.sellavia.bake.bean.OrderBean;
import com.sellavia.bake.listener.OnItemClickListener;
import com.sellavia.bake.utils.glidemoudle.ImageLoaderFactory;

import kale.adapter.item.AdapterItem;

public class OrderGoodStateItem implements AdapterItem<OrderBean.GoodsListBean>, View.OnClickListener {

    private int currentP;
    private OrderBean.GoodsListBean mBean;
    /**
     * Supplied by the constructor; taps are dropped when it is null.
     */
    private OnItemClickListener<OrderBean.GoodsListBean> mListener = null;

    public OrderGoodStateItem(Activity activity, OnItemClickListener<OrderBean.GoodsListBean> listener) {
        mListener = listener;
        mActivity = activity;
    }

    private Activity mActivity;
    private View mRootView;
    private ImageView item_img;
    private ImageView item_select;
    private TextView item_name;

    @Override
    public int getLayoutResId() {
        return R.layout.item_goodstate;
    }

    @Override
    public void bindViews(View rootView) {
        item_img = (ImageView) rootView.findViewById(R.id.item_img);
        item_select = (ImageView) rootView.findViewById(R.id.item_select);
        item_name = (TextView) rootView.findViewById(R.id.item_name);
        mRootView = rootView;
        // The fixed id makes a tap on the root match the rootview case in onClick.
        mRootView.setId(R.id.rootview);
    }

    @Override
    public void setViews() {
        mRootView.setOnClickListener(this);
    }

    @Override
    public void handleData(OrderBean.GoodsListBean model, int position) {
        if (model != null) {
            currentP = position;
            mBean = model;
            ImageLoaderFactory.displayImageW(mActivity, model.goods_thumb_img, item_img);
            item_name.setText(model.cn_name);
            // The mark's selected state is set from isSelect on every bind, so a reused row never
            // keeps another product's state.
            item_select.setSelected(model.isSelect);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rootview:
                if (null != mListener) {
                    mListener.onItemClick(1, currentP, mBean);
                }
                break;
            default:
                break;
        }
    }
}
