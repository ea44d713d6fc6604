/*
 * Binds one product card with image, name and price, and forwards row taps to an optional
 * listener. handleData stores the product and position that the click handler attached in setViews
 * reads later, so a tap reports the most recently bound product, always with action code 0.
 */
package com.sellavia.bake.cellview;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellavia.bake.R;
import com.sellavia.bake.bean.ProductBean;
import com.sellavia.bake.listener.OnItemClickListener;
import com.sellavia.bake.utils.glidemoudle.ImageLoaderFactory;

import kale.adapter.item.AdapterItem;

public class ProductItem implements AdapterItem<ProductBean> {

    private Activity mActivity;
    private ImageView item_img;
    private TextView item_name, item_price;

    private View mRootView;

    private int currentP;
    private ProductBean mProductBean;
    private OnItemClickListener<ProductBean> mOnItemClickListener;

    public ProductItem(Activity activity) {
        this.mActivity = activity;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.item_product;
    }

    @Override
    public void bindViews(View rootView) {
        this.mRootView = rootView;
        item_img = (ImageView) rootView.findViewById(R.id.item_img);
        item_name = (TextView) rootView.findViewById(R.id.item_name);
        item_price = (TextView) rootView.findViewById(R.id.item_price);
    }

    @Override
    public void setViews() {
        mRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set through setOnItemClickListener, taps are ignored.
                if (mOnItemClickListener != null)
                    mOnItemClickListener.onItemClick(0, currentP, mProductBean);
            }
        });
    }

    @Override
    public void handleData(ProductBean model, int position) {
        // A null model keeps the earlier contents and the old product for clicks.
        if (model != null) {
            currentP = position;
            mProductBean = model;

            ImageLoaderFactory.displayImageW(mActivity, model.goods_thumb_img, item_img);
            item_name.setText(model.cn_name);
            // The price comes from the first attribute only. With an empty attr list, no price
            // is shown.
            if (model.attr.size() > 0)
                item_price.setText(String.format("¥%s", model.attr.get(0).price));
            else item_price.setText("");
        }
    }

    /**
     * Returns this, so the call can be chained onto the constructor.
     */
    public ProductItem setOnItemClickListener(OnItemClickListener<ProductBean> onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
        return this;
    }
}
