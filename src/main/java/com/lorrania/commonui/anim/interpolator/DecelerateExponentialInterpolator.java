package com.lorrania.commonui.anim.interpolator;

import android.view.animation.Interpolator;

/**
 * Exponentially decelerating interpolator.
 */
@SuppressWarnings("WeakerAccess")
public class DecelerateExponentialInterpolator implements Interpolator {

    @Override
    public float getInterpolation(float input) {
        // Input 0 gives 0. Input 1 gives exactly 1, as the curve is scaled by 1 / (1 - 2^-8).
        return (float) ((1 - Math.pow(2.0f, -8.0f * input)) / (1 - Math.pow(2.0f, -8.0f)));
    }
}
