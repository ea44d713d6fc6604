/*
 * Small grid cell showing one image URL, used for evaluation photos. It differs from the larger
 * grid cell in its layout and in loading through displayImageW with the application context. The
 * click listener must be supplied before setViews runs, since setViews attaches a handler only if
 * one is already set.
 */
package com.sellavia.bake.cellview;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.sellavia.bake.R;
import com.sellavia.bake.bean.ImageBean;
import com.sellavia.bake.listener.OnImgClickListener;
import com.sellavia.bake.utils.glidemoudle.ImageLoaderFactory;

import kale.adapter.item.AdapterItem;

public class GridSmallImgItem implements AdapterItem<ImageBean> {

    private Activity mContext;
    private ImageView mImageView = null;
    private OnImgClickListener mListener = null;
    private int currentP;

    public GridSmallImgItem(Activity context) {
        mContext = context;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.item_smallgridimg;
    }

    @Override
    public void bindViews(View rootView) {
        mImageView = (ImageView) rootView;
    }

    @Override
    public void setViews() {
        if (mListener != null) {
            mImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != mListener) {
                        // Reports the position from the latest handleData, which the caller uses
                        // as an index into its own image list.
                        mListener.onImgClick(v, currentP);
                    }
                }
            });
        }
    }

    @Override
    public void handleData(ImageBean model, int position) {
        if (model != null) {
            currentP = position;
            ImageLoaderFactory.displayImageW(mContext.getApplicationContext(), model.url, mImageView);
        }
    }

    public GridSmallImgItem setOnImgClickListener(OnImgClickListener listener) {
        mListener = listener;
        return this;
    }
}
