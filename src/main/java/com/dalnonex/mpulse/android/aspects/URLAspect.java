/*
 * Measures requests started directly from a URL through getContent(), openStream() and
 * openConnection(), sharing the registry from MPInterceptDelegate.sharedInstance() with the other
 * interception classes. Each around method builds a beacon for the URL and registers it as
 * unfinished before running the call. On success the beacon moves on by path: getContent records a
 * String's byte count or wraps a stream, openStream wraps the stream with the beacon, and
 * openConnection re-keys the beacon to the connection for URLConnectionAspect. When a call throws,
 * the matching after-throwing method looks the unfinished beacon up by URL, records the error and
 * removes the entry.
 */
package com.dalnonex.mpulse.android.aspects;

import com.dalnonex.mpulse.android.beacons.MPApiNetworkRequestBeacon;
import com.dalnonex.mpulse.android.intercept.MPInterceptDelegate;
import com.dalnonex.mpulse.android.intercept.MPInterceptInputStream;
import com.dalnonex.mpulse.core.MPLog;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.c.a.b_2;
import org.c.b.a.a_2;

public class URLAspect {

    /**
     * Mutable so the static setter below can replace the tag for every later debug line of this
     * class.
     */
    private static String LOG_TAG = "URLAspect";
    /**
     * Single shared instance; it stays null if construction in the static block threw.
     */
    public static URLAspect ajc$perSingletonInstance;
    private static Throwable ajc$initFailureCause;

    static {
        // Catching Throwable keeps class loading from failing; the cause is kept for aspectOf,
        // which throws it inside b_2 when the instance is missing.
        try {
            ajc$postClinit();
        } catch (Throwable e) {
            ajc$initFailureCause = e;
        }
    }

    public static String ajc$inlineAccessFieldGet$com_dalnonex_mpulse_android_aspects_URLAspect$com_dalnonex_mpulse_android_aspects_URLAspect$LOG_TAG() {
        return LOG_TAG;
    }

    public static void ajc$inlineAccessFieldSet$com_dalnonex_mpulse_android_aspects_URLAspect$com_dalnonex_mpulse_android_aspects_URLAspect$LOG_TAG(String logTag) {
        LOG_TAG = logTag;
    }

    private static void ajc$postClinit() {
        ajc$perSingletonInstance = new URLAspect();
    }

    /**
     * Returns the singleton aspect instance, failing if static initialization did not create it.
     */
    public static URLAspect aspectOf() {
        if (ajc$perSingletonInstance == null) {
            throw new b_2("com_dalnonex_mpulse_android_aspects_URLAspect", ajc$initFailureCause);
        }
        return ajc$perSingletonInstance;
    }

    public static boolean hasAspect() {
        return ajc$perSingletonInstance != null;
    }

    /**
     * Pointcut: URL
     *
     * <p>Capture calls to getContent(), indicating a network request.
     */
    void ajc$pointcut$$URL_getContent$7e1() {
    }

    /**
     * Advice for success of URL_getContent()
     */
    public Object ajc$around$com_dalnonex_mpulse_android_aspects_URLAspect$1$25576974(a_2 fetchingPJ, org.c.a.a_2 thisJoinPoint) {
        MPLog.debug(LOG_TAG, "URL_getContent() - around() : target: " + thisJoinPoint.a().toString());
        // The object from thisJoinPoint.a() is cast to URL and serves both to build the beacon and
        // as its registry key. Registering it before the call lets the after-throwing method find
        // it if getContent() fails.
        MPApiNetworkRequestBeacon beacon = new MPApiNetworkRequestBeacon((URL) thisJoinPoint.a());
        MPInterceptDelegate.sharedInstance().addUnfinishedBeacon((URL) thisJoinPoint.a(), beacon);

        Object returnedObject;
        try {
            // No arguments are passed on; the result is an untyped Object, handled below by its
            // run-time type.
            returnedObject = ajc$around$com_dalnonex_mpulse_android_aspects_URLAspect$1$25576974proceed(fetchingPJ);
        } catch (Throwable ex) {
            // On failure everything below is skipped, and the beacon stays in the unfinished
            // registry for the after-throwing method.
            throw rethrow$(ex);
        }

        // On success the beacon moves from the unfinished registry to the regular one under the
        // same URL key.
        MPInterceptDelegate.sharedInstance().removeUnfinishedBeacon((URL) thisJoinPoint.a());
        MPInterceptDelegate.sharedInstance().addBeacon((URL) thisJoinPoint.a(), beacon);

        if (returnedObject != null) {

            // A String is measured at once with getBytes(), which uses the default charset, so
            // under UTF-8 "héllo" counts 6 bytes for 5 characters. Any other non-null type only
            // produces a log line.
            if (returnedObject instanceof InputStream) {
                // if returned object is an instance of InputStream, we tack on an MPInterceptInputStream
                MPInterceptDelegate.sharedInstance().removeUnfinishedBeacon((URL) thisJoinPoint.a());
                // This return skips removeBeacon below, so the entry added by addBeacon stays
                // under the URL. The wrapper is built from the URL rather than the beacon, unlike
                // the openStream path.
                return new MPInterceptInputStream((InputStream) returnedObject, thisJoinPoint.a());
            } else if (returnedObject instanceof String) {
                // if returned object is a string, we can just calculate the Content-Length here
                beacon.endRequestWithBytes(((String) returnedObject).getBytes().length);
            } else {
                // The beacon gets no byte count here, but it is still dropped from the registry
                // below.
                MPLog.debug(LOG_TAG, "URL_getContent() - around() : Unknown object type received: " + returnedObject.toString());
            }
        } else {
            // A null result likewise leaves the beacon without a byte count.
            MPLog.debug(LOG_TAG, "URL_getContent() - around() : returned Object is NULL");
        }

        // Reached for String, unknown and null results; only the InputStream branch leaves the
        // entry registered.
        MPInterceptDelegate.sharedInstance().removeBeacon((URL) thisJoinPoint.a());

        return returnedObject;
    }

    /**
     * Advice for exceptions thrown by URL_getContent()
     */
    public void ajc$afterThrowing$com_dalnonex_mpulse_android_aspects_URLAspect$2$e3dfbf35(Exception exception,
            org.c.a.a_2 thisJoinPoint) {
        MPLog.debug(LOG_TAG, "URL_getContent() failed, throwing exception: " + exception + ", cause: " + exception.getCause());
        // The unfinished registry still holds the beacon because a failed call never reached the
        // move to the regular registry. A null lookup result is ignored.
        MPApiNetworkRequestBeacon beacon = MPInterceptDelegate.sharedInstance().getUnfinishedBeaconForKey(thisJoinPoint.a());

        if (beacon != null) {
            // The error code is narrowed from int to short and stored with the message; the
            // unfinished entry is then removed so the failed beacon no longer sits under the URL
            // key.
            beacon.setNetworkError((short) MPInterceptDelegate.getErrorCodeFromException(exception), exception.getMessage());
            MPInterceptDelegate.sharedInstance().removeUnfinishedBeacon(thisJoinPoint.a());
        }
    }

    /**
     * Pointcut: URL
     *
     * <p>Capture calls to openStream(), indicating a network request.
     */
    void ajc$pointcut$$URL_openStream$1463() {
    }

    /**
     * Advice for URL_openStream()
     * <p/>
     * The returned stream is wrapped in an MPInterceptInputStream that carries the beacon.
     */
    public InputStream ajc$around$com_dalnonex_mpulse_android_aspects_URLAspect$3$3d3e0ddb(a_2 fetchingPJ, org.c.a.a_2 thisJoinPoint) {
        MPLog.debug(LOG_TAG, "URL_openStream() - around() : target: " + thisJoinPoint.a().toString());

        // Registered before the call so a failure can be matched to it by URL in the
        // after-throwing method.
        MPApiNetworkRequestBeacon beacon = new MPApiNetworkRequestBeacon((URL) thisJoinPoint.a());
        MPInterceptDelegate.sharedInstance().addUnfinishedBeacon((URL) thisJoinPoint.a(), beacon);

        InputStream originalInpuStream;
        try {
            // The result is cast to InputStream; a null stream would reach the wrapper unchanged.
            originalInpuStream = ajc$around$com_dalnonex_mpulse_android_aspects_URLAspect$3$3d3e0ddbproceed(fetchingPJ);
        } catch (Throwable ex) {
            throw rethrow$(ex);
        }
        // Once the stream exists, the beacon leaves the registry and is passed to the returned
        // wrapper instead.
        MPInterceptDelegate.sharedInstance().removeUnfinishedBeacon(thisJoinPoint.a());

        return new MPInterceptInputStream(originalInpuStream, beacon);
    }

    /**
     * Advice for exceptions thrown by URL_openStream()
     */
    public void ajc$afterThrowing$com_dalnonex_mpulse_android_aspects_URLAspect$4$f84c9f2e(Exception exception,
            org.c.a.a_2 thisJoinPoint) {
        MPLog.debug(LOG_TAG, "URL_openStream() failed, throwing exception: " + exception + ", cause: " + exception.getCause());
        // The target is cast to URL before the lookup, matching the key used at registration.
        MPApiNetworkRequestBeacon beacon = MPInterceptDelegate.sharedInstance().getUnfinishedBeaconForKey((URL) thisJoinPoint.a());

        if (beacon != null) {
            beacon.setNetworkError((short) MPInterceptDelegate.getErrorCodeFromException(exception), exception.getMessage());
            MPInterceptDelegate.sharedInstance().removeUnfinishedBeacon((URL) thisJoinPoint.a());
        }
    }

    /**
     * Pointcut: URL
     *
     * <p>Capture calls to openConnection(), indicating a network request.
     */
    void ajc$pointcut$$URL_openConnection$1c2a() {
    }

    /**
     * Advice for URL_openConnection()
     * <p/>
     * Nothing is measured yet; the beacon is moved to the returned URLConnection
     * so it is tracked alongside other instances of URLConnection
     */
    public URLConnection ajc$around$com_dalnonex_mpulse_android_aspects_URLAspect$5$471ea0b9(a_2 fetchingPJ, org.c.a.a_2 thisJoinPoint) {
        MPLog.debug(LOG_TAG, "URL_openConnection() - around() : target: " + thisJoinPoint.a().toString());

        // Registered under the URL first. If openConnection() throws, the beacon is never
        // re-keyed, and the after-throwing method finds it by URL.
        MPApiNetworkRequestBeacon beacon = new MPApiNetworkRequestBeacon((URL) thisJoinPoint.a());
        MPInterceptDelegate.sharedInstance().addUnfinishedBeacon((URL) thisJoinPoint.a(), beacon);

        URLConnection originalConnection;
        try {
            originalConnection = ajc$around$com_dalnonex_mpulse_android_aspects_URLAspect$5$471ea0b9proceed(fetchingPJ);
        } catch (Throwable ex) {
            throw rethrow$(ex);
        }
        // No measurement happens here; from now on the beacon is keyed by the returned connection,
        // the object URLConnectionAspect passes to obtainBeacon.
        MPInterceptDelegate.sharedInstance().switchKeyForUnfinishedBeacon((URL) thisJoinPoint.a(), originalConnection);

        return originalConnection;
    }

    /**
     * Advice for exceptions thrown by URL_openConnection()
     */
    public void ajc$afterThrowing$com_dalnonex_mpulse_android_aspects_URLAspect$6$b136d910(Exception exception,
            org.c.a.a_2 thisJoinPoint) {
        MPLog.debug(LOG_TAG, "URL_openConnection() failed, throwing exception: " + exception + ", cause: " + exception.getCause());
        MPApiNetworkRequestBeacon beacon = MPInterceptDelegate.sharedInstance().getUnfinishedBeaconForKey(thisJoinPoint.a());

        // Once the connection is returned, the beacon is stored under the URLConnection instead of the URL.
        if (beacon != null) {
            // The short error code and the message are stored, then the unfinished entry under the
            // URL is removed.
            beacon.setNetworkError((short) MPInterceptDelegate.getErrorCodeFromException(exception), exception.getMessage());
            MPInterceptDelegate.sharedInstance().removeUnfinishedBeacon((URL) thisJoinPoint.a());
        }
    }

    /**
     * Proceed GetContentJoinPoint: execute getContent()
     */
    static Object ajc$around$com_dalnonex_mpulse_android_aspects_URLAspect$1$25576974proceed(a_2 fetchGetContentPJ) throws Throwable {
        // An empty argument array is passed because getContent() takes no arguments.
        return fetchGetContentPJ.a(new Object[0]);
    }

    /**
     * Proceed OpenStreamJoinPoint: execute openStream()
     */
    static InputStream ajc$around$com_dalnonex_mpulse_android_aspects_URLAspect$3$3d3e0ddbproceed(a_2 fetchOpenStreamPJ) throws Throwable {
        // The cast throws ClassCastException if the result is not an InputStream.
        return (InputStream) fetchOpenStreamPJ.a(new Object[0]);
    }

    /**
     * Proceed OpenConnectionJoinPoint: execute openConnection()
     */
    static URLConnection ajc$around$com_dalnonex_mpulse_android_aspects_URLAspect$5$471ea0b9proceed(a_2 fetchOpenConnectionPJ)
            throws Throwable {
        return (URLConnection) fetchOpenConnectionPJ.a(new Object[0]);
    }

    /**
     * Rethrows any throwable without declaring it.
     */
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        // Erasure makes the cast unchecked, so any throwable, checked or not, leaves unchanged.
        // The RuntimeException return type lets callers write throw rethrow$(ex), although the
        // method always throws.
        throw (T) thrown;
    }
}
