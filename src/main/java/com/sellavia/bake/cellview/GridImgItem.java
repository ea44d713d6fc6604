/*
 * Grid cell that shows one image from a URL and can report taps with its position. Callers must
 * set the listener with setOnImgClickListener before the adapter calls setViews, because setViews
 * attaches a click handler only when a listener is already present.
 */
package com.sellavia.bake.cellview;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.sellavia.bake.R;
import com.sellavia.bake.bean.ImageBean;
import com.sellavia.bake.listener.OnImgClickListener;
import com.sellavia.bake.utils.glidemoudle.ImageLoaderFactory;

import kale.adapter.item.AdapterItem;

public class GridImgItem implements AdapterItem<ImageBean> {

    private Context mContext;
    private ImageView mImageView = null;
    private OnImgClickListener mListener = null;
    private int currentP;

    public GridImgItem(Context context) {
        mContext = context;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.item_gridimg;
    }

    @Override
    public void bindViews(View rootView) {
        // The layout's root is the ImageView itself, so no lookup is needed.
        mImageView = (ImageView) rootView;
    }

    @Override
    public void setViews() {
        if (mListener != null) {
            mImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != mListener) {
                        mListener.onImgClick(v, currentP);
                    }
                }
            });
        }
    }

    @Override
    public void handleData(ImageBean model, int position) {
        if (model != null) {
            // Kept so that a tap reports the position this reused cell currently shows.
            currentP = position;
            ImageLoaderFactory.displayImage(mContext, model.url, mImageView);
        }
    }

    public GridImgItem setOnImgClickListener(OnImgClickListener listener) {
        mListener = listener;
        return this;
    }
}
