/** Stand-in for FlycoAnimation's SlideBottomExit: slides the view down while fading it out. */
package com.flyco.animation.SlideExit;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

import com.flyco.animation.BaseAnimatorSet;

public class SlideBottomExit extends BaseAnimatorSet {
    public SlideBottomExit() {
        duration(300);
    }

    @Override
    protected Animator[] animators(View view) {
        float d = view.getResources().getDisplayMetrics().density;
        return new Animator[]{ObjectAnimator.ofFloat(view, "translationY", 0, 250 * d),
                ObjectAnimator.ofFloat(view, "alpha", 1, 0)};
    }
}
