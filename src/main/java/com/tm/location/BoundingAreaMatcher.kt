/*
 * Tests whether a point lies in a BoundingArea by comparing its absolute latitude and longitude
 * offsets from the center against the area's two radii, which gives a rectangle test.
 */
package com.tm.location

import kotlin.math.abs

object BoundingAreaMatcher {
    @JvmStatic
    fun isInside(lat:Double,lon:Double,boundingArea: BoundingArea) : Boolean {
        return isWithinBounds(lat,lon,boundingArea.centerLat,boundingArea.centerLon,boundingArea.radiusLat,boundingArea.radiusLon)
    }

    /**
     * Edges count as inside: a center of 10.0 with delta 0.5 accepts 10.5 but rejects 10.6. A
     * negative delta, such as the unset -1.0, rejects every point.
     */
    fun isWithinBounds(lat:Double,lon:Double,centerLat:Double,centerLon:Double,latDelta:Double,lonDelta:Double) : Boolean {
        val dlat = abs(centerLat - lat)
        val dlon = abs(centerLon - lon)
        return dlat <= latDelta && dlon <= lonDelta
    }
}
