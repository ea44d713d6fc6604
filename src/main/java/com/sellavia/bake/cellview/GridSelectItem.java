/*
 * Grid cell for images picked from the device, including a special add-photo entry. setViews
 * always attaches a click handler, so the listener may be set at any time. Taps report action code
 * 0 with the position and the ImageItem from the last handleData.
 */
package com.sellavia.bake.cellview;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.sellavia.bake.R;
import com.sellavia.bake.listener.OnItemClickListener;
import com.sellavia.bake.utils.glidemoudle.ImageLoaderFactory;
import com.lzy.imagepicker.bean.ImageItem;

import java.io.File;

import kale.adapter.item.AdapterItem;

public class GridSelectItem implements AdapterItem<ImageItem> {

    private Activity mContext;
    private ImageView mImageView = null;
    private OnItemClickListener<ImageItem> mListener = null;
    private int currentP;

    public GridSelectItem(Activity context) {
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
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    // mImageItem stays null until the first handleData, so a tap before binding
                    // would send a null item.
                    mListener.onItemClick(0, currentP, mImageItem);
                }
            }
        });
    }

    /**
     * Item last bound; it is sent to the listener on tap.
     */
    private ImageItem mImageItem;

    @Override
    public void handleData(ImageItem model, int position) {
        if (model != null) {
            currentP = position;
            mImageItem = model;
            // size -1 marks the add-photo entry: height holds a drawable resource id, not a file path
            if (model.size == -1)
                ImageLoaderFactory.displayImage(mContext.getApplicationContext(), model.height, mImageView);
            else {
                // Picked photos are loaded from their local file path, turned into a file Uri.
                ImageLoaderFactory.displayImageS(mContext.getApplicationContext(), Uri.fromFile(new File(model.path)), mImageView);
            }
        }
    }

    /**
     * Returns this so the call can be chained on construction; the raw listener type is stored
     * into the typed field.
     */
    public GridSelectItem setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
        return this;
    }
}
