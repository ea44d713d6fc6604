/*
 * Builds an explicit Intent to the given activity class with one shared helper. The overloads then
 * choose a plain start, a start with no transition, or a start for a result.
 */
package com.sellavia.bake.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Starts screens with the bundle's entries as flat extras (read with getXxxExtra); the bundle may
 * be null.
 */
public class IntentUtil {

    public static void startActivity(Activity activity, Class<?> cls) {
        startActivity(activity, cls, null);
    }

    public static void startActivity(Activity activity, Class<?> cls, Bundle bundle) {
        activity.startActivity(intent(activity, cls, bundle));
    }

    public static void startActivityNoAnim(Activity activity, Class<?> cls, Bundle bundle) {
        activity.startActivity(intent(activity, cls, bundle));
        // Passing 0, 0 right after startActivity suppresses the enter and exit animations for this
        // switch.
        activity.overridePendingTransition(0, 0);
    }

    public static void startActivityForResult(Activity activity, Class<?> cls, int requestCode, Bundle bundle) {
        // The result comes back to this activity's onActivityResult, tagged with requestCode.
        activity.startActivityForResult(intent(activity, cls, bundle), requestCode);
    }

    private static Intent intent(Activity activity, Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(activity, cls);
        if (bundle != null) {
            // Skipped for a null bundle, so the target then sees no extras.
            intent.putExtras(bundle);
        }
        return intent;
    }
}
