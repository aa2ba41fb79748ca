/*
 * Converts dp to pixels by display density and drops the fraction: 10.3dp at density 2 gives 20.
 */
package com.lorrania.purchase.extensions

import android.view.View

fun View.dpToPx(dp: Float): Int {
    return (dp * resources.displayMetrics.density).toInt()
}
