/*
 * Represents a placed marker whose identity is its id alone, while its title can be changed.
 */
package com.ixvoza.mCare.ui.maps

class MapMarker(
        val id: String,
        val position: LatLng2,
        var title: String?
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as MapMarker

        // Position and title are ignored, so two markers with the same id are equal and a set
        // keeps only one of them.
        if (id != other.id) return false

        return true
    }

    override fun hashCode(): Int {
        return id.hashCode()
    }

    override fun toString(): String {
        return "MapMarker(id=$id, position=$position, title=$title)"
    }
}
