/*
 * Shows one goods class header in a shop's goods list, with a QBadgeView count drawn at its top
 * end corner. Header taps go to the listener given in the constructor with action code 0, together
 * with the class and position that handleData stored.
 */
package com.sellavia.bake.cellview;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.sellavia.bake.R;
import com.sellavia.bake.dataresult.ShopData;
import com.sellavia.bake.listener.OnItemClickListener;

import kale.adapter.item.AdapterItem;

import q.rorbin.badgeview.Badge;
import q.rorbin.badgeview.QBadgeView;

@Deprecated
public class ShopClassItem implements AdapterItem<ShopData.GoodsBean>, View.OnClickListener {

    private Activity mContext = null;
    private TextView tv_head;

    private int currentP;
    private ShopData.GoodsBean mGoodsBean;

    private Badge mBadgeView;

    private OnItemClickListener<ShopData.GoodsBean> mListener;

    /**
     * The listener parameter is a raw type and is assigned to the typed field unchecked. A null
     * listener makes taps do nothing.
     */
    public ShopClassItem(Activity context, OnItemClickListener mListener) {
        this.mContext = context;
        this.mListener = mListener;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.layout_goods_class;
    }

    @Override
    public void bindViews(View rootView) {
        tv_head = (TextView) rootView.findViewById(R.id.tv_head);
        // The badge is created once per bound view and reused across binds. handleData only
        // changes its number.
        mBadgeView = new QBadgeView(mContext).bindTarget(tv_head);
        mBadgeView.setBadgeGravity(Gravity.END | Gravity.TOP);
        mBadgeView.setBadgeTextSize(8, true);
    }

    @Override
    public void setViews() {
        tv_head.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_head:
                if (mListener != null) mListener.onItemClick(0, currentP, mGoodsBean);
                break;
        }
    }

    @Override
    public void handleData(ShopData.GoodsBean model, int position) {
        if (model != null) {
            mGoodsBean = model;
            currentP = position;
            // goods_class is read without a null check, so the model must carry one. The class
            // name is appended after a fixed prefix.
            tv_head.setText("的位置" + model.goods_class.class_member_name);
            mBadgeView.setBadgeNumber(model.goods_class.num);
        }
    }
}
