/*
 * Each key maps to a file under the cache dir, and values are written and read with Java object
 * serialization. get() builds a new instance each call. Its methods are synchronized on that
 * instance only.
 */
package com.sellavia.bake.utils.acache;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Serializable objects kept as files in the app cache dir ("ACache"), one file per key.
 */
public class ACache {

    private final File dir;

    private ACache(File dir) {
        this.dir = dir;
        // Creates the folder if it is missing, so put() can open its file directly.
        dir.mkdirs();
    }

    public static ACache get(Context ctx) {
        return new ACache(new File(ctx.getCacheDir(), "ACache"));
    }

    private File file(String key) {
        // The file name is key.hashCode() in decimal, so it can be negative, for example "-42". A
        // null key throws here.
        return new File(dir, String.valueOf(key.hashCode()));
    }

    /**
     * @return true when the value was written
     */
    public synchronized boolean put(String key, Serializable value) {
        ObjectOutputStream out = null;
        try {
            // FileOutputStream truncates any existing file, so put() replaces the previous value
            // for the key.
            out = new ObjectOutputStream(new FileOutputStream(file(key)));
            out.writeObject(value);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            close(out);
        }
    }

    /**
     * null when nothing is stored under key or it cannot be read.
     */
    public synchronized Object getAsObject(String key) {
        File f = file(key);
        if (!f.exists()) {
            return null;
        }
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new FileInputStream(f));
            // Returns the stored object as Object, and the caller must cast it to the class it
            // put.
            return in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            close(in);
        }
    }

    public synchronized boolean remove(String key) {
        // Returns false when no file exists for the key.
        return file(key).delete();
    }

    private static void close(java.io.Closeable c) {
        try {
            // Close errors are swallowed so they do not change the result already returned.
            if (c != null) c.close();
        } catch (Exception ignored) {
        }
    }
}
