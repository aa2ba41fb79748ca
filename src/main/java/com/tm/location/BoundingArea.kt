/*
 * Holds a rectangular area as a center point with separate latitude and longitude half-widths. It
 * can be written into a Message2 as one nested child under key "ba", and it compares by value over
 * all four coordinates.
 */
package com.tm.location

import com.tm.message.Message2

/**
 * Every coordinate defaults to -1.0, which isSet treats as unset, so a real coordinate of exactly
 * -1.0 also counts as unset.
 */
class BoundingArea(val centerLat:Double = -1.0,val centerLon:Double = -1.0,val radiusLat:Double = -1.0,val radiusLon:Double = -1.0) {
    fun writeTo(message:Message2) {
        val area = Message2()
        area.putDouble("clat",centerLat)
            .putDouble("clon",centerLon)
            .putDouble("rlat",radiusLat)
            .putDouble("rlon",radiusLon)
        // The four values go into a fresh child message, so they appear as one nested block in the
        // caller's message instead of as flat keys.
        message.putMessage("ba",area)
    }

    fun isSet() = centerLat != -1.0 &&
            centerLon != -1.0 &&
            radiusLat != -1.0 &&
            radiusLon != -1.0

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BoundingArea) return false

        if (centerLat != other.centerLat) return false
        if (centerLon != other.centerLon) return false
        if (radiusLat != other.radiusLat) return false
        if (radiusLon != other.radiusLon) return false

        return true
    }

    override fun hashCode(): Int {
        var result = centerLat.hashCode()
        result = 31 * result + centerLon.hashCode()
        result = 31 * result + radiusLat.hashCode()
        result = 31 * result + radiusLon.hashCode()
        return result
    }

    override fun toString(): String {
        return "BoundingArea(centerLat=$centerLat, centerLon=$centerLon, radiusLat=$radiusLat, radiusLon=$radiusLon)"
    }

    companion object
}
