/*
 * Describes a circle on the map by its id, centre and radius.
 */
package com.ixvoza.mCare.ui.maps

data class MapCircle(
        val id: String,
        val center: LatLng2,
        val radius: Double
) {

    override fun toString(): String {
        return "MapCircle(id=$id, center=$center, radius=$radius)"
    }
}
