/** Stand-in for FlycoAnimation's BounceTopEnter: drops the view in from above with a small bounce. */
package com.flyco.animation.BounceEnter;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

import com.flyco.animation.BaseAnimatorSet;

public class BounceTopEnter extends BaseAnimatorSet {
    @Override
    protected Animator[] animators(View view) {
        float d = view.getResources().getDisplayMetrics().density;
        return new Animator[]{ObjectAnimator.ofFloat(view, "translationY", -250 * d, 30 * d, -10 * d, 0),
                ObjectAnimator.ofFloat(view, "alpha", 0, 1)};
    }
}
