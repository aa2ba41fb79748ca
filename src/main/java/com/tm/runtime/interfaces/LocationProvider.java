/*
 * Declares location updates, provider listing and state, and last-known fixes.
 */
package com.tm.runtime.interfaces;

import android.location.Location;
import android.location.LocationListener;

import java.util.List;

public interface LocationProvider {

    /**
     * The minimum time is in milliseconds and the minimum distance is in meters.
     */
    void requestLocationUpdates(final String provider, final long minTimeMs, final float minDistanceM, final LocationListener listener);

    void removeUpdates(final LocationListener listener);

    List<String> getAllProviders();

    boolean isProviderEnabled(final String provider);

    Location getLastKnownLocation(final String provider);
}
