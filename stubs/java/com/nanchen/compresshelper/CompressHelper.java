/**
 * Stand-in for the CompressHelper library (com.nanchen, not served by any registry): writes a scaled-down
 * copy of an image (at most 720x960, JPEG quality 80) as a new file under the cache dir.
 */
package com.nanchen.compresshelper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;

public class CompressHelper {
    private static final int MAX_WIDTH = 720;
    private static final int MAX_HEIGHT = 960;
    private static final int QUALITY = 80;

    private static CompressHelper instance;
    private final Context context;

    private CompressHelper(Context context) {
        this.context = context;
    }

    public static synchronized CompressHelper getDefault(Context context) {
        if (instance == null) instance = new CompressHelper(context.getApplicationContext());
        return instance;
    }

    /** A new JPEG; the source file itself when it cannot be decoded or written (never null). */
    public File compressToFile(File file) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getPath(), options);
            int w = options.outWidth, h = options.outHeight;
            if (w <= 0 || h <= 0) return file;
            float scale = Math.min(1f, Math.min(MAX_WIDTH / (float) w, MAX_HEIGHT / (float) h));
            int tw = Math.max(1, Math.round(w * scale)), th = Math.max(1, Math.round(h * scale));
            int sample = 1;
            while (w / (sample * 2) >= tw && h / (sample * 2) >= th) sample *= 2;
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            Bitmap decoded = BitmapFactory.decodeFile(file.getPath(), options);
            if (decoded == null) return file;
            Bitmap scaled = decoded.getWidth() == tw && decoded.getHeight() == th
                    ? decoded : Bitmap.createScaledBitmap(decoded, tw, th, true);
            File out = File.createTempFile("compress_", ".jpg", context.getCacheDir());
            FileOutputStream stream = new FileOutputStream(out);
            try {
                scaled.compress(Bitmap.CompressFormat.JPEG, QUALITY, stream);
            } finally {
                stream.close();
            }
            if (scaled != decoded) scaled.recycle();
            decoded.recycle();
            return out;
        } catch (Exception e) {
            return file;
        }
    }
}
