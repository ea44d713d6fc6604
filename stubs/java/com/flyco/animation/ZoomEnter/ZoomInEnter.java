/** Stand-in for FlycoAnimation's ZoomInEnter: grows the view from half size while fading it in. */
package com.flyco.animation.ZoomEnter;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

import com.flyco.animation.BaseAnimatorSet;

public class ZoomInEnter extends BaseAnimatorSet {
    @Override
    protected Animator[] animators(View view) {
        return new Animator[]{ObjectAnimator.ofFloat(view, "scaleX", 0.5f, 1),
                ObjectAnimator.ofFloat(view, "scaleY", 0.5f, 1), ObjectAnimator.ofFloat(view, "alpha", 0, 1)};
    }
}
