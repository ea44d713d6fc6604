package com.sellavia.bake.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Back on the main screen: the first press shows a hint and starts a 2 s timer; a second press while it runs
 * finishes the screen.
 */
public class ExitAppUtil {

    private static final Handler timer = new Handler(Looper.getMainLooper());

    public static void ExitApp(Activity activity) {
        if (timer.hasMessages(0)) {
            timer.removeMessages(0);
            activity.finish();
        } else {
            timer.sendEmptyMessageDelayed(0, 2000);
            ToastUtils.show(activity, "再按一次退出程序");
        }
    }
}
