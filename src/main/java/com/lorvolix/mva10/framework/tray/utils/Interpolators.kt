/*
 * Builds cubic Bezier interpolators for tray animations. Each curve runs from (0,0) to (1,1), bent
 * by the two control points passed in.
 */
package com.lorvolix.mva10.framework.tray.utils

import android.view.animation.Interpolator
import androidx.core.view.animation.PathInterpolatorCompat

object Interpolators {

    fun easeInterpolator(): Interpolator {
        return PathInterpolatorCompat.create(0.25f, 0.1f, 0.25f, 1f)
    }

    fun easeOutInterpolator(): Interpolator {
        return PathInterpolatorCompat.create(0f, 0f, -0f, 1f)
    }
}
