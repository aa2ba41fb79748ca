/*
 * Follows a request once its beacon is keyed by a URLConnection, which URLAspect and OkHttpAspect
 * arrange by re-keying on the returned connection. Each around method looks the beacon up by
 * connection before running the intercepted call and lets any throwable pass unchanged. On success
 * it hands beacon and connection to processBeacon, and connections without a beacon pass through
 * untouched. The int, long, String and header-map getters all follow this pattern.
 * getInputStream() instead wraps a non-null stream with the beacon and drops the connection's
 * unfinished entry, and connect() only performs the lookup before proceeding.
 */
package com.dalnonex.mpulse.android.aspects;

import com.dalnonex.mpulse.android.beacons.MPApiNetworkRequestBeacon;
import com.dalnonex.mpulse.android.intercept.MPInterceptDelegate;
import com.dalnonex.mpulse.android.intercept.MPInterceptInputStream;
import com.dalnonex.mpulse.core.MPLog;

import java.io.InputStream;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

import org.c.a.b_2;
import org.c.b.a.a_2;

public class URLConnectionAspect {

    /**
     * Mutable so the static setter below can change the tag for all later debug lines of this
     * class.
     */
    private static String LOG_TAG = "URLConnectionAspect";
    /**
     * Shared by every interception; it stays null if construction in the static block threw.
     */
    public static URLConnectionAspect ajc$perSingletonInstance;
    private static Throwable ajc$initFailureCause;

    static {
        // Catching Throwable keeps class loading from failing; aspectOf later reports the stored
        // cause through b_2.
        try {
            ajc$postClinit();
        } catch (Throwable e) {
            ajc$initFailureCause = e;
        }
    }

    public static String ajc$inlineAccessFieldGet$com_dalnonex_mpulse_android_aspects_URLConnectionAspect$com_dalnonex_mpulse_android_aspects_URLConnectionAspect$LOG_TAG() {
        return LOG_TAG;
    }

    public static void ajc$inlineAccessFieldSet$com_dalnonex_mpulse_android_aspects_URLConnectionAspect$com_dalnonex_mpulse_android_aspects_URLConnectionAspect$LOG_TAG(String logTag) {
        LOG_TAG = logTag;
    }

    private static void ajc$postClinit() {
        ajc$perSingletonInstance = new URLConnectionAspect();
    }

    /**
     * Returns the singleton aspect instance, failing if static initialization did not create it.
     */
    public static URLConnectionAspect aspectOf() {
        // A null instance means static initialization failed, and the stored cause goes with the
        // thrown b_2.
        if (ajc$perSingletonInstance == null) {
            throw new b_2("com_dalnonex_mpulse_android_aspects_URLConnectionAspect", ajc$initFailureCause);
        }
        return ajc$perSingletonInstance;
    }

    public static boolean hasAspect() {
        return ajc$perSingletonInstance != null;
    }

    /**
     * Pointcut: URLConnection
     *
     * <p>Capture calls to getter methods which return 'int'
     */
    void ajc$pointcut$$URLConnection_IntGetters$ca5() {
    }

    /**
     * Looks the beacon up before the getter runs and processes it afterwards only when one was
     * found. The int result is returned unchanged.
     */
    public int ajc$around$com_dalnonex_mpulse_android_aspects_URLConnectionAspect$3$f1e08e2c(a_2 fetchingPJ,
            org.c.a.a_2.a_3 enclosing, org.c.a.a_2 thisJoinPoint) {
        URLConnection currentConnection = (URLConnection) thisJoinPoint.a();
        // A null beacon means this connection was never given one; the getter then runs and its
        // value is returned without processing.
        MPApiNetworkRequestBeacon beaconForConnection = MPInterceptDelegate.sharedInstance().obtainBeacon(currentConnection);
        MPLog.debug(LOG_TAG, "URLConnection int Getters: " + enclosing.a().a());

        int returnedIntValue;
        try {
            returnedIntValue = ajc$around$com_dalnonex_mpulse_android_aspects_URLConnectionAspect$3$f1e08e2cproceed(fetchingPJ);
        } catch (Throwable ex) {
            // When the getter throws, processBeacon is skipped and the exception reaches the
            // caller as is.
            throw rethrow$(ex);
        }

        // Runs after every successful getter call on a tracked connection, so three getter calls
        // mean three processBeacon calls with the same beacon.
        if (beaconForConnection != null) {
            MPInterceptDelegate.sharedInstance().processBeacon(beaconForConnection, currentConnection);
        }

        return returnedIntValue;
    }

    /**
     * Pointcut: URLConnection
     *
     * <p>Capture calls to getter methods which return 'long'
     */
    void ajc$pointcut$$URLConnection_LongGetters$f75() {
    }

    /**
     * Same flow as the int getters, for getters returning long.
     */
    public long ajc$around$com_dalnonex_mpulse_android_aspects_URLConnectionAspect$4$cbe9655b(a_2 fetchingPJ,
            org.c.a.a_2.a_3 enclosing, org.c.a.a_2 thisJoinPoint) {
        URLConnection currentConnection = (URLConnection) thisJoinPoint.a();
        MPApiNetworkRequestBeacon beaconForConnection = MPInterceptDelegate.sharedInstance().obtainBeacon(currentConnection);
        MPLog.debug(LOG_TAG, "URLConnection Long Getters: " + enclosing.a().a());

        long returnedLongValue;
        try {
            returnedLongValue = ajc$around$com_dalnonex_mpulse_android_aspects_URLConnectionAspect$4$cbe9655bproceed(fetchingPJ);
        } catch (Throwable ex) {
            throw rethrow$(ex);
        }

        if (beaconForConnection != null) {
            MPInterceptDelegate.sharedInstance().processBeacon(beaconForConnection, currentConnection);
        }

        return returnedLongValue;
    }

    /**
     * Pointcut: URLConnection
     *
     * <p>Capture calls to getter methods which return 'String'
     */
    void ajc$pointcut$$URLConnection_StringGetters$12b0() {
    }

    /**
     * Same flow for getters returning String; a null String is returned as is.
     */
    public String ajc$around$com_dalnonex_mpulse_android_aspects_URLConnectionAspect$5$ac5f4fe6(a_2 fetchingPJ,
            org.c.a.a_2.a_3 enclosing, org.c.a.a_2 thisJoinPoint) {
        URLConnection currentConnection = (URLConnection) thisJoinPoint.a();
        MPApiNetworkRequestBeacon beaconForConnection = MPInterceptDelegate.sharedInstance().obtainBeacon(currentConnection);
        MPLog.debug(LOG_TAG, "URLConnection String Getters: " + enclosing.a().a());

        String returnedString;
        try {
            returnedString = ajc$around$com_dalnonex_mpulse_android_aspects_URLConnectionAspect$5$ac5f4fe6proceed(fetchingPJ);
        } catch (Throwable ex) {
            throw rethrow$(ex);
        }

        if (beaconForConnection != null) {
            MPInterceptDelegate.sharedInstance().processBeacon(beaconForConnection, currentConnection);
        }

        return returnedString;
    }

    /**
     * Pointcut: URLConnection
     *
     * <p>Capture calls to getter methods which return a 'Map' of header fields
     */
    void ajc$pointcut$$URLConnection_getHeaderFields$164e() {
    }

    /**
     * Same flow for the header-field map, which is returned as received from the call.
     */
    public Map<String, List<String>> ajc$around$com_dalnonex_mpulse_android_aspects_URLConnectionAspect$6$f4ebfdeb(a_2 fetchingPJ,
            org.c.a.a_2.a_3 enclosing, org.c.a.a_2 thisJoinPoint) {
        URLConnection currentConnection = (URLConnection) thisJoinPoint.a();
        MPApiNetworkRequestBeacon beaconForConnection = MPInterceptDelegate.sharedInstance().obtainBeacon(currentConnection);
        MPLog.debug(LOG_TAG, "URLConnection Map requested: " + enclosing.a().a());

        Map<String, List<String>> returnedMap;
        try {
            returnedMap = ajc$around$com_dalnonex_mpulse_android_aspects_URLConnectionAspect$6$f4ebfdebproceed(fetchingPJ);
        } catch (Throwable ex) {
            throw rethrow$(ex);
        }

        if (beaconForConnection != null) {
            MPInterceptDelegate.sharedInstance().processBeacon(beaconForConnection, currentConnection);
        }

        return returnedMap;
    }

    /**
     * Pointcut: URLConnection
     *
     * <p>Capture calls to getInputStream()
     */
    void ajc$pointcut$$URLConnection_streams$3ea() {
    }

    /**
     * Either passes the beacon to a stream wrapper or, when the call yields no stream, processes
     * it the way the getters do.
     */
    public InputStream ajc$around$com_dalnonex_mpulse_android_aspects_URLConnectionAspect$1$31fef102(a_2 fetchingPJ,
            org.c.a.a_2.a_3 enclosing, org.c.a.a_2 thisJoinPoint) {
        URLConnection currentConnection = (URLConnection) thisJoinPoint.a();
        // The lookup comes before the call, as in the getters above.
        MPApiNetworkRequestBeacon beaconForConnection = MPInterceptDelegate.sharedInstance().obtainBeacon(currentConnection);

        MPLog.debug(LOG_TAG, "URLConnection Stream accessed: " + enclosing.a().a());
        InputStream originalInputStream;
        try {
            originalInputStream = ajc$around$com_dalnonex_mpulse_android_aspects_URLConnectionAspect$1$31fef102proceed(fetchingPJ);
        } catch (Throwable ex) {
            throw rethrow$(ex);
        }

        // Untracked connections get the original stream, with no wrapper.
        if (beaconForConnection == null) {
            return originalInputStream;
        }

        if (originalInputStream != null) {
            // The unfinished entry is removed because the beacon now goes to the wrapper returned
            // below.
            MPInterceptDelegate.sharedInstance().removeUnfinishedBeacon(currentConnection);

            // if returned object is an instance of InputStream, we tack on an MPInterceptInputStream
            return new MPInterceptInputStream(originalInputStream, beaconForConnection);
        }

        // Reached only when a beacon exists but the stream is null; the beacon is processed with
        // the connection and null is returned.
        MPInterceptDelegate.sharedInstance().processBeacon(beaconForConnection, currentConnection);

        return originalInputStream;
    }

    /**
     * Pointcut: URLConnection
     *
     * <p>Capture calls to connect(), indicating an 'active' connection is now being established.
     */
    void ajc$pointcut$$URLConnection_connect$a66() {
    }

    /**
     * Only looks the beacon up before connect() proceeds; nothing is processed afterwards, which
     * is left to the getter and stream methods.
     */
    public void ajc$around$com_dalnonex_mpulse_android_aspects_URLConnectionAspect$2$2248a739(a_2 fetchingPJ,
            org.c.a.a_2 thisJoinPoint) {
        MPLog.debug(LOG_TAG, "URLConnection_connect() : call(void java.net.URLConnection.connect())");
        // The lookup result is discarded; only the call itself happens before connect() proceeds.
        MPInterceptDelegate.sharedInstance().obtainBeacon((URLConnection) thisJoinPoint.a());
        try {
            ajc$around$com_dalnonex_mpulse_android_aspects_URLConnectionAspect$2$2248a739proceed(fetchingPJ);
        } catch (Throwable ex) {
            throw rethrow$(ex);
        }
    }

    /**
     * Proceed Int Getter: execute one of the methods covered by the int getters pointcut
     */
    static int ajc$around$com_dalnonex_mpulse_android_aspects_URLConnectionAspect$3$f1e08e2cproceed(a_2 fetchIntPJ)
            throws Throwable {
        // The call yields an Object, so an int result arrives boxed and must be turned back into
        // an int before returning.
        Object aReturnedObject = fetchIntPJ.a(new Object[0]);
        return org.c.b.a.b_2.a(aReturnedObject);
    }

    /**
     * Proceed Long Getter: execute one of the methods covered by the long getters pointcut
     */
    static long ajc$around$com_dalnonex_mpulse_android_aspects_URLConnectionAspect$4$cbe9655bproceed(a_2 fetchLongPJ)
            throws Throwable {
        // Same conversion as above, for long results.
        Object aReturnedObject = fetchLongPJ.a(new Object[0]);
        return org.c.b.a.b_2.b(aReturnedObject);
    }

    /**
     * Proceed String Getter: execute one of the methods covered by the string getters pointcut
     */
    static String ajc$around$com_dalnonex_mpulse_android_aspects_URLConnectionAspect$5$ac5f4fe6proceed(a_2 fetchStringPJ)
            throws Throwable {
        // Only a cast; a null String passes through.
        return (String) fetchStringPJ.a(new Object[0]);
    }

    /**
     * Proceed MapGetter: execute one of the methods covered by the header fields pointcut
     */
    static Map ajc$around$com_dalnonex_mpulse_android_aspects_URLConnectionAspect$6$f4ebfdebproceed(a_2 fetchMapGetterPJ)
            throws Throwable {
        // Raw Map cast; the caller assigns it to Map<String, List<String>> through an unchecked
        // conversion.
        return (Map) fetchMapGetterPJ.a(new Object[0]);
    }

    /**
     * Proceed StreamJoinPoint: execute getInputStream()
     */
    static InputStream ajc$around$com_dalnonex_mpulse_android_aspects_URLConnectionAspect$1$31fef102proceed(a_2 fetchStreamPJ)
            throws Throwable {
        return (InputStream) fetchStreamPJ.a(new Object[0]);
    }

    /**
     * Proceed ConnectionJoinPoint: execute connect()
     */
    static void ajc$around$com_dalnonex_mpulse_android_aspects_URLConnectionAspect$2$2248a739proceed(a_2 fetchConnectPJ)
            throws Throwable {
        // connect() returns nothing, so the value from the call is not returned.
        org.c.b.a.b_2.c(fetchConnectPJ.a(new Object[0]));
    }

    /**
     * Rethrows any throwable without declaring it.
     */
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        // Erasure makes the cast unchecked, so any throwable leaves unchanged. The
        // RuntimeException return type lets callers write throw rethrow$(ex), although the method
        // always throws.
        throw (T) thrown;
    }
}
