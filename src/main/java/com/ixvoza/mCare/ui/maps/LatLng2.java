/*
 * Immutable coordinate pair normalized on construction: latitude is clamped to [-90, 90] and
 * longitude wrapped into [-180, 180).
 */
package com.ixvoza.mCare.ui.maps;

public final class LatLng2 {
    private final double latitude;
    private final double longitude;

    public LatLng2(double latitude, double longitude) {
        // Clamp the latitude and wrap the longitude into [-180, 180)
        this.latitude = Math.max(-90.0d, Math.min(90.0d, latitude));
        if (!(-180.0d <= longitude && longitude < 180.0d)) {
            // Example: 190 gives ((10 % 360) + 360) % 360 - 180 = -170; the added 360 fixes
            // negative remainders, so -190 gives 170.
            longitude = ((((longitude - 180.0d) % 360.0d) + 360.0d) % 360.0d) - 180.0d;
        }
        this.longitude = longitude;
    }

    public final double getLatitude() {
        return this.latitude;
    }

    public final double getLongitude() {
        return this.longitude;
    }
}
