/*
 * Product line in an order detail: name with an optional attribute, quantity, line total and a
 * goods-state badge. handleData fills all of them from the bean, and there is no click handling.
 */
package com.sellavia.bake.cellview;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellavia.bake.R;
import com.sellavia.bake.bean.OrderInfoBean;
import com.sellavia.bake.utils.StringUtils;

import kale.adapter.item.AdapterItem;

public class OrderInfoProItem implements AdapterItem<OrderInfoBean.GoodsListBean> {

    @Override
    public int getLayoutResId() {
        return R.layout.item_orderinfopro;
    }

    private ImageView item_goodstate;
    private TextView item_name;
    private TextView item_num;
    private TextView item_price;
    private TextView item_youhui;

    @Override
    public void bindViews(View rootView) {
        item_goodstate = (ImageView) rootView.findViewById(R.id.item_goodstate);
        item_name = (TextView) rootView.findViewById(R.id.item_name);
        item_num = (TextView) rootView.findViewById(R.id.item_num);
        item_price = (TextView) rootView.findViewById(R.id.item_price);
        item_youhui = (TextView) rootView.findViewById(R.id.item_youhui);
    }


    @Override
    public void setViews() {

    }

    @Override
    public void handleData(OrderInfoBean.GoodsListBean model, int position) {
        if (model != null) {
            // A non-empty attribute is appended in brackets, e.g. cn_name "Cake" and attr_name
            // "Large" give "Cake[Large]".
            if (null != model.attr_name && !model.attr_name.isEmpty())
                item_name.setText(model.cn_name + "[" + model.attr_name + "]");
            else
                item_name.setText(model.cn_name);

            // An empty goods_sum is shown as is, leaving the field blank; otherwise it gets an "x"
            // prefix, as in "x3".
            if (model.goods_sum.isEmpty())
                item_num.setText(model.goods_sum);
            else
                item_num.setText(String.format("x%s", model.goods_sum));
            // Line total is unit price times quantity after both strings are converted to floats,
            // e.g. "2.5" and "4" give 10.0, which formatPrice turns into the text after "¥".
            float money = StringUtils.string2float(model.goods_price)
                    * StringUtils.string2float(model.goods_sum);
            item_price.setText(String.format("¥%s", StringUtils.formatPrice(money)));
            // goodstate "0" hides the badge, while "1" and "-1" show one of two mipmaps. Any other
            // value leaves the badge as the reused view had it.
            if ("0".equals(model.goodstate)) {
                item_goodstate.setVisibility(View.GONE);
            } else if ("1".equals(model.goodstate)) {
                item_goodstate.setVisibility(View.VISIBLE);
                item_goodstate.setImageResource(R.mipmap.goodstate_left);
            } else if ("-1".equals(model.goodstate)) {
                item_goodstate.setVisibility(View.VISIBLE);
                item_goodstate.setImageResource(R.mipmap.goodstate_2left);
            }
        }
    }
}
