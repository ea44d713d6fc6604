/*
 * Every load goes through Glide 3, bound to the application context. Each method picks the model
 * type, placeholder and error drawable, cropping or transformation, and caching. The two nested
 * transformations draw the fetched bitmap through a BitmapShader onto a new ARGB_8888 bitmap, with
 * transparent corners.
 */
package com.sellavia.bake.utils.glidemoudle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.sellavia.bake.R;

/**
 * Glide 3 image loading for the whole app. Loads are bound to the application, so a reply that
 * arrives after its screen closed does not start a load on a destroyed activity. Plain forms keep
 * the view's scale type; "W" forms crop to fill; round forms have 5 dp corners; circle forms crop
 * to a circle. Local Uris (just picked or cropped files) are never cached.
 */
public class ImageLoaderFactory {

    public static void displayImage(Context context, String url, ImageView iv) {
        // The gray drawable shows while loading and again if the load fails.
        Glide.with(context.getApplicationContext()).load(url).placeholder(R.drawable.default_rectgraybg)
                .error(R.drawable.default_rectgraybg).into(iv);
    }

    public static void displayImage(Context context, int resId, ImageView iv) {
        Glide.with(context.getApplicationContext()).load(resId).into(iv);
    }

    public static void displayImageS(Context context, Uri uri, ImageView iv) {
        // Memory and disk caches are both skipped, so a Uri whose file content changed is read
        // afresh.
        Glide.with(context.getApplicationContext()).load(uri).centerCrop().skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE).into(iv);
    }

    public static void displayImageW(Context context, String url, ImageView iv) {
        Glide.with(context.getApplicationContext()).load(url).centerCrop().placeholder(R.drawable.default_rectgraybg)
                .error(R.drawable.default_rectgraybg).into(iv);
    }

    /**
     * The model is passed straight to Glide's load, and the same resource serves as placeholder
     * and error image.
     */
    public static void displayImagePlace(Context context, Object model, ImageView iv, int placeholderRes) {
        Glide.with(context.getApplicationContext()).load(model).placeholder(placeholderRes).error(placeholderRes)
                .into(iv);
    }

    public static void displayRoundImage(Context context, String url, ImageView iv) {
        Context app = context.getApplicationContext();
        // Transforms run in order: CenterCrop first fits the bitmap to the view, then
        // RoundTransform rounds the corners of the cropped result.
        Glide.with(app).load(url).transform(new CenterCrop(app), new RoundTransform(app))
                .placeholder(R.drawable.default_rectgraybg).error(R.drawable.default_rectgraybg).into(iv);
    }

    public static void displayCircleImage(Context context, String url, ImageView iv) {
        displayCircleImage(context, url, iv, R.mipmap.def_headicon);
    }

    public static void displayCircleImage(Context context, String url, ImageView iv, int placeholderRes) {
        Context app = context.getApplicationContext();
        Glide.with(app).load(url).transform(new CircleTransform(app)).placeholder(placeholderRes)
                .error(placeholderRes).into(iv);
    }

    public static void displayCircleImageW(Context context, String url, ImageView iv) {
        // Same circle crop, but with the gray rectangle in place of the default head icon.
        displayCircleImage(context, url, iv, R.drawable.default_rectgraybg);
    }

    public static void displayCircleLocalImage(Context context, Uri uri, ImageView iv) {
        Context app = context.getApplicationContext();
        Glide.with(app).load(uri).transform(new CircleTransform(app)).skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE).into(iv);
    }

    /**
     * Centre square of the bitmap, drawn as a circle.
     */
    private static class CircleTransform extends BitmapTransformation {
        CircleTransform(Context context) {
            super(context);
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
            // The output is a square with the short side, regardless of outWidth and outHeight.
            int size = Math.min(source.getWidth(), source.getHeight());
            Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            Matrix matrix = new Matrix();
            // Shifts the shader so the centre square is drawn. For a 300x200 source, size is 200
            // and the shift is (-50, 0).
            matrix.setTranslate(-(source.getWidth() - size) / 2f, -(source.getHeight() - size) / 2f);
            shader.setLocalMatrix(matrix);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setShader(shader);
            // A circle of radius size/2 centred in the square; pixels outside it stay transparent.
            new Canvas(result).drawCircle(size / 2f, size / 2f, size / 2f, paint);
            return result;
        }

        @Override
        public String getId() {
            // Glide 3 uses this id in its cache key, so the circle result is cached apart from
            // other transforms.
            return "ImageLoaderFactory.CircleTransform";
        }
    }

    private static class RoundTransform extends BitmapTransformation {
        private final float radius;

        RoundTransform(Context context) {
            super(context);
            // 5 dp in pixels; at density 3 this is 15 px.
            radius = 5 * context.getResources().getDisplayMetrics().density;
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
            // Keeps the source size; only the four corners are cut.
            Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            new Canvas(result).drawRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()),
                    radius, radius, paint);
            return result;
        }

        @Override
        public String getId() {
            // The radius is part of the id, so results drawn at different densities are cached
            // separately.
            return "ImageLoaderFactory.RoundTransform" + radius;
        }
    }
}
