/*
 * Holds one map camera state as plain values: target latitude and longitude plus bearing, tilt and
 * zoom, with no range checks.
 */
package com.ixvoza.mCare.ui.maps

data class CameraPosition2(
        val latitude: Double,
        val longitude: Double,
        val bearing: Float,
        val tilt: Float,
        val zoom: Float
) {
    /**
     * The text names the class MapCameraPosition and prefixes the coordinates with target.
     */
    override fun toString(): String {
        return "MapCameraPosition(" +
                "targetLatitude=$latitude, " +
                "targetLongitude=$longitude, " +
                "bearing=$bearing, " +
                "tilt=$tilt, " +
                "zoom=$zoom)"
    }
}
