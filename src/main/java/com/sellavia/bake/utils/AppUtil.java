package com.sellavia.bake.utils;

import android.content.Context;

public class AppUtil {

    /**
     * versionName of this app, "" if it cannot be read.
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }
}
