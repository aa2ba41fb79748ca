/*
 * Carries the settings for drawing a circle: centre, radius, and stroke and fill colours as
 * integers.
 */
package com.ixvoza.mCare.ui.maps

data class MapCircleOptions(
        val center: LatLng2,
        val radius: Double,
        val strokeColor: Int,
        val fillColor: Int
) {

    override fun toString(): String {
        return "MapCircleOptions(center=$center, radius=$radius, strokeColor=$strokeColor, fillColor=$fillColor)"
    }
}
