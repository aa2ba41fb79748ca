/*
 * Pairs a rectangle with its x and y corner radii as a value type: equality compares the RectF and
 * both radii, and hashCode mixes the same three fields with factor 31 so equal instances hash
 * alike.
 */
package com.lorrania.foundation.ui.mva10layout

import android.graphics.RectF

class RoundRect(
    val rectF: RectF,
    val rx: Float,
    val ry: Float,
) {
    override fun equals(other: Any?): Boolean {
        return this === other || other is RoundRect && rectF == other.rectF && rx.compareTo(other.rx) == 0 &&
            ry.compareTo(other.ry) == 0
    }

    override fun hashCode(): Int {
        var result = rectF.hashCode()
        result = 31 * result + rx.hashCode()
        result = 31 * result + ry.hashCode()
        return result
    }

    override fun toString(): String {
        return "RoundRect(rectF=$rectF, rx=$rx, ry=$ry)"
    }
}
