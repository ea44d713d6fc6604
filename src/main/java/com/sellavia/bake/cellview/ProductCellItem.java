/*
 * Binds one purchased goods line inside an order's goods list: thumbnail, name with an optional
 * attribute, quantity, price and a state badge. The order_id is fixed at construction, and tapping
 * the row opens OrderInfoActivity for that order, so every cell built by one order row leads to
 * the same order detail.
 */
package com.sellavia.bake.cellview;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellavia.bake.R;
import com.sellavia.bake.activity.OrderInfoActivity;
import com.sellavia.bake.bean.OrderBean;
import com.sellavia.bake.utils.IntentUtil;
import com.sellavia.bake.utils.glidemoudle.ImageLoaderFactory;

import java.util.Locale;

import kale.adapter.item.AdapterItem;

public class ProductCellItem implements AdapterItem<OrderBean.GoodsListBean> {

    private ImageView item_img, item_goodstate;
    private TextView item_name, item_num, item_price;
    private Activity mActivity;

    private View mRoot;

    private String order_id;

    public ProductCellItem(Activity activity, String order_id) {
        this.mActivity = activity;
        this.order_id = order_id;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.item_productcell;
    }

    @Override
    public void bindViews(View rootView) {
        item_img = (ImageView) rootView.findViewById(R.id.item_img);
        item_goodstate = (ImageView) rootView.findViewById(R.id.item_goodstate);
        item_name = (TextView) rootView.findViewById(R.id.item_name);
        item_num = (TextView) rootView.findViewById(R.id.item_num);
        item_price = (TextView) rootView.findViewById(R.id.item_price);

        // Kept for setViews, which attaches the row click here and so relies on bindViews having
        // run first.
        mRoot = rootView;
    }

    @Override
    public void setViews() {
        mRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("order_id", order_id);
                IntentUtil.startActivity(mActivity, OrderInfoActivity.class, bundle);
            }
        });
    }

    @Override
    public void handleData(OrderBean.GoodsListBean model, int position) {
        ImageLoaderFactory.displayImageW(mActivity, model.goods_thumb_img, item_img);
        // A null or empty attr_name shows only cn_name. Otherwise name Cake with attribute 6 inch
        // gives "Cake[6 inch]".
        if (model.attr_name != null && !model.attr_name.isEmpty())
            item_name.setText(model.cn_name+"["+model.attr_name+"]");
        else
            item_name.setText(model.cn_name);
        // %s prints the string form of goods_sum and goods_price with no number formatting.
        item_num.setText(String.format(Locale.CHINA, "x%s", model.goods_sum));
        item_price.setText(String.format(Locale.CHINA, "¥%s", model.goods_price));

        // goodstate 0 hides the badge, and 1 and -1 each pick one of two images. Any other value
        // leaves the visibility and image from the previous bind unchanged.
        if ("0".equals(model.goodstate)) item_goodstate.setVisibility(View.GONE);
        else if ("1".equals(model.goodstate)) {
            item_goodstate.setVisibility(View.VISIBLE);
            item_goodstate.setImageResource(R.mipmap.goodstate_right);
        } else if ("-1".equals(model.goodstate)) {
            item_goodstate.setVisibility(View.VISIBLE);
            item_goodstate.setImageResource(R.mipmap.goodstate2_right);
        }
    }
}
