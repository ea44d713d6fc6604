/*
 * Binds one shop review: the avatar, username and date in a CustomTextView header, the star
 * rating, the text and a grid of review images. The img field is split on semicolons into
 * ImageBean entries. An empty list hides the grid, and tapping an image opens ImagePreviewActivity
 * with that list and the tapped index.
 */
package com.sellavia.bake.cellview;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.fuzzproductions.ratingbar.RatingBar;
import com.sellavia.bake.R;
import com.sellavia.bake.activity.ImagePreviewActivity;
import com.sellavia.bake.bean.ImageBean;
import com.sellavia.bake.bean.ShopEvaluateBean;
import com.sellavia.bake.listener.OnImgClickListener;
import com.sellavia.bake.utils.IntentUtil;
import com.sellavia.bake.utils.StringUtils;
import com.sellavia.bake.utils.TimeUtils;
import com.sellavia.bake.utils.glidemoudle.ImageLoaderFactory;
import com.sellavia.bake.view.CustomTextView;
import com.sellavia.bake.view.MyGridView;

import java.util.ArrayList;

import kale.adapter.CommonAdapter;
import kale.adapter.item.AdapterItem;

public class ShopEvaluationItem implements AdapterItem<ShopEvaluateBean> {

    private Activity mContext=null;
    private CustomTextView ll_shop;
    private RatingBar rating_bar;
    private TextView item_content;
    private MyGridView mygridview;

    public ShopEvaluationItem(Activity context){
        this.mContext=context;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.item_shopevaluation;
    }

    @Override
    public void bindViews(View rootView) {
        // ll_shop: its left image shows the avatar, its left text
        // the username and its right text the date.
        ll_shop = (CustomTextView) rootView.findViewById(R.id.ll_shop);
        rating_bar = (RatingBar) rootView.findViewById(R.id.rating_bar);
        item_content = (TextView) rootView.findViewById(R.id.item_content);
        mygridview = (MyGridView) rootView.findViewById(R.id.mygridview);
    }

    @Override
    public void setViews() {

    }

    @Override
    public void handleData(ShopEvaluateBean model, int position) {
        // model is used with no null check, and split is called on img below, so both must be
        // non-null.
        ImageLoaderFactory.displayCircleImage(mContext, model.head_img, ll_shop.getLeftIV());
        ll_shop.setLeftTv(model.username, "");
        ll_shop.setRightTv(TimeUtils.stampToDate(model.add_time),"");

        item_content.setText(model.content);
        // star_num arrives as a string and is parsed to the rating value.
        rating_bar.setRating(StringUtils.string2float(model.star_num));

        ArrayList<ImageBean> imgs=new ArrayList<>();
        // Empty segments are dropped, so "a.jpg;;b.jpg;" yields two images and an empty img string
        // yields none.
        String[] m = model.img.split(";");
        for(int i=0;i<m.length;i++) if(!m[i].isEmpty()) imgs.add(new ImageBean(m[i]));
        mygridview.setVisibility(imgs.size()==0?View.GONE:View.VISIBLE);
        // A new adapter is built on every bind, and each cell's click listener holds this bind's
        // imgs list.
        CommonAdapter<ImageBean> mAdapter = new CommonAdapter<ImageBean>(imgs,1){
            @NonNull
            @Override
            public AdapterItem createItem(Object o) {
                return new GridSmallImgItem(mContext).setOnImgClickListener(new OnImgClickListener() {
                    @Override
                    public void onImgClick(View v, int currentP) {
                        Bundle bundle=new Bundle();
                        // The whole list goes with the tapped cell's position, so the preview gets
                        // every image of this review, not only the tapped one.
                        bundle.putSerializable("imgs", imgs);
                        bundle.putInt("index", currentP);
                        IntentUtil.startActivityNoAnim(mContext, ImagePreviewActivity.class, bundle);
                    }
                });
            }
        };
        mygridview.setAdapter(mAdapter);
    }
}
