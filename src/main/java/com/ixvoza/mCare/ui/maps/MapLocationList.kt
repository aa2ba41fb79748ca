/*
 * Collects coordinates in insertion order, keeping duplicates, in a publicly mutable list.
 */
package com.ixvoza.mCare.ui.maps

class MapLocationList {

    val locations: MutableList<LatLng2> = mutableListOf()

    fun addLocation(location: LatLng2) {
        locations.add(location)
    }
}
