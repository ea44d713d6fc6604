package com.sellavia.bake.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String values in the app's one preferences file.
 */
public class SPUtils {

    private final SharedPreferences sp;

    private SPUtils(Context context) {
        // Uses the application context, so an instance never holds on to an activity. Every
        // instance opens the same "bake_sp" file.
        sp = context.getApplicationContext().getSharedPreferences("bake_sp", Context.MODE_PRIVATE);
    }

    public static SPUtils getInstance(Context context) {
        // Returns a new wrapper on each call. Android keeps one SharedPreferences object per file
        // name in a process, so all wrappers see the same data.
        return new SPUtils(context);
    }

    public String getString(String key, String def) {
        return sp.getString(key, def);
    }

    public void putString(String key, String value) {
        // apply() updates memory at once and writes to disk in the background, so a following
        // getString sees the new value.
        sp.edit().putString(key, value).apply();
    }
}
