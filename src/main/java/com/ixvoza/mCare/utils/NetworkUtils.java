/*
 * Answers connectivity and operator questions using the ConnectivityManager and TelephonyManager,
 * both fetched from the application instance on every call. Connection checks read NetworkInfo for
 * the active, mobile or Wi-Fi network. Operator checks combine the mobile network state with the
 * network or SIM operator code, depending on roaming. Callback registration and removal wrap the
 * ConnectivityManager calls so that failures are logged instead of thrown.
 */
package com.ixvoza.mCare.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.ixvoza.mCare.MCareApplication;
import com.ixvoza.mCare.utils.debug.AppLogger;
import com.ixvoza.mCare.utils.debug.AppLogger.LogCategory;

public final class NetworkUtils {

    private static String getNetworkOperator2() {

        return ((TelephonyManager) MCareApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperator();

    }


    /**
     * Any exception from the telephony lookup is logged and null is returned, so callers must
     * handle null as well as empty.
     */
    public static String getSimCountryIso2() {

        String simCountry = null;
        try {
            simCountry = ((TelephonyManager) MCareApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE)).getSimCountryIso();
        } catch (Exception e) {
            AppLogger.logDebugWithThrowable(LogCategory.MCARE, "Could not retrieve Sim Country ISO", e);
        }
        return simCountry;

    }

    private static String getSimOperator2() {

        return ((TelephonyManager) MCareApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator();

    }

    public static boolean isConnected() {
        // get Connectivity Manager object to check connection
        ConnectivityManager connectivityManager = (ConnectivityManager) MCareApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        // Get active network info of the application
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // False when there is no active network at all, not only when one exists but is
        // disconnected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public static boolean isMobileDataAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) MCareApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobileNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // The mobile network must be both available and connected or connecting.
        return mobileNetworkInfo != null && mobileNetworkInfo.isAvailable() && mobileNetworkInfo.isConnectedOrConnecting();
    }

    public static boolean isMobileDataUsable() {
        // Mobile data counts as usable only with a non-empty SIM country code other than "pt"; a
        // failed SIM lookup returns null, which TextUtils.isEmpty treats as empty, so the result
        // is false.
        return isMobileDataAvailable() &&
                !TextUtils.isEmpty(getSimCountryIso2()) &&
                !"pt".equals(NetworkUtils.getSimCountryIso2());
    }

    public static boolean isOnHomeOperator() {
        ConnectivityManager connectivityManager = (ConnectivityManager) MCareApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobileNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        boolean available = mobileNetworkInfo != null && mobileNetworkInfo.isAvailable();
        boolean connected = mobileNetworkInfo != null && mobileNetworkInfo.isConnectedOrConnecting();
        String mcc_mnc;
        // While roaming the current network operator is the visited one, so the SIM operator is
        // used instead; the chosen code is then compared case-insensitively with a fixed code, and
        // a null code gives false.
        if (!isRoaming()) {
            mcc_mnc = getNetworkOperator2();
        } else {
            mcc_mnc = getSimOperator2();

        }
        // all checks are evaluated, the operator lookup included
        return connected & available & "26801".equalsIgnoreCase(mcc_mnc);
    }

    public static boolean isOffHomeOrWifi() {
        // Uses the non-short-circuit '|', so the Wi-Fi check runs even when the home-operator
        // check already decides the result.
        return !isOnHomeOperator() | isWifiAvailable();
    }

    public static boolean isWifiAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) MCareApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return wifiNetworkInfo.isAvailable() && wifiNetworkInfo.isConnectedOrConnecting();
    }

    public static boolean isRoaming() {
        TelephonyManager manager = (TelephonyManager) MCareApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager is treated as not roaming.
        return manager != null && manager.isNetworkRoaming();
    }

    public static void registerCallback(ConnectivityManager.NetworkCallback networkCallback, boolean tryUnregister) {
        // Any failure, including failing to get the service, is logged and swallowed, so the
        // caller gets no signal that registration did not happen.
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) MCareApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
            // With tryUnregister the callback is removed first so the same instance can be
            // registered again; an IllegalArgumentException here means it was not registered yet.
            if (tryUnregister) {
                try {
                    connectivityManager.unregisterNetworkCallback(networkCallback);
                } catch (IllegalArgumentException e) {
                    AppLogger.logDebug(LogCategory.MCARE, "Tried to unregisterNetworkCallback before registering but it was not registered!");
                } catch (Exception e) {
                    AppLogger.logDebugWithThrowable(LogCategory.MCARE, "Tried to unregisterNetworkCallback before registering but failed", e);
                }
            }
            connectivityManager.registerNetworkCallback(new NetworkRequest.Builder().build(), networkCallback);
        } catch (Exception e) {
            AppLogger.logDebugWithThrowable(LogCategory.MCARE, "Tried to registerNetworkCallback but failed", e);
        }
    }

    /**
     * IllegalArgumentException means the callback was not registered; it and any other exception
     * are only logged.
     */
    public static void unregisterCallback(ConnectivityManager.NetworkCallback networkCallback) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) MCareApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
            connectivityManager.unregisterNetworkCallback(networkCallback);
        } catch (IllegalArgumentException e) {
            AppLogger.logDebug(LogCategory.MCARE, "Tried to unregisterNetworkCallback but it was not registered!");
        } catch (Exception e) {
            AppLogger.logDebugWithThrowable(LogCategory.MCARE, "Tried to unregisterNetworkCallback but failed", e);
        }
    }
}
