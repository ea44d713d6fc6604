/** Stand-in for FlycoAnimation's BaseAnimatorSet (not served by any registry): a timed set of property animators played on a view. */
package com.flyco.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.view.View;

public abstract class BaseAnimatorSet {
    private long duration = 500;

    /** The animators moving the view; played together. */
    protected abstract Animator[] animators(View view);

    public BaseAnimatorSet duration(long duration) {
        this.duration = duration;
        return this;
    }

    /** Plays on the view and runs end (if any) once finished. */
    public void playOn(View view, final Runnable end) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animators(view));
        set.setDuration(duration);
        if (end != null) {
            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    end.run();
                }
            });
        }
        set.start();
    }
}
