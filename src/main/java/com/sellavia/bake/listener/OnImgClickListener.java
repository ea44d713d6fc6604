package com.sellavia.bake.listener;

import android.view.View;

/**
 * Click on an image of a grid, with its position.
 */
public interface OnImgClickListener {
    void onImgClick(View v, int position);
}
