package com.sellavia.bake.utils;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Slides a bottom bar of the given height in from below, or out downwards (staying hidden).
 */
public class AnimationUtil {

    public static Animation createInAnimation(Context context, int height) {
        Animation in = new TranslateAnimation(0, 0, height, 0);
        in.setDuration(300);
        return in;
    }

    public static Animation createOutAnimation(Context context, int height) {
        Animation out = new TranslateAnimation(0, 0, 0, height);
        out.setDuration(300);
        out.setFillAfter(true);
        return out;
    }
}
