/*
 * Shows one customer evaluation: the reviewer's logo, company name and date in a header, a star
 * rating, the text and a grid of attached photos. handleData fills these views from the bean and
 * builds a new image adapter for the grid on each bind. Tapping a photo opens a full-screen
 * preview of all photos of that evaluation at the tapped index. Tapping the header opens the
 * reviewer's shop.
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
import com.sellavia.bake.activity.ShopActivity;
import com.sellavia.bake.bean.EvaluateBean;
import com.sellavia.bake.bean.ImageBean;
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

public class EvaluationItem implements AdapterItem<EvaluateBean>, View.OnClickListener {

    private CustomTextView ll_shop;
    private Activity mContext = null;
    private RatingBar rating_bar;
    private TextView item_content;
    /**
     * Bean from the latest handleData; the header click reads its member_id.
     */
    private EvaluateBean mEvaluateBean;
    private MyGridView mygridview;

    public EvaluationItem(Activity context) {
        mContext = context;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.item_evaluation;
    }

    @Override
    public void bindViews(View rootView) {
        ll_shop = (CustomTextView) rootView.findViewById(R.id.ll_shop);
        rating_bar = (RatingBar) rootView.findViewById(R.id.rating_bar);
        item_content = (TextView) rootView.findViewById(R.id.item_content);
        mygridview = (MyGridView) rootView.findViewById(R.id.mygridview);
    }

    @Override
    public void setViews() {

        ll_shop.setOnClickListener(this);
    }

    @Override
    public void handleData(EvaluateBean model, int position) {
        if (model != null) {
            mEvaluateBean = model;
            // member_info must be present, since its logo and company name are read without a
            // check.
            ImageLoaderFactory.displayRoundImage(mContext, model.member_info.logo, ll_shop.getLeftIV());
            ll_shop.setLeftTopTv(model.member_info.company_name, "");
            ll_shop.setLeftBottomTv(TimeUtils.stampToDate(model.add_time), "");
            item_content.setText(model.content);
            // star_num arrives as a string and is converted to a float rating.
            rating_bar.setRating(StringUtils.string2float(model.star_num));
            final ArrayList<ImageBean> imgs = new ArrayList<>();
            // Photos come as one string of URLs separated by ";". Empty pieces are skipped, so
            // "a.jpg;;b.jpg" yields two images and an empty string yields none, which hides the
            // grid below.
            String m[] = model.img.split(";");
            for (int i = 0; i < m.length; i++) {
                if (!m[i].isEmpty())
                    imgs.add(new ImageBean(m[i]));
            }
            mygridview.setVisibility(imgs.size() == 0 ? View.GONE : View.VISIBLE);
            // A new adapter per bind makes the grid show this evaluation's list; the argument 1 is
            // the number of item types.
            CommonAdapter<ImageBean> commonAdapter = new CommonAdapter<ImageBean>(imgs, 1) {
                @NonNull
                @Override
                public AdapterItem createItem(Object o) {
                    // The click listener is set as the cell is created, before the adapter calls
                    // setViews, which is when GridSmallImgItem attaches it.
                    return new GridSmallImgItem(mContext).setOnImgClickListener(new OnImgClickListener() {
                        @Override
                        public void onImgClick(View v, int position) {
                            Bundle bundle = new Bundle();
                            // The preview gets the whole list plus the tapped position, so it can
                            // page through every photo starting at that one.
                            bundle.putSerializable("imgs", imgs);
                            bundle.putInt("index", position);
                            IntentUtil.startActivityNoAnim(mContext, ImagePreviewActivity.class, bundle);
                        }
                    });
                }
            };
            mygridview.setAdapter(commonAdapter);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_shop:
                Bundle bundle = new Bundle();
                // The shop screen is keyed by the reviewer's member_id, passed under "company_id".
                bundle.putString("company_id", mEvaluateBean.member_id);
                IntentUtil.startActivity(mContext, ShopActivity.class, bundle);
                break;
        }
    }
}
