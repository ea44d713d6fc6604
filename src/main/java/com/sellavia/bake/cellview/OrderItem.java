/*
 * Binds one order row in a kale CommonAdapter list: shop name, status text, a delete or cancel
 * button, an action button and a nested list of the order's goods. handleData stores the bound
 * order and its position in fields, and onClick reads them later, so a click reports the order
 * most recently bound to this recycled item. The status, is_confirm and is_comment codes decide
 * which buttons show and which ORDER_* action code goes to the listener set through
 * setOrderClickListener. Tapping the shop header instead opens ShopActivity with the member id and
 * does not notify the listener.
 */
package com.sellavia.bake.cellview;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.sellavia.bake.R;
import com.sellavia.bake.activity.ShopActivity;
import com.sellavia.bake.bean.OrderBean;
import com.sellavia.bake.listener.OnItemClickListener;
import com.sellavia.bake.utils.IntentUtil;
import com.sellavia.bake.view.MyListView;

import kale.adapter.CommonAdapter;
import kale.adapter.item.AdapterItem;

public class OrderItem implements AdapterItem<OrderBean>, View.OnClickListener {

    private Activity mContext = null;
    private TextView item_shopname, item_statue, item_del, item_handle;
    private MyListView mylistview;

    /**
     * Action codes passed as the first argument of onItemClick. ORDER_CANCLE is sent in place of
     * ORDER_DEL for an order with status 1 and is_confirm 0.
     */
    public static final int ORDER_DEL = 0;
    public static final int ORDER_JIESUAN = 1;
    public static final int ORDER_SHOUHUO = 2;
    public static final int ORDER_PINJIA = 3;
    public static final int ORDER_CANCLE = -1;

    private int currentP;
    private OrderBean mOrderBean;
    /**
     * Changed only in the branches of handleData that pick a handle label. When no label is picked
     * the handle button is hidden, so a value left over from an earlier bind cannot be reported.
     */
    private int handleType = ORDER_JIESUAN;

    private OnItemClickListener<OrderBean> mListener = null;

    public OrderItem(Activity context) {
        this.mContext = context;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.item_order;
    }

    @Override
    public void bindViews(final View rootView) {
        item_shopname = (TextView) rootView.findViewById(R.id.item_shopname);
        item_statue = (TextView) rootView.findViewById(R.id.item_statue);
        mylistview = (MyListView) rootView.findViewById(R.id.mylistview);
        item_handle = (TextView) rootView.findViewById(R.id.item_handle);
        item_del = (TextView) rootView.findViewById(R.id.item_del);

        // The shop header and both buttons share onClick, which dispatches on the view id.
        rootView.findViewById(R.id.ll_shop).setOnClickListener(this);
        item_del.setOnClickListener(this);
        item_handle.setOnClickListener(this);
    }

    @Override
    public void setViews() {

    }

    @Override
    public void handleData(OrderBean model, int position) {
        // A null model leaves the views and the stored order from the previous bind in place.
        if (model != null) {
            mOrderBean = model;
            currentP = position;

            item_shopname.setText(model.member_info == null ? "" : model.member_info.company_name);
            item_statue.setText(model.getStatusStr());
            // Statuses 0, 2, 6, 7 and 8 show the delete button. The next check can show it again
            // for an unconfirmed status-1 order.
            if ("0".equals(model.status) || "2".equals(model.status) || "6".equals(model.status) || "7".equals(model.status) || "8".equals(model.status))
                item_del.setVisibility(View.VISIBLE);
            else
                item_del.setVisibility(View.GONE);

            // This is the same condition onClick uses to send ORDER_CANCLE, so the label matches
            // the reported action. For example, status 1 with is_confirm 0 shows the order_str6a
            // text and a tap reports ORDER_CANCLE. Every other case resets the text to order_str6,
            // because a recycled view may still show the other label.
            if ("1".equals(model.status) && "0".equals(model.is_confirm)) {
                item_del.setVisibility(View.VISIBLE);
                item_del.setText(mContext.getString(R.string.order_str6a));
            } else item_del.setText(mContext.getString(R.string.order_str6));

            String handStr = "";
            // Only the first matching branch sets a label. Status 1 also needs is_confirm 1, and
            // status 7 needs is_comment other than 1. For example, status 7 with is_comment 1
            // shows no handle button.
            if ("0".equals(model.status)) {
                handStr = "去结算";
                handleType = ORDER_JIESUAN;
            } else if ("1".equals(model.status) && "1".equals(model.is_confirm)) {
                handStr = "确定收货";
                handleType = ORDER_SHOUHUO;
            } else if ("4".equals(model.status)) {
                handStr = "确定收货";
                handleType = ORDER_SHOUHUO;
            } else if ("7".equals(model.status) && !"1".equals(model.is_comment)) {
                handStr = "去评价";
                handleType = ORDER_PINJIA;
            }

            if (!handStr.isEmpty()) {
                item_handle.setVisibility(View.VISIBLE);
                item_handle.setText(handStr);
            } else item_handle.setVisibility(View.GONE);

            // A new adapter is built on every bind. Each goods cell takes the order_id from
            // mOrderBean at the moment the cell is created.
            CommonAdapter<OrderBean.GoodsListBean> mAdapter = new CommonAdapter<OrderBean.GoodsListBean>(model.goods_list, 1) {
                @NonNull
                @Override
                public AdapterItem createItem(Object o) {
                    return new ProductCellItem(mContext, mOrderBean.order_id);
                }
            };
            mylistview.setAdapter(mAdapter);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_shop:
                // Without member_info the tap does nothing.
                if (mOrderBean.member_info != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("company_id", mOrderBean.member_info.member_id);
                    IntentUtil.startActivity(mContext, ShopActivity.class, bundle);
                }
                break;
            case R.id.item_del:
                if (mListener != null) {
                    if ("1".equals(mOrderBean.status) && "0".equals(mOrderBean.is_confirm))
                        mListener.onItemClick(ORDER_CANCLE, currentP, mOrderBean);
                    else mListener.onItemClick(ORDER_DEL, currentP, mOrderBean);
                }
                break;
            case R.id.item_handle:
                if (mListener != null) {
                    mListener.onItemClick(handleType, currentP, mOrderBean);
                }
                break;
        }
    }

    /**
     * Returns this, so the call can be chained onto the constructor.
     */
    public OrderItem setOrderClickListener(OnItemClickListener<OrderBean> listener) {
        this.mListener = listener;
        return this;
    }
}
