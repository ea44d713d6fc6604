/*
 * Binds one shop row in a shop list. handleData fills logo, name, rating, price, monthly count,
 * time and the activity lines, and keeps the bean and position so clicks can report them. A tap on
 * the root layout reports action 0 and a long press reports action 1, both through
 * OnItemClickListener with the stored position and bean. Without a listener neither does anything,
 * though the long press is still consumed. bindViews must come before setViews and handleData,
 * which both use the views it looks up.
 */
package com.sellavia.bake.cellview;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fuzzproductions.ratingbar.RatingBar;
import com.sellavia.bake.R;
import com.sellavia.bake.bean.ShopBean;
import com.sellavia.bake.listener.OnItemClickListener;
import com.sellavia.bake.utils.StringUtils;
import com.sellavia.bake.utils.glidemoudle.ImageLoaderFactory;

import kale.adapter.item.AdapterItem;

/**
 * 商家列表
 */

public class ShopItem implements AdapterItem<ShopBean>, View.OnClickListener {
    private Activity mContext = null;
    /**
     * Optional callback, null when the one-argument constructor is used.
     */
    private OnItemClickListener<ShopBean> mListener;

    private ImageView item_imgIV;
    private TextView item_nameTV;
    private RatingBar rating_bar;
    private TextView item_priceTV;
    private TextView item_disdanceTV, item_selfTV;
    private LinearLayout ll_root;
    private ShopBean mShopBean;
    private int currentP;
    private TextView item_activity;

    public ShopItem(Activity context) {
        mContext = context;
    }

    /**
     * Takes a raw OnItemClickListener and stores it in the typed field without a check.
     */
    public ShopItem(Activity context, OnItemClickListener mListener) {
        mContext = context;
        this.mListener = mListener;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.item_shop;
    }

    @Override
    public void bindViews(View rootView) {
        ll_root = rootView.findViewById(R.id.ll_root);
        item_imgIV = rootView.findViewById(R.id.item_imgIV);
        item_nameTV = rootView.findViewById(R.id.item_nameTV);
        rating_bar = rootView.findViewById(R.id.rating_bar);
        item_priceTV = rootView.findViewById(R.id.item_priceTV);
        item_disdanceTV = rootView.findViewById(R.id.item_disdanceTV);
        item_selfTV = rootView.findViewById(R.id.item_selfTV);
        item_activity = rootView.findViewById(R.id.item_activity);


    }

    /**
     * Listeners go on ll_root here, so bindViews must have run. Returning true from the long press
     * consumes it, so no tap follows.
     */
    @Override
    public void setViews() {
        ll_root.setOnClickListener(this);
        ll_root.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mListener != null) {
                    mListener.onItemClick(1, currentP, mShopBean);
                }
                return true;
            }
        });

    }

    /**
     * The tap reports action 0, against 1 for a long press, so the listener can tell them apart.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_root:
                if (mListener != null) {
                    mListener.onItemClick(0, currentP, mShopBean);
                }
                break;
        }
    }

    @Override
    public void handleData(ShopBean model, int position) {
        if (model != null) {
            mShopBean = model;
            currentP = position;

            ImageLoaderFactory.displayRoundImage(mContext, model.logo, item_imgIV);
            item_nameTV.setText(model.company_name);
            // star is a string, parsed to a float for the rating bar.
            rating_bar.setRating(StringUtils.string2float(model.star));
            // The collect_str3, collect_str2 and collect_str1 formats take send_price, month_num
            // and time.
            item_priceTV.setText(String.format(mContext.getString(R.string.collect_str3),model.send_price));
            item_selfTV.setText(String.format(mContext.getString(R.string.collect_str2),model.month_num));
            item_disdanceTV.setText(String.format(mContext.getString(R.string.collect_str1),model.time));

            // When activity is null, the activity view is hidden.
            if (model.activity != null) {
                // Joins the level_name values with newlines and no trailing newline, so ["A","B"]
                // gives "A\nB". An empty list gives "", which hides the view.
                StringBuilder stringBuilder = new StringBuilder();
                for (int i = 0; i < model.activity.size(); i++) {
                    stringBuilder.append(model.activity.get(i).level_name);
                    if (i != model.activity.size() - 1) {
                        stringBuilder.append("\n");
                    }
                }
                item_activity.setVisibility(stringBuilder.toString().isEmpty() ? View.GONE : View.VISIBLE);

                // The text is set even when the view is hidden.
                item_activity.setText(stringBuilder.toString());
            } else item_activity.setVisibility(View.GONE);

        }
    }
}
