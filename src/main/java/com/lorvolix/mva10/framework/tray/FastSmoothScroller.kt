/*
 * A LinearSmoothScroller whose scroll time is dx × 10 / densityDpi milliseconds.
 */
package com.lorvolix.mva10.framework.tray

import android.content.Context
import androidx.recyclerview.widget.LinearSmoothScroller

class FastSmoothScroller(private val context: Context) : LinearSmoothScroller(context) {
    private val scale = 10f

    /**
     * For example, 960 px at 480 dpi gives 960 × 10 / 480 = 20 ms, and the result is truncated
     * toward zero.
     */
    override fun calculateTimeForScrolling(dx: Int) =
        (dx * (scale / context.resources.displayMetrics.densityDpi)).toInt()
}
