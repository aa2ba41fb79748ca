package com.lorrania.commonui.anim.interpolator;

import android.view.animation.Interpolator;

/**
 * Exponentially decelerating interpolator.
 */
@SuppressWarnings("WeakerAccess")
public class DecelerateExponentialInterpolator implements Interpolator {

    @Override
    public float getInterpolation(float input) {
        // Input 0 gives 0. Input 1 gives 1 - 2^-8 ≈ 0.996, never exactly 1.
        return (float) (1 - Math.pow(2.0f, -8.0f * input));
    }
}
