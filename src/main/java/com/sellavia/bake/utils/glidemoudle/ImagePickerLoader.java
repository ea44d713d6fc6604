/*
 * Glide-backed loader for the image picker: displayImage loads a local file path into a view as a
 * file Uri, and clearMemoryCache empties Glide's app-wide memory cache.
 */
package com.sellavia.bake.utils.glidemoudle;

import android.app.Activity;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lzy.imagepicker.loader.ImageLoader;
import com.sellavia.bake.App;
import com.sellavia.bake.R;

import java.io.File;

/**
 * Shows the image picker's local files with Glide.
 */
public class ImagePickerLoader implements ImageLoader {

    @Override
    public void displayImage(Activity activity, String path, ImageView imageView, int width, int height) {
        // The application context ties the request to the app, not to the activity's lifecycle;
        // one grey drawable serves for both loading and failure.
        Glide.with(activity.getApplicationContext()).load(Uri.fromFile(new File(path)))
                .placeholder(R.drawable.default_rectgraybg).error(R.drawable.default_rectgraybg)
                .diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);
    }

    @Override
    public void clearMemoryCache() {
        Glide.get(App.getContext()).clearMemory();
    }
}
