/*
 * Carries the settings for placing a marker: position, optional text, an icon resource id, anchor
 * U and V values, and whether it can be dragged.
 */
package com.ixvoza.mCare.ui.maps

data class MapMarkerOptions(
        val position: LatLng2,
        val text: String?,
        val iconDrawable: Int,
        val anchorU: Float,
        val anchorV: Float,
        val draggable: Boolean

) {

    override fun toString(): String {
        return "MapMarkerOptions(position=$position, text=$text, iconDrawable=$iconDrawable, anchorU=$anchorU, anchorV=$anchorV, draggable=$draggable)"
    }
}
