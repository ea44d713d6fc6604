/*
 * Row view for a product evaluation list: it inflates the evaluation layout and looks up the shop
 * header, the rating bar and the content text.
 */
package com.sellavia.bake.cellview;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.fuzzproductions.ratingbar.RatingBar;
import com.sellavia.bake.R;
import com.sellavia.bake.bean.AddressBean;
import com.sellavia.bake.view.CustomTextView;

import kale.adapter.item.AdapterItem;

public class EvaluationForProItem implements AdapterItem<AddressBean> {

    private Activity mContext = null;
    private CustomTextView ll_shop;
    private RatingBar rating_bar;
    private TextView item_content;

    public EvaluationForProItem(Activity context) {
        mContext = context;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.item_evaluationforpro;
    }

    @Override
    public void bindViews(View rootView) {
        // The views are cast to the custom header, the library RatingBar and a plain TextView, so
        // the layout must declare those types under these ids or the cast throws.
        ll_shop = (CustomTextView) rootView.findViewById(R.id.ll_shop);
        rating_bar = (RatingBar) rootView.findViewById(R.id.rating_bar);
        item_content = (TextView) rootView.findViewById(R.id.item_content);
    }

    @Override
    public void setViews() {
    }

    @Override
    public void handleData(AddressBean model, int position) {
    }
}
