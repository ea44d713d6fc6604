/*
 * Banner image loader that delegates every image to ImageLoaderFactory.displayImagePlace, with a
 * gray rectangle drawable as placeholder.
 */
package com.sellavia.bake.utils.glidemoudle;

import android.content.Context;
import android.widget.ImageView;

import com.sellavia.bake.R;
import com.sellavia.bake.bean.ImageBean;
import com.youth.banner.loader.ImageLoader;

/**
 * glide的加载
 */
public class GlideImageLoader extends ImageLoader {
    @Override
    public void displayImage(Context context, Object path, ImageView view) {
        // path must be an ImageBean or the cast throws ClassCastException. The application context
        // is used so the load is not tied to the calling context.
        ImageLoaderFactory.displayImagePlace(context.getApplicationContext(), ((ImageBean) path).urlobj,
                view, R.drawable.default_rectgraybg);
    }
}
