/*
 * Converts between dp and pixels and reads screen sizes from the current display metrics.
 */
package com.sellavia.bake.utils;

import android.app.Activity;
import android.content.Context;

public class DensityUtils {

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel. For example, 10 dp at density
        // 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Activity activity) {
        return activity.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Status bar height in px, 0 if the system does not define it.
     */
    public static int getStatusHeight(Context context) {
        // getIdentifier returns 0 when no such resource exists, which is the case that yields 0.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
