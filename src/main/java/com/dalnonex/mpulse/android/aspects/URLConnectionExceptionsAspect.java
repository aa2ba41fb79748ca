/*
 * Records failures of URLConnection operations on the beacon tracked for that connection, using a
 * single instance built at class load. The error code is first taken from the exception. When it
 * is only the unknown-network code and the connection reports a non-zero response code, that
 * response code is used instead. The code and the exception message are then stored on the beacon
 * found by connection.
 */
package com.dalnonex.mpulse.android.aspects;

import com.dalnonex.mpulse.android.beacons.MPApiNetworkRequestBeacon;
import com.dalnonex.mpulse.android.intercept.MPInterceptDelegate;
import com.dalnonex.mpulse.android.network.MPNetworkErrorType;
import com.dalnonex.mpulse.core.MPLog;

import java.net.URLConnection;

import org.c.a.a_2;
import org.c.a.b_2;

/**
 * A class to detect Exceptions being thrown from Objects of class URLConnection.
 */
public class URLConnectionExceptionsAspect {
    /**
     * Final here, and unlike the other interception classes no accessor methods expose it.
     */
    private static final String LOG_TAG = "URLConnectionExceptionsAspect";
    public static URLConnectionExceptionsAspect ajc$perSingletonInstance;
    private static Throwable ajc$initFailureCause;

    static {
        // Catching Throwable keeps class loading from failing; aspectOf reports the stored cause
        // through b_2 if the instance is missing.
        try {
            ajc$postClinit();
        } catch (Throwable e) {
            ajc$initFailureCause = e;
        }
    }

    private static void ajc$postClinit() {
        ajc$perSingletonInstance = new URLConnectionExceptionsAspect();
    }

    /**
     * Returns the singleton aspect instance, failing if static initialization did not create it.
     */
    public static URLConnectionExceptionsAspect aspectOf() {
        if (ajc$perSingletonInstance == null) {
            throw new b_2("com_dalnonex_mpulse_android_aspects_URLConnectionExceptionsAspect", ajc$initFailureCause);
        }
        return ajc$perSingletonInstance;
    }

    public static boolean hasAspect() {
        return ajc$perSingletonInstance != null;
    }

    /**
     * Advice for exceptions being thrown by URLConnection
     */
    public void ajc$afterThrowing$com_dalnonex_mpulse_android_aspects_URLConnectionExceptionsAspect$1$be9aaf7e(Exception exception,
            a_2 thisJoinPoint) {
        URLConnection urlConnection = (URLConnection) thisJoinPoint.a();
        int httpStatusCode = MPInterceptDelegate.getErrorCodeFromException(exception);

        MPLog.debug(LOG_TAG, "Exception errorcode determined based on MPNetworkErrorType: " + String.valueOf(httpStatusCode));

        // Example: if the exception maps to the unknown code and the connection reports 503, 503
        // is stored, while a response code of 0 keeps the unknown code.
        if (httpStatusCode == MPNetworkErrorType.UNKNOWN_NETWORK_EXCEPTION.getErrorCode()) {
            int responseCode = MPInterceptDelegate.getResponseCode(urlConnection);

            MPLog.debug(LOG_TAG, "Exception responsecode determined by MPInterceptDelegate: " + String.valueOf(responseCode));

            if (responseCode != 0) {
                if (httpStatusCode != responseCode) {
                    httpStatusCode = responseCode;
                }
            }
        }

        // Looked up by the connection, the key the other classes re-key beacons to.
        MPApiNetworkRequestBeacon beaconForConnection = MPInterceptDelegate.sharedInstance().obtainBeacon(urlConnection);

        if (beaconForConnection != null) {
            // Nothing happens when the connection has no beacon; otherwise the code is narrowed to
            // short, so 503 stays 503 but values above 32767 would wrap.
            beaconForConnection.setNetworkError((short) httpStatusCode, exception.getMessage());
        }
    }
}
