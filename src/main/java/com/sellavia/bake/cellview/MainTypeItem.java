/*
 * Home-screen category tile: shows the category image and its English and Chinese names over a
 * tinted band, and opens the shop list for that category when tapped. handleData stores the model
 * and position that the click handler later reads. The listener set in setViews therefore relies
 * on at least one handleData having run before a tap.
 */
package com.sellavia.bake.cellview;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellavia.bake.R;
import com.sellavia.bake.activity.ShopListByTypeActivity;
import com.sellavia.bake.bean.MainTypeBean;
import com.sellavia.bake.utils.IntentUtil;
import com.sellavia.bake.utils.glidemoudle.ImageLoaderFactory;

import kale.adapter.item.AdapterItem;

public class MainTypeItem implements AdapterItem<MainTypeBean> {

    private Activity mContext = null;
    private MainTypeBean mModel = null;
    private int currentP;

    public MainTypeItem(Activity context) {
        mContext = context;
    }


    private ImageView item_imgIV;
    private TextView item_egTV;
    private TextView item_chTV;
    private LinearLayout item_ll;
    private RelativeLayout rl_root;

    @Override
    public int getLayoutResId() {
        return R.layout.item_maintype;
    }

    @Override
    public void bindViews(View rootView) {
        item_imgIV = (ImageView) rootView.findViewById(R.id.item_imgIV);
        item_egTV = (TextView) rootView.findViewById(R.id.item_egTV);
        item_chTV = (TextView) rootView.findViewById(R.id.item_chTV);
        item_ll = (LinearLayout) rootView.findViewById(R.id.item_ll);
        rl_root = (RelativeLayout) rootView.findViewById(R.id.rl_root);
    }

    @Override
    public void setViews() {
        rl_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("classname", mModel.class_cn_name);
                bundle.putString("classid", mModel.class_id);
                // The shop list receives a one-based index: the first tile (position 0) sends 1.
                bundle.putInt("index", currentP + 1);
                IntentUtil.startActivity(mContext, ShopListByTypeActivity.class, bundle);
            }
        });
    }

    @Override
    public void handleData(MainTypeBean model, int position) {
        if (model != null) {
            try {
                currentP = position;
                mModel = model;
                ImageLoaderFactory.displayImageW(mContext, model.img, item_imgIV);
                item_egTV.setText(model.class_en_name);
                item_chTV.setText(model.class_cn_name);
                // A six-digit hex color gets the alpha prefix 80, i.e. 128 of 255, so "FF8800"
                // becomes "#80FF8800", a half-transparent orange. Any other length, or an empty
                // value, falls back to half-transparent black.
                if (!TextUtils.isEmpty(model.color) && model.color.length() == 6) {
                    item_ll.setBackgroundColor(Color.parseColor("#80" + model.color));
                } else {
                    item_ll.setBackgroundColor(Color.argb(128, 0, 0, 0));
                }
            } catch (Exception e) {
                // A non-hex color makes Color.parseColor throw IllegalArgumentException. It is
                // caught here, which leaves the texts and image already set and the band's
                // previous background.
                e.printStackTrace();
            }
        }
    }
}
