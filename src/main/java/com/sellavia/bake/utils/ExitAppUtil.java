package com.sellavia.bake.utils;

import android.app.Activity;
import android.os.SystemClock;

/**
 * Back on the main screen: the first press shows a hint, a second press on the same screen
 * within 2 s finishes it.
 */
public class ExitAppUtil {

    private static long lastPress = 0;
    private static int lastActivity = 0;

    public static void ExitApp(Activity activity) {
        long now = SystemClock.uptimeMillis();
        int id = System.identityHashCode(activity);
        if (id == lastActivity && now - lastPress < 2000) {
            lastActivity = 0;
            activity.finish();
        } else {
            lastPress = now;
            lastActivity = id;
            ToastUtils.show(activity, "再按一次退出程序");
        }
    }
}
