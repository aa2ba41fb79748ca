/*
 * Times requests made through an intercepted open(URL) call that returns an HttpURLConnection,
 * using one instance built at class load. The around method registers a new beacon under the URL
 * before the call, then re-keys it to the returned connection and passes both to processBeacon, so
 * later lookups by connection find it. If the call throws, those steps are skipped and the beacon
 * stays under the URL. The after-throwing method finds it there through the call's arguments and
 * records the error code and message.
 */
package com.dalnonex.mpulse.android.aspects;

import com.dalnonex.mpulse.android.beacons.MPApiNetworkRequestBeacon;
import com.dalnonex.mpulse.android.intercept.MPInterceptDelegate;
import com.dalnonex.mpulse.core.MPLog;

import java.net.HttpURLConnection;
import java.net.URL;

import org.c.a.b_2;
import org.c.b.a.a_2;

public class OkHttpAspect {
    /**
     * Not final: the static setter below replaces it, and every later debug line from this class
     * uses the new tag.
     */
    private static String LOG_TAG = "OkHttpAspect";
    /**
     * The one instance used for every interception; it stays null if construction in the static
     * block threw, and ajc$initFailureCause then holds that throwable.
     */
    public static OkHttpAspect ajc$perSingletonInstance;
    private static Throwable ajc$initFailureCause;

    static {
        // Catching Throwable keeps class loading from failing; the cause is stored so aspectOf can
        // report it later.
        try {
            ajc$postClinit();
        } catch (Throwable e) {
            ajc$initFailureCause = e;
        }
    }

    public static String ajc$inlineAccessFieldGet$com_dalnonex_mpulse_android_aspects_OkHttpAspect$com_dalnonex_mpulse_android_aspects_OkHttpAspect$LOG_TAG() {
        return LOG_TAG;
    }

    public static void ajc$inlineAccessFieldSet$com_dalnonex_mpulse_android_aspects_OkHttpAspect$com_dalnonex_mpulse_android_aspects_OkHttpAspect$LOG_TAG(String logTag) {
        LOG_TAG = logTag;
    }

    private static void ajc$postClinit() {
        ajc$perSingletonInstance = new OkHttpAspect();
    }

    /**
     * Returns the singleton aspect instance, failing if static initialization did not create it.
     */
    public static OkHttpAspect aspectOf() {
        // A null instance means static initialization failed; the stored cause is passed into the
        // thrown b_2 so the original error is not lost.
        if (ajc$perSingletonInstance == null) {
            throw new b_2("com_dalnonex_mpulse_android_aspects_OkHttpAspect", ajc$initFailureCause);
        }
        return ajc$perSingletonInstance;
    }

    public static boolean hasAspect() {
        return ajc$perSingletonInstance != null;
    }

    /**
     * Pointcut: OkHttp
     *
     * <p>Capture calls to the open() method, indicating a network request
     */
    void ajc$pointcut$$OkHttpClient_open$3d7(URL url) {
    }

    /**
     * Advice for open(): tracks a beacon for the URL while open() proceeds,
     * then processes it with the returned connection
     */
    public HttpURLConnection ajc$around$com_dalnonex_mpulse_android_aspects_OkHttpAspect$1$f01a5e08(URL url, a_2 fetchingPJ,
            org.c.a.a_2 thisJoinPoint) {
        MPLog.debug(LOG_TAG, "OkHttpClient_open - around() : " + thisJoinPoint.a().getClass() + " - target: " + url.toExternalForm());

        // The beacon is created and registered under the URL before the call, so a failure inside
        // the call can still be matched to it by URL.
        MPApiNetworkRequestBeacon beacon = new MPApiNetworkRequestBeacon(url);
        MPInterceptDelegate.sharedInstance().addUnfinishedBeacon(url, beacon);

        HttpURLConnection connection = null;
        try {
            // The URL is passed on as the only argument, and the result is cast to
            // HttpURLConnection.
            connection = ajc$around$com_dalnonex_mpulse_android_aspects_OkHttpAspect$1$f01a5e08proceed(url, fetchingPJ);
        } catch (Throwable ex) {
            throw rethrow$(ex);
        }

        // Re-keying comes before processBeacon so that the connection, not the URL, is the key
        // that URLConnectionAspect passes to obtainBeacon afterwards.
        MPInterceptDelegate.sharedInstance().switchKeyForUnfinishedBeacon(url, connection);
        MPInterceptDelegate.sharedInstance().processBeacon(beacon, connection);

        return connection;
    }

    /**
     * Advice for exceptions thrown by OkHttpClient_open()
     */
    public void ajc$afterThrowing$com_dalnonex_mpulse_android_aspects_OkHttpAspect$2$5cc0478c(Exception exception,
            org.c.a.a_2 thisJoinPoint) {
        // This method is not given the URL directly, so it is recovered from the intercepted
        // call's arguments and matches the key used at registration.
        URL url = MPInterceptDelegate.getUrlFromOkHttpClientOpenArgs(thisJoinPoint.b());
        MPApiNetworkRequestBeacon beacon = MPInterceptDelegate.sharedInstance().obtainBeacon(url);

        if (beacon != null) {
            // The int error code is narrowed to short: a code such as 404 is unchanged, but values
            // above 32767 would wrap.
            beacon.setNetworkError((short) MPInterceptDelegate.getErrorCodeFromException(exception), exception.getMessage());
        }
    }

    /**
     * Proceed OpenJoinPoint: execute open() and returns connection object
     */
    static HttpURLConnection ajc$around$com_dalnonex_mpulse_android_aspects_OkHttpAspect$1$f01a5e08proceed(URL url,
            a_2 fetchOpenPJ) throws Throwable {
        return (HttpURLConnection) fetchOpenPJ.a(new Object[]{url});
    }

    /**
     * Rethrows any throwable without declaring it.
     */
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        // Because of erasure the cast is unchecked at run time, so checked exceptions pass through
        // unchanged. The RuntimeException return type lets callers write throw rethrow$(ex),
        // although the method always throws.
        throw (T) thrown;
    }
}
