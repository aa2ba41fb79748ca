/*
 * Reverse-geocodes one coordinate pair with the Android Geocoder as a Callable, so it can be
 * submitted to an executor and its result read from the Future. The context and coordinates are
 * fixed at construction, and call does the lookup, logging before and after it.
 */
package com.ixvoza.mCare.model.requests;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.ixvoza.mCare.utils.debug.AppLogger;
import com.ixvoza.mCare.utils.debug.AppLogger.LogCategory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Get the Address of the specific latitude and longitude
 */
public class GeocodingTask implements Callable<List<Address>> {

    /**
     * Caps the lookup at a single address.
     */
    public static final int GMAPS_GEOCODING_MAX_RESULTS = 1;

    protected double mLatitude;
    protected double mLongitude;
    protected Context mContext;

    public GeocodingTask(Context context, double latitude, double longitude) {
        mContext = context;
        mLatitude = latitude;
        mLongitude = longitude;

    }

    @Override
    public List<Address> call() throws Exception {
        List<Address> addresses = new ArrayList<>();
        try {
            AppLogger.logDebug(LogCategory.TASKS, "Fetching addresses for \"" + mLatitude + "; " + mLongitude + "\"");

            addresses = (new Geocoder(mContext)).getFromLocation(mLatitude, mLongitude, GMAPS_GEOCODING_MAX_RESULTS);
            AppLogger.logDebug(LogCategory.TASKS, "Fetching addresses:  " + addresses.toString());
        } catch (Exception e) {
            AppLogger.logDebug(LogCategory.TASKS, "Error:" + e);
            // Any failure, such as an IOException from the Geocoder, is logged and turned into
            // null. Callers must therefore treat null as a failure and an empty list as no match.
            addresses = null;
        }
        return addresses;
    }

}
