/*
 * Tracks network requests made through the d.Request, d.Call and d.Response types by intercepting
 * their creation, execution and body reads, and recording each request on an
 * MPApiNetworkRequestBeacon kept in the unfinished collection of
 * MPInterceptDelegate.sharedInstance(). A beacon is stored under a key object that changes as the
 * request moves on: building a Request adds or re-keys a beacon under that Request, onResponse
 * asks the delegate to switch the Call's beacon to the Response, and body reads look it up under
 * the ResponseBody or BufferedSource. Each interception either ends a beacon with a byte count or
 * marks it with a network error, and some then remove the entry from the collection. Every around
 * method runs the intercepted code through its static proceed helper and rethrows any Throwable
 * unchanged through sneakyRethrow.
 */
package com.dalnonex.mpulse.android.aspects;

import com.dalnonex.mpulse.android.beacons.MPApiNetworkRequestBeacon;
import com.dalnonex.mpulse.android.intercept.MPInterceptDelegate;
import com.dalnonex.mpulse.android.intercept.MPInterceptInputStream;
import com.dalnonex.mpulse.core.MPLog;

import d.Call;
import d.Request;
import d.Response;
import d.ResponseBody;
import e.BufferedSource;

import java.io.InputStream;
import java.net.URL;

import org.c.a.JoinPoint;
import org.c.a.NoAspectBoundException;
import org.c.b.a.AroundClosure;
import org.c.b.a.Conversions;

/**
 * Holds no per-instance state; all beacon state lives in the shared MPInterceptDelegate, so the
 * single instance created in the static block only serves as the receiver for the advice methods.
 */
public class OkHttp3Aspect {

    /**
     * Tag passed to every MPLog call here; it is not final because the static accessor pair below
     * can replace it at run time.
     */
    private static String LOG_TAG = "OkHttp3Aspect";
    /**
     * Set once by initInstance during class initialisation and read by aspectOf and hasAspect; it
     * stays null if construction threw.
     */
    public static OkHttp3Aspect ajc$perSingletonInstance;
    /**
     * Keeps the error thrown while creating the instance so aspectOf can attach it as the cause of
     * NoAspectBoundException.
     */
    private static Throwable initFailureCause;

    static {
        // Catching Throwable keeps class initialisation from failing; the failure only surfaces at
        // the first aspectOf call.
        try {
            initInstance();
        } catch (Throwable t) {
            initFailureCause = t;
        }
    }

    /**
     * Static getter and setter for LOG_TAG that let code outside this class read or change the
     * private tag.
     */
    public static String ajc$inlineAccessFieldGet$com_dalnonex_mpulse_android_aspects_OkHttp3Aspect$com_dalnonex_mpulse_android_aspects_OkHttp3Aspect$LOG_TAG() {
        return LOG_TAG;
    }

    public static void ajc$inlineAccessFieldSet$com_dalnonex_mpulse_android_aspects_OkHttp3Aspect$com_dalnonex_mpulse_android_aspects_OkHttp3Aspect$LOG_TAG(String tag) {
        LOG_TAG = tag;
    }

    private static void initInstance() {
        ajc$perSingletonInstance = new OkHttp3Aspect();
    }

    /**
     * Returns the shared instance, or throws NoAspectBoundException carrying initFailureCause when
     * the static block failed to create it; hasAspect gives the same answer as a boolean without
     * throwing.
     */
    public static OkHttp3Aspect aspectOf() {
        if (ajc$perSingletonInstance == null) {
            throw new NoAspectBoundException("com_dalnonex_mpulse_android_aspects_OkHttp3Aspect", initFailureCause);
        }

        return ajc$perSingletonInstance;
    }

    /**
     * @return true if there is an aspect instance, otherwise false
     */
    public static boolean hasAspect() {
        return (ajc$perSingletonInstance != null);
    }

    /**
     * Proceed helper: passes an empty argument array to aroundClosure.a and casts the result to
     * Request, which the build advice then inspects.
     */
    static Request ajc$around$com_dalnonex_mpulse_android_aspects_OkHttp3Aspect$1$b4eb012bproceed(AroundClosure aroundClosure) throws Throwable {
        return (Request) aroundClosure.a(new Object[0]);
    }

    /**
     * Builds the okhttp3.Request object.
     * If the built Request has a tag, the tag may already be a key of an unfinished beacon (or a switched key),
     * in which case that beacon is re-keyed to the new Request. Otherwise a new unfinished beacon is added for
     * the Request.
     *
     * @param aroundClosure
     * @param joinPoint
     * @return the built request
     */
    public Request ajc$around$com_dalnonex_mpulse_android_aspects_OkHttp3Aspect$1$b4eb012b(AroundClosure aroundClosure, JoinPoint joinPoint) {
        // Handles three cases, keyed on the object from request.e(). If the delegate holds a
        // switched key for that object, the beacon under the old key is re-keyed to the Request.
        // Else, if the object itself keys an unfinished beacon, that beacon is re-keyed to the
        // Request. Both cases return early; otherwise, including when e() returns null, a new
        // beacon built from request.a().a() is added under the Request.
        try {
            MPLog.debug(LOG_TAG, "OkHttp3_Request_Builder_build(): Called...");
            Request.Builder builder = (Request.Builder) (joinPoint.a());
            // The Request is obtained first so the bookkeeping works on the same object that is
            // returned to the caller.
            Request request = ajc$around$com_dalnonex_mpulse_android_aspects_OkHttp3Aspect$1$b4eb012bproceed(aroundClosure);

            // Referencing the request object, check if it has a tag which has been switched out with another key.
            if (request.e() != null) {
                MPLog.debug(LOG_TAG, "OkHttp3_Request_Builder_build(): Request tag was not null: " + request.e());
                // A switched key takes priority over a direct match: when both exist for the
                // object, only this branch runs.
                if (MPInterceptDelegate.sharedInstance().hasSwitchedUnfinishedKey(request.e())) {
                    // The tag of this Builder's okhttp3.Request was switched to another key earlier
                    Object oldTag = MPInterceptDelegate.sharedInstance().getSwitchedUnfinishedKey(request.e());
                    MPLog.debug(LOG_TAG, "OkHttp3_Request_Builder_build(): Request tag had unfinished key switched to: " + oldTag);
                    // The beacon is looked up under oldTag, the key recorded for the switch,
                    // rather than under the object from e(), and is then keyed by the newly built
                    // Request.
                    MPInterceptDelegate.sharedInstance().switchKeyForUnfinishedBeacon(oldTag, request);
                    return request;
                } else {
                    MPLog.debug(LOG_TAG, "OkHttp3_Request_Builder_build(): Found request object has a tag, checking if it's " +
                            "an object in our unfinished keys list...");
                    // Reached only when no switched key exists; if the object from e() itself keys
                    // an unfinished beacon, that beacon is moved onto the Request.
                    if (MPInterceptDelegate.sharedInstance().hasUnfinishedBeacon(request.e())) {
                        MPInterceptDelegate.sharedInstance().switchKeyForUnfinishedBeacon(request.e(), request);
                        MPLog.debug(LOG_TAG, "OkHttp3_Request_Builder_build(): Found the request tag object in our " +
                                "unfinished beacon collection. Skipping rest of this aspect...");
                        return request; // short circuit, the beacon already exists
                    }
                }
            }

            // Otherwise, add an unfinished beacon to the collection
            MPInterceptDelegate.sharedInstance().addUnfinishedBeacon(request, new MPApiNetworkRequestBeacon(request.a().a()));
            MPLog.debug(LOG_TAG, "OkHttp3_Request_Builder_build(): Request created: " + request);
            return request;
        } catch (Throwable t) {
            // Any Throwable, checked or not, leaves this method unchanged and unwrapped even
            // though the method declares none.
            throw sneakyRethrow(t);
        }
    }

    /**
     * Proceed helper that passes the request argument through aroundClosure.a and casts the result
     * to Request.
     */
    static Request ajc$around$com_dalnonex_mpulse_android_aspects_OkHttp3Aspect$2$ad7b0c02proceed(Request request, AroundClosure aroundClosure) throws Throwable {
        return (Request) aroundClosure.a(new Object[]{request});
    }

    /**
     * Around the creation of a new okhttp3.Request from another request: sets the URL of the beacon for the new
     * request object when the beacon has none yet.
     *
     * @param request
     * @param aroundClosure
     * @param joinPoint
     * @return the new request
     */
    public Request ajc$around$com_dalnonex_mpulse_android_aspects_OkHttp3Aspect$2$ad7b0c02(Request request, AroundClosure aroundClosure, JoinPoint joinPoint) {
        // Does the beacon work before proceeding: the beacon comes from obtainBeacon with
        // joinPoint.a(), while the URL comes from the request argument. A null argument skips the
        // bookkeeping, and any Exception inside it is caught and logged so the intercepted call
        // still runs.
        try {
            MPLog.debug(LOG_TAG, "OkHttp3_Request_new: New request object created: " + joinPoint.a());
            if (request != null) {
                try {
                    MPLog.debug(LOG_TAG, "OkHttp3_Request_new: request param wasn't null, using request to get URL...");
                    URL url = null;
                    if (request.a() != null) {
                        url = request.a().a();
                    } else {
                        MPLog.debug(LOG_TAG, "OkHttp3_Request_new: no request object was passed in, creating new beacon without URL");
                    }

                    // The beacon belongs to the object returned by joinPoint.a(), not to the
                    // request argument whose URL is copied onto it.
                    MPApiNetworkRequestBeacon beacon = MPInterceptDelegate.sharedInstance().obtainBeacon(joinPoint.a());
                    // If the beacon doesn't have a URL, populate it.
                    if (beacon.getUrl() == null || beacon.getUrl().equals("") || beacon.getUrl().equals("http://")) {
                        beacon.setUrl(url.toString());
                    }
                } catch (Exception e) {
                    MPLog.error(LOG_TAG, "Failed to add unfinished beacon to collection. Error: " + e.getMessage(), e);
                }
            }
            // Proceeds with the original request argument after the beacon work, whether or not
            // that work failed.
            return ajc$around$com_dalnonex_mpulse_android_aspects_OkHttp3Aspect$2$ad7b0c02proceed(request, aroundClosure);
        } catch (Throwable t) {
            throw sneakyRethrow(t);
        }
    }

    /**
     * Proceed helper that passes the request through aroundClosure.a and casts the result to Call.
     */
    static Call ajc$around$com_dalnonex_mpulse_android_aspects_OkHttp3Aspect$3$aee3adc1proceed(Request request, AroundClosure aroundClosure)
            throws Throwable {
        return (Call) aroundClosure.a(new Object[]{request});
    }

    /**
     * When the Call object is created from a Request, make sure the request's beacon carries the request URL.
     *
     * @param request
     * @param aroundClosure
     * @return the new call
     */
    public Call ajc$around$com_dalnonex_mpulse_android_aspects_OkHttp3Aspect$3$aee3adc1(Request request, AroundClosure aroundClosure) {
        // Proceeds first, then makes the request's beacon carry exactly the request's current URL.
        // Unlike the check in the Request_new advice, a beacon URL that differs in any way is
        // replaced, not only a missing one. The returned Call is passed through untouched.
        try {
            Call call = ajc$around$com_dalnonex_mpulse_android_aspects_OkHttp3Aspect$3$aee3adc1proceed(request, aroundClosure);
            MPLog.debug(LOG_TAG, "OkHttp3_Client_Call_newCall: New Call created for Request: " + request);

            MPApiNetworkRequestBeacon beacon = MPInterceptDelegate.sharedInstance().obtainBeacon(request);
            URL url = request.a().a();
            // If the beacon doesn't have this URL, populate it.
            if (beacon.getUrl() == null || !beacon.getUrl().equals(url.toString())) {
                // Reached when the beacon's URL is null or not equal to url.toString(); an
                // identical string is left alone and nothing is logged.
                MPLog.debug(LOG_TAG, "OkHttp3_Client_Call_newCall: Setting beacon URL to: " + url.toString());
                beacon.setUrl(url.toString());
            }

            return call;
        } catch (Throwable t) {
            throw sneakyRethrow(t);
        }
    }

    /**
     * Proceed helper with no arguments; its Response is what the execute advice inspects and
     * returns.
     */
    static Response ajc$around$com_dalnonex_mpulse_android_aspects_OkHttp3Aspect$4$b52b58e5proceed(AroundClosure aroundClosure) throws Throwable {
        return (Response) aroundClosure.a(new Object[0]);
    }

    /**
     * Around Call.execute(): records the response code or the size of the response body on the call's beacon.
     *
     * @param aroundClosure
     * @param joinPoint
     * @return the response
     */
    public Response ajc$around$com_dalnonex_mpulse_android_aspects_OkHttp3Aspect$4$b52b58e5(AroundClosure aroundClosure, JoinPoint joinPoint) {
        // Fetches the beacon for call.a() before proceeding, then reads response.b() as the
        // response code and response.f().b() as a byte count. An error code marks the beacon and
        // removes the unfinished entry keyed by the Call; any other code ends the beacon with the
        // byte count and removes nothing here.
        try {
            MPLog.debug(LOG_TAG, "OkHttp3_Call_execute: Intercepted call.execute()...");
            Call call = (Call) joinPoint.a();
            MPApiNetworkRequestBeacon beacon = MPInterceptDelegate.sharedInstance().obtainBeacon(call.a());
            MPLog.debug(LOG_TAG, "OkHttp3_Call_execute: Call: " + call);
            Response response = ajc$around$com_dalnonex_mpulse_android_aspects_OkHttp3Aspect$4$b52b58e5proceed(aroundClosure);
            try {
                int responseCode = response.b();
                // The cast keeps the low 32 bits of the long, so any length that fits in an int is
                // passed unchanged.
                int bytes = (int) response.f().b();
                // When obtainBeacon gave null, a beacon is built from response.a().a().a() so the
                // outcome can still be set on it.
                if (beacon == null) {
                    beacon = new MPApiNetworkRequestBeacon(response.a().a().a());
                }
                // An error code is stored as a short with the message from response.c(); a code
                // such as 404 keeps its value after the cast.
                if (MPInterceptDelegate.sharedInstance().isErrorResponseCode(responseCode)) {
                    beacon.setNetworkError((short)responseCode, response.c());
                    MPInterceptDelegate.sharedInstance().removeUnfinishedBeacon(call);
                } else {
                    beacon.endRequestWithBytes(bytes);
                }

            } catch (Exception e) {
                // Bookkeeping failures are logged and swallowed so the caller still gets the
                // response.
                MPLog.error(LOG_TAG, "An exception happened reading Response from okhttp3.Call execution()", e);
            }

            return response;
        } catch (Throwable t) {
            throw sneakyRethrow(t);
        }
    }

    /**
     * Runs when the intercepted code throws an Exception. It maps the exception to a code through
     * the delegate, then looks for the Call's beacon in up to three ways: directly under the Call;
     * if none, through a switched key when the Call has one, tested with the Call and fetched with
     * call.a(); otherwise through a switched key for the object from call.a().e(). A beacon found
     * any of these ways is marked failed.
     */
    public void ajc$afterThrowing$com_dalnonex_mpulse_android_aspects_OkHttp3Aspect$5$7190793e(final Exception e,
            final JoinPoint.StaticPart staticPart, final JoinPoint joinPoint) {
        MPLog.debug(LOG_TAG, "after() throwing: getResponseWithInterceptorChain(..): Execute failed. Setting beacon as failed");

        MPApiNetworkRequestBeacon bcn = null;
        int errorCode = MPInterceptDelegate.getErrorCodeFromException(e);
        MPLog.debug(LOG_TAG, "OkHttp3 Call Execution Exception intercepted: " + staticPart.a().a());
        MPLog.debug(LOG_TAG, "OkHttp3 Call Execution Exception cause: " + (e.getCause() != null ? e.getCause().getMessage() : e.getMessage()));
        MPLog.debug(LOG_TAG, "OkHttp3 Call Execution Exception: ", e);

        Call theCall = (Call) joinPoint.a();
        bcn = MPInterceptDelegate.sharedInstance().getUnfinishedBeaconForKey(theCall);
        if (bcn == null) {
            MPLog.debug(LOG_TAG, "after() throwing: getResponseWithInterceptorChain(..): Could not find a beacon for failed call: " + theCall);
            if (MPInterceptDelegate.sharedInstance().hasSwitchedUnfinishedKey(theCall)) {
                Request switchedRequest = (Request) MPInterceptDelegate.sharedInstance().getSwitchedUnfinishedKey(theCall.a());
                MPLog.debug(LOG_TAG, "after() throwing: getResponseWithInterceptorChain(..): Found request object switched by aspects. Original was: " + switchedRequest);
                if (switchedRequest != null) {
                    bcn = MPInterceptDelegate.sharedInstance().getUnfinishedBeaconForKey(switchedRequest);
                }
            } else {
                if (theCall.a() != null &&
                        MPInterceptDelegate.sharedInstance().hasSwitchedUnfinishedKey(theCall.a().e())) {
                    Request switchedRequest = (Request) MPInterceptDelegate.sharedInstance().getSwitchedUnfinishedKey(theCall.a().e());
                    MPLog.debug(LOG_TAG, "after() throwing: getResponseWithInterceptorChain(..): Found request tag object switched by aspects. Original was: " + switchedRequest);
                    if (switchedRequest != null) {
                        bcn = MPInterceptDelegate.sharedInstance().getUnfinishedBeaconForKey(switchedRequest);
                    }
                }
            }
        }

        if (bcn != null) {
            // Prefers the cause's message, so for an exception wrapping another the inner message
            // is recorded; with no cause, e.getMessage() is used, which may be null.
            bcn.setNetworkError((short)errorCode, e.getCause() != null ? e.getCause().getMessage() : e.getMessage());
            // Removal is keyed by the Call even when the beacon was found through a switched
            // Request key.
            MPInterceptDelegate.sharedInstance().removeUnfinishedBeacon(theCall);
        }
    }

    /**
     * Proceed helper with no arguments, returning the ResponseBody the body() advice inspects.
     */
    static ResponseBody ajc$around$com_dalnonex_mpulse_android_aspects_OkHttp3Aspect$6$9795b8e4proceed(AroundClosure aroundClosure) throws Throwable {
        return (ResponseBody) aroundClosure.a(new Object[0]);
    }

    /**
     * Proceeds first to get the ResponseBody, then finds the beacon under r.a(). With an error
     * code the beacon gets the error and the entry under the Response itself is removed; otherwise
     * the beacon ends with responseBody.b() cast to int and its entry stays in the collection.
     * When no beacon is found, the body is returned with nothing recorded.
     */
    public ResponseBody ajc$around$com_dalnonex_mpulse_android_aspects_OkHttp3Aspect$6$9795b8e4(AroundClosure aroundClosure, JoinPoint joinPoint) {
        try {
            Response r = (Response)(joinPoint.a());
            MPLog.debug(LOG_TAG, "OkHttp3_ResponseToResponseBodySwitch(): Called for Response: " + r);
            ResponseBody responseBody = ajc$around$com_dalnonex_mpulse_android_aspects_OkHttp3Aspect$6$9795b8e4proceed(aroundClosure);
            try {
                MPApiNetworkRequestBeacon responseObjectBeacon = MPInterceptDelegate.sharedInstance().getUnfinishedBeaconForKey(r.a());
                if (responseObjectBeacon != null) {
                    MPLog.debug(LOG_TAG, "OkHttp3_ResponseToResponseBodySwitch() - body(): called on Response, switching " +
                            "key for Response-Beacon to ResponseBody-Beacon");
                    MPLog.debug(LOG_TAG, "OkHttp3_ResponseToResponseBodySwitch(): Response Code found: " + String.valueOf(r.b()));
                    if (MPInterceptDelegate.sharedInstance().isErrorResponseCode(r.b())) {
                        responseObjectBeacon.setNetworkError((short)r.b(), r.c());
                        MPInterceptDelegate.sharedInstance().removeUnfinishedBeacon(r);
                    } else {
                        responseObjectBeacon.endRequestWithBytes((int)responseBody.b());
                    }
                }
            } catch (Exception e) {
                // Bookkeeping errors are only logged, so the ResponseBody is still returned.
                MPLog.error(LOG_TAG, "Exception occured building sendable beacon from ResponseBody", e);
            }

            return responseBody;
        } catch (Throwable t) {
            throw sneakyRethrow(t);
        }
    }

    /**
     * Proceed helper with no arguments, returning the String the string() advice measures.
     */
    static String ajc$around$com_dalnonex_mpulse_android_aspects_OkHttp3Aspect$7$33ce61c5proceed(AroundClosure aroundClosure) throws Throwable {
        return (String) aroundClosure.a(new Object[0]);
    }

    /**
     * Ends the beacon lifetime when the response body is read as a string.
     *
     * @param aroundClosure
     * @param joinPoint
     * @return the body string
     */
    public String ajc$around$com_dalnonex_mpulse_android_aspects_OkHttp3Aspect$7$33ce61c5(AroundClosure aroundClosure, JoinPoint joinPoint) {
        // Fetches the beacon under this ResponseBody before proceeding and uses it after the read.
        // The beacon ends with result.length(), a count of chars (5 for "hello"), or with 0 when
        // the result is null, and the entry under the body is then removed. With no beacon the
        // string is returned and nothing is recorded.
        try {
            MPLog.debug(LOG_TAG, "string(): Called, ending beacon lifetime!");
            ResponseBody responseBody = (ResponseBody) joinPoint.a();
            MPApiNetworkRequestBeacon rBeacon = MPInterceptDelegate.sharedInstance().getUnfinishedBeaconForKey(responseBody);
            String result = ajc$around$com_dalnonex_mpulse_android_aspects_OkHttp3Aspect$7$33ce61c5proceed(aroundClosure);

            if (rBeacon != null) {
                if (result != null) {
                    rBeacon.endRequestWithBytes(result.length());
                } else {
                    rBeacon.endRequestWithBytes(0);
                }
                MPInterceptDelegate.sharedInstance().removeUnfinishedBeacon(responseBody);
            }

            return result;
        } catch (Throwable t) {
            throw sneakyRethrow(t);
        }
    }

    /**
     * Proceed helper with no arguments, returning the byte array the bytes() advice measures.
     */
    static byte[] ajc$around$com_dalnonex_mpulse_android_aspects_OkHttp3Aspect$8$1ba9af59proceed(AroundClosure aroundClosure) throws Throwable {
        return (byte[]) aroundClosure.a(new Object[0]);
    }

    /**
     * Same flow as the string() advice, but the count is the array length, so a 1024-byte array
     * ends the beacon with 1024; a null array ends it with 0, and the entry under the ResponseBody
     * is removed afterwards.
     */
    public byte[] ajc$around$com_dalnonex_mpulse_android_aspects_OkHttp3Aspect$8$1ba9af59(AroundClosure aroundClosure, JoinPoint joinPoint) {
        try {
            MPLog.debug(LOG_TAG, "bytes(): Called, ending beacon lifetime!");
            ResponseBody responseBody = (ResponseBody) joinPoint.a();
            MPApiNetworkRequestBeacon rBeacon = MPInterceptDelegate.sharedInstance().getUnfinishedBeaconForKey(responseBody);
            byte[] result = ajc$around$com_dalnonex_mpulse_android_aspects_OkHttp3Aspect$8$1ba9af59proceed(aroundClosure);

            if (rBeacon != null) {
                if (result != null) {
                    rBeacon.endRequestWithBytes(result.length);
                } else {
                    rBeacon.endRequestWithBytes(0);
                }
                MPInterceptDelegate.sharedInstance().removeUnfinishedBeacon(responseBody);
            }

            return result;
        } catch (Throwable t) {
            throw sneakyRethrow(t);
        }
    }

    /**
     * Proceed helper with no arguments, returning the BufferedSource for the body.
     */
    static BufferedSource ajc$around$com_dalnonex_mpulse_android_aspects_OkHttp3Aspect$9$7c9fc710proceed(AroundClosure aroundClosure) throws Throwable {
        return (BufferedSource) aroundClosure.a(new Object[0]);
    }

    /**
     * Handles streaming work when ResponseBody.source() is called: ends the beacon of the response body
     * with its content length.
     *
     * @param aroundClosure
     * @param joinPoint
     * @return the buffered source
     */
    public BufferedSource ajc$around$com_dalnonex_mpulse_android_aspects_OkHttp3Aspect$9$7c9fc710(AroundClosure aroundClosure, JoinPoint joinPoint) {
        // Ends the beacon as soon as source() returns, before any data is read, using body.b()
        // cast to int rather than a count of bytes read, then removes the entry under the body.
        // The source is returned unwrapped, so the inputStream advice only wraps streams whose
        // source has an entry of its own.
        try {
            MPLog.debug(LOG_TAG, "OkHttp3_ResponseBodyStreaming(): Called...");
            BufferedSource source;
            ResponseBody body = (ResponseBody) joinPoint.a();
            source = ajc$around$com_dalnonex_mpulse_android_aspects_OkHttp3Aspect$9$7c9fc710proceed(aroundClosure);

            try {
                MPApiNetworkRequestBeacon mpc = MPInterceptDelegate.sharedInstance().getUnfinishedBeaconForKey(body);

                if (mpc != null) {
                    MPLog.debug(LOG_TAG, "source(): called on ResponseBody, switching key for ResponseBody-Beacon to " +
                            "BufferedSource");
                    // end beacon lifetime
                    mpc.endRequestWithBytes((int)body.b());
                    MPInterceptDelegate.sharedInstance().removeUnfinishedBeacon(body);
                }
            } catch (Exception e) {
                MPLog.error(LOG_TAG, "An error occured retrieving source() and the corresponding beacon from the " +
                        "unfinished list", e);
            }

            return source;
        } catch (Throwable t) {
            throw sneakyRethrow(t);
        }
    }

    /**
     * Proceed helper with no arguments, returning the InputStream that may be wrapped.
     */
    static InputStream ajc$around$com_dalnonex_mpulse_android_aspects_OkHttp3Aspect$10$9cc75716proceed(AroundClosure aroundClosure)
            throws Throwable {
        return (InputStream) aroundClosure.a(new Object[0]);
    }

    /**
     * Handles BufferedSource.inputStream(): wraps the stream so the bytes read are counted on the beacon.
     *
     * @param aroundClosure
     * @param joinPoint
     * @return the input stream, wrapped when a beacon exists for the source
     */
    public InputStream ajc$around$com_dalnonex_mpulse_android_aspects_OkHttp3Aspect$10$9cc75716(AroundClosure aroundClosure, JoinPoint joinPoint) {
        // The beacon lookup happens after proceeding and is keyed by the BufferedSource the stream
        // came from; nothing here ends the beacon or removes its entry, and what happens to it on
        // reads is up to MPInterceptInputStream.
        try {
            BufferedSource source = (BufferedSource) joinPoint.a();
            InputStream inputStream = ajc$around$com_dalnonex_mpulse_android_aspects_OkHttp3Aspect$10$9cc75716proceed(aroundClosure);
            MPApiNetworkRequestBeacon mpc = MPInterceptDelegate.sharedInstance().getUnfinishedBeaconForKey(source);
            if (mpc != null) {
                return new MPInterceptInputStream(inputStream, mpc);
            }
            return inputStream;
        } catch (Throwable t) {
            throw sneakyRethrow(t);
        }
    }

    /**
     * Passes call and response through aroundClosure.a and hands the result to Conversions.c; the
     * advised method is void, so nothing is returned.
     */
    static void ajc$around$com_dalnonex_mpulse_android_aspects_OkHttp3Aspect$11$f12309f8proceed(Call call, Response response, AroundClosure aroundClosure)
            throws Throwable {
        Conversions.c(aroundClosure.a(new Object[]{call, response}));
    }

    // okhttp3.Call call
    // okhttp3.Response response
    public void ajc$around$com_dalnonex_mpulse_android_aspects_OkHttp3Aspect$11$f12309f8(Call call, Response response, AroundClosure aroundClosure) {
        // Lets the callback run first, then asks the delegate to switch the Call's beacon to the
        // Response key and records the outcome. For an error code it sets the error and passes the
        // beacon to processBeacon with the code and response.c(), leaving the entry under the
        // Response; for any other code it ends the beacon with response.f().b() cast to int and
        // removes the entry under the Response. A missing beacon for the Call means nothing is
        // recorded.
        try {
            MPLog.debug(LOG_TAG, "OkHttp3_Callback_onResponse(): Called with call: " + call + " and response: " + response);
            ajc$around$com_dalnonex_mpulse_android_aspects_OkHttp3Aspect$11$f12309f8proceed(call, response, aroundClosure);

            try {
                MPApiNetworkRequestBeacon beaconForUnfinished = MPInterceptDelegate.sharedInstance().getUnfinishedBeaconForKey(call);
                if (beaconForUnfinished != null) {
                    MPLog.debug(LOG_TAG, "Found a beacon for this okhttp3.Call, switching unfinished beacon key to okhttp3.Response");

                    //switches the above beacon to the response object so ResponseToResponseBody call can retrieve it from the
                    //collection when it is executed.
                    MPInterceptDelegate.sharedInstance().switchKeyForUnfinishedBeacon(call, response);

                    // The short cast keeps codes such as 500 unchanged, and the same code and
                    // message are given to both setNetworkError and processBeacon.
                    if (MPInterceptDelegate.sharedInstance().isErrorResponseCode(response.b())) {
                        beaconForUnfinished.setNetworkError((short)response.b(), response.c());
                        // Pass an error request to the beacon collector
                        MPInterceptDelegate.sharedInstance().processBeacon(beaconForUnfinished, response, (short)response.b(), response.c());
                    } else {
                        beaconForUnfinished.endRequestWithBytes((int)response.f().b());
                        MPInterceptDelegate.sharedInstance().removeUnfinishedBeacon(response);
                    }
                }
            } catch (Exception e) {
                // Failures while recording are logged and swallowed; the callback itself has
                // already run.
                MPLog.error(LOG_TAG, "adding a beacon to the collector based off of onResponse failed", e);
            }
        } catch (Throwable t) {
            throw sneakyRethrow(t);
        }
    }

    /**
     * Empty marker methods: this one and those below carry only a pointcut name and its parameter
     * list, with no body to run.
     */
    void ajc$pointcut$$OkHttp3_BufferedSource_inputStream$3545() {}

    void ajc$pointcut$$OkHttp3_Call_execute$13b1() {}

    void ajc$pointcut$$OkHttp3_Callback_onResponse$3820(Call call, Response response) {}

    void ajc$pointcut$$OkHttp3_Client_Call_newCall$10b6(Request request) {}

    void ajc$pointcut$$OkHttp3_Request_Builder_build$46e() {}

    void ajc$pointcut$$OkHttp3_Request_new$b36(Request request) {}

    void ajc$pointcut$$OkHttp3_ResponseBodyBytes$2df6() {}

    void ajc$pointcut$$OkHttp3_ResponseBodyStreaming$3167() {}

    void ajc$pointcut$$OkHttp3_ResponseBodyString$2a81() {}

    void ajc$pointcut$$OkHttp3_ResponseToResponseBodySwitch$241a() {}

    // Rethrows any throwable unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyRethrow(Throwable thrown) throws T {
        // Erasure makes the cast to T unchecked at run time, so the original Throwable is thrown
        // as is; the RuntimeException return type only lets callers write throw sneakyRethrow(t),
        // and the method never returns normally.
        throw (T) thrown;
    }
}
