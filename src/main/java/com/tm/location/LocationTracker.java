/*
 * Listens for Android location fixes from the network and GPS providers through the runtime's
 * LocationProvider. It keeps the latest fix from a provider that LocationApi accepts and adds that
 * fix to the monitor's LocationBuffer when one exists. startUpdates registers providers,
 * onLocationChanged decides after each fix whether to stop, and stopUpdates unregisters this
 * listener. Failures go to reportException rather than to the caller.
 */
package com.tm.location;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.network.apis.LocationApi;
import com.network.apis.NetworkHelper;
import com.tm.monitoring.TmMonitor;
import com.tm.monitoring.MonitorManager;
import com.lanberio.runtime.DeviceRuntime;
import com.tm.runtime.interfaces.LocationProvider;

public class LocationTracker implements LocationListener {

    private Location lastLocation;
    private boolean gpsActive;

    public Location getLastLocation() {
        return lastLocation;
    }

    // mode bit 0: network provider, bit 1: GPS provider
    public void startUpdates(int mode) {
        try {
            LocationProvider locationManager = DeviceRuntime.getLocationProvider();

            boolean networkProviderEnabled = false;
            boolean gpsProviderEnabled = (mode & 2) != 0;

            if ((mode & 1) != 0) {
                networkProviderEnabled = locationManager
                        .isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER);
            }

            gpsProviderEnabled = gpsProviderEnabled && locationManager
                    .isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);

            // With the network provider on and Wi-Fi connected, GPS is not requested even when
            // mode asks for it; mode 3 then registers only the network provider.
            if (networkProviderEnabled && NetworkHelper.isWifiConnected()) {
                gpsProviderEnabled = false;
            }

            // Records whether GPS was actually requested; onLocationChanged reads it to decide
            // whether to keep listening.
            this.gpsActive = gpsProviderEnabled;
            if (networkProviderEnabled) {
                locationManager.requestLocationUpdates(
                        android.location.LocationManager.NETWORK_PROVIDER, 0, 0, this);
            }

            if (gpsProviderEnabled) {
                locationManager.requestLocationUpdates(android.location.LocationManager.GPS_PROVIDER,
                        0, 0, this);
            }
        } catch (Exception e) {
            MonitorManager.reportException(e);
        }
    }

    public void startProviderUpdates(String provider) {
        // Clearing first makes getLastLocation return null until a usable fix arrives. gpsActive
        // keeps whatever the last startUpdates set.
        lastLocation = null;

        try {
            LocationProvider locationManager = DeviceRuntime.getLocationProvider();

            if (locationManager.isProviderEnabled(provider)) {
                locationManager.requestLocationUpdates(provider, 0, 0, this);
            }
        } catch (Exception e) {
            MonitorManager.reportException(e);
        }
    }

    public void stopUpdates() {
        try {
            LocationProvider locationManager = DeviceRuntime.getLocationProvider();
            locationManager.removeUpdates(this);
        } catch (Exception e) {
            MonitorManager.reportException(e);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        try {
            // Updates continue only while GPS is active and the fix is a network fix without an
            // accuracy of 100 m or better. Any other fix, or null, removes this listener from
            // every provider, GPS included.
            if (!gpsActive || location == null || !android.location.LocationManager.NETWORK_PROVIDER
                    .equals(location.getProvider()) || (location.hasAccuracy() && location
                    .getAccuracy() <= 100)) {
                stopUpdates();
            }

            // The fix that caused stopUpdates is still stored and buffered.
            if (location != null && LocationApi.isUsableProvider(location.getProvider())) {
                lastLocation = location;

                TmMonitor monitor = MonitorManager.getCore();
                if (monitor != null) {
                    LocationBuffer locationBuffer = monitor.getLocationMonitor();
                    if (locationBuffer != null) {
                        locationBuffer.addLocation(location);
                    }
                }
            }
        } catch (Exception e) {
            MonitorManager.reportException(e);
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }
}
