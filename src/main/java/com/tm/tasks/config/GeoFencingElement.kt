/*
 * Geofence center and per-axis radii, convertible to a BoundingArea.
 */
package com.tm.tasks.config

import com.tm.location.BoundingArea

data class GeoFencingElement(
        private val centerLat: Double = -1.0,
        private val centerLon: Double = -1.0,
        private val radiusLat: Double = -1.0,
        private val radiusLon: Double = -1.0
) {

    fun toLocation() = BoundingArea(centerLat, centerLon, radiusLat, radiusLon)

    /**
     * -1.0 marks an unset field, so leaving any of the four at its default makes this false;
     * toLocation does not check it.
     */
    fun isValid() = centerLat != -1.0 && centerLon != -1.0 && radiusLat != -1.0 && radiusLon != -1.0
}
