package com.network.apis;

import android.location.Location;
import android.location.LocationManager;

import androidx.annotation.Nullable;

import com.lanberio.runtime.DeviceRuntime;
import com.tm.monitoring.MonitorManager;
import com.tm.runtime.interfaces.LocationProvider;
import com.tm.runtime.interfaces.TelephonyInfoProvider;

/**
 * Location helpers of the SDK: the freshest known fix, its age, its provider code and a
 * comparison of two fixes.
 */
public final class LocationApi {

    /** Provider codes: 1 gps, 2 network, 0 any other provider. */
    private static final byte PROVIDER_OTHER = 0;
    private static final byte PROVIDER_GPS = 1;
    private static final byte PROVIDER_NETWORK = 2;

    /** A fix this much newer than the other one wins regardless of accuracy. */
    private static final long NEWER_MILLIS = 2 * 60 * 1000L;

    private LocationApi() {
    }

    /**
     * The newest last known fix over all providers; null without one or without permission.
     */
    @Nullable
    public static Location getLastLocation() {
        Location best = null;
        try {
            LocationProvider provider = DeviceRuntime.getLocationProvider();
            for (String name : provider.getAllProviders()) {
                Location location = provider.getLastKnownLocation(name);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (Exception e) {
            MonitorManager.reportException(e);
        }
        return best;
    }

    /**
     * Age of the fix in seconds.
     */
    public static long getAge(Location location) {
        return (SystemInfo.getNowMillis() - location.getTime()) / 1000L;
    }

    /**
     * True when the candidate should replace the current fix: it is much newer, or not much older
     * and at least as accurate.
     */
    public static boolean isBetter(@Nullable Location candidate, @Nullable Location current) {
        if (candidate == null) {
            return false;
        }
        if (current == null) {
            return true;
        }
        long delta = candidate.getTime() - current.getTime();
        if (delta > NEWER_MILLIS) {
            return true;
        }
        if (delta < -NEWER_MILLIS) {
            return false;
        }
        if (!candidate.hasAccuracy()) {
            return !current.hasAccuracy() && delta > 0;
        }
        return !current.hasAccuracy() || candidate.getAccuracy() <= current.getAccuracy();
    }

    public static byte getProviderType(Location location) {
        String provider = location.getProvider();
        if (LocationManager.GPS_PROVIDER.equals(provider)) {
            return PROVIDER_GPS;
        }
        if (LocationManager.NETWORK_PROVIDER.equals(provider)) {
            return PROVIDER_NETWORK;
        }
        return PROVIDER_OTHER;
    }

    /**
     * The provider code written to reports; 0 means the provider name goes with it.
     */
    public static byte getQuality(Location location) {
        return getProviderType(location);
    }

    /**
     * Fixes of the gps and network providers are kept; passive and unnamed ones are not.
     */
    public static boolean isUsableProvider(@Nullable String provider) {
        return LocationManager.GPS_PROVIDER.equals(provider) || LocationManager.NETWORK_PROVIDER.equals(provider);
    }

    /**
     * Country of the SIM as a lower-case ISO code, or null.
     */
    @Nullable
    public static String getCountryIso() {
        try {
            TelephonyInfoProvider provider = DeviceRuntime.getSignalProvider();
            return provider != null ? provider.getSimCountryIso() : null;
        } catch (Exception e) {
            MonitorManager.reportException(e);
            return null;
        }
    }
}
