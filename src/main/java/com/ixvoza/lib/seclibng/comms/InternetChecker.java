/*
 * Watches network connectivity and uses it to switch a shared flag held by EventFlushHelper. When
 * the last connected network is lost the flag is set; when a network becomes available while the
 * flag is set, EntryPointManager re-enqueues entry points and the flag is cleared.
 * monitorConnectivity must be called with a context to start this watch.
 */
package com.ixvoza.lib.seclibng.comms;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;
import com.ixvoza.lib.seclibng.ExceptionReporter;

public class InternetChecker {
    private static InternetChecker instance;


    /**
     * These methods make the InternetChecker a singleton.
     **/

    private InternetChecker() {
    }

    /**
     * Creates the single instance on first call; later calls return that same object.
     */
    public static InternetChecker getInstance() {
        if (instance == null) {
            instance = new InternetChecker();
        }
        return instance;
    }

    /**
     * This method watches whether the device is online or offline
     * using Connectivity Manager
     *
     * @param context the context used to get the connectivity service
     */
    @SuppressLint("MissingPermission")
    public void monitorConnectivity(final Context context) {
        // A null context makes the call do nothing.
        if (context != null) {

            try {
                final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                // Network callbacks need API 21, so on older devices no watch is registered.
                if (Build.VERSION.SDK_INT >= 21 && connectivityManager != null) {
                    // The request matches a network carrying any one of the three transports added
                    // below.
                    connectivityManager.registerNetworkCallback(
                            new NetworkRequest.Builder()
                                    .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                                    .addTransportType(NetworkCapabilities.TRANSPORT_ETHERNET)
                                    .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                                    .build(),
                            new ConnectivityManager.NetworkCallback() {

                                @Override
                                public void onAvailable(Network network) {
                                    SecLibLog.info("InternetChecker", "device is online");
                                    // Entry points are re-enqueued only after an earlier loss set
                                    // the flag, so the callback fired right after registration
                                    // with the flag still false only logs.
                                    if (EventFlushHelper.isFlushing()) {
                                        EntryPointManager.getInstance().enqueueEntryPoints(context);
                                        // Clearing the flag means a second network coming up, such
                                        // as cellular after Wi-Fi, does not enqueue again.
                                        EventFlushHelper.setFlushing(false);
                                    }
                                }

                                @Override
                                public void onLost(Network network) {
                                    SecLibLog.info("InternetChecker", "Device is Offline");
                                    // Fires for each lost network, so the flag is only set when
                                    // no other network is still connected.
                                    NetworkInfo activeInfo = connectivityManager.getActiveNetworkInfo();
                                    if (activeInfo == null || !activeInfo.isConnected()) {
                                        EventFlushHelper.setFlushing(true);
                                    }
                                }
                            }
                    );

                }
            } catch (Exception e) {
                // Registration failures are logged and reported but not rethrown, so the caller
                // keeps running.
                SecLibLog.error("InternetChecker", "Exception while checking the internet connection:" + e.toString());
                ExceptionReporter.report(e);
            }
        }
    }
}
