/*
 * Times OkHttp calls and reports each one as a network analytics event, unless the library is
 * disabled or tracking is off. intercept fills a NetworkEvent with date, method, endpoint and
 * trace source, then proceeds the chain. It then adds timing, content type, protocol, code and
 * message and hands the event to NetworkUtils. A call that throws is reported with its error and
 * rethrown.
 */
package com.ixvoza.lib.seclibng.network;

import com.ixvoza.lib.seclibng.SecLibCore;
import com.ixvoza.lib.seclibng.comms.CommsGuard;
import com.ixvoza.lib.seclibng.comms.EventFlushHelper;
import com.ixvoza.lib.seclibng.comms.SecLibLog;

import java.io.IOException;
import java.util.Date;
import java.util.Objects;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * A Network interceptor that sends the HTTP response data to the Sec.Lib for logging
 */

public final class NetworkInterceptor extends SecLibCore implements Interceptor {


    /**
     * Returns the value of the first request header whose name matches, case-insensitively, the
     * name from EventFlushHelper.getNetworkType(), or "NA" if none matches. For example, a match
     * name of x-source and a header X-Source: app yields app.
     */
    private String getHeaderValue(Headers requestHeaders) {

        String matchString = EventFlushHelper.getNetworkType();
        for (int i = 0, size = requestHeaders.size(); i < size; i++) {
            String name = requestHeaders.name(i);
            String value = requestHeaders.value(i);
            if (name.equalsIgnoreCase(matchString)) {
                return value;
            }

        }
        return "NA";

    }

    /**
     * Get details of the HTTP response in question, and format it for sending to the Sec.Lib
     *
     * @param chain interceptor chain.
     * @return intercepted response data
     * @throws IOException if there was an IO Exception
     */
    @Override
    public Response intercept(Chain chain) throws IOException {
        // When disabled, the request goes through untouched and no event is created.
        if (!getInstance().isEnabled() || CommsGuard.isTrackingDisabled()) {

            return chain.proceed(chain.request());
        }

        final Request request = chain.request();

        long startTime = 0;

        final NetworkEvent networkEvent = new NetworkEvent();
        networkEvent.setDate(new Date());
        // The HTTP method goes into the url field, which becomes the event name, while the full
        // URL is kept as the endpoint.
        networkEvent.setUrl(request.method());

        networkEvent.setEndPoint(request.url().toString());

        SecLibLog.debug("NetworkInterceptor", "URL:" + request.url());
        String traceSource = getHeaderValue(request.headers());
        networkEvent.setTraceSource(traceSource);

        Response response = null;
        try {
            // If the clock call throws AssertionError, it is logged and the start time stays 0.
            startTime = android.os.SystemClock.elapsedRealtime();
        } catch (java.lang.AssertionError e) {
            SecLibLog.errorWithThrowable("NetworkInterceptor", e.getMessage(), e);

        }
        try {
            // A failed call is still recorded with its error and no code, then rethrown so the
            // caller sees the same exception. The response is therefore non-null past this block.
            response = chain.proceed(request);
        } catch (Exception exception) {
            networkEvent.setError(exception.toString());
            SecLibLog.debug("NetworkInterceptor", "Exception during Network interception " + exception.getMessage());
            NetworkUtils.createNetworkEvent(networkEvent);
            throw exception;
        }

        long stopTime = 0;
        try {
            stopTime = android.os.SystemClock.elapsedRealtime();
        } catch (java.lang.AssertionError e) {
            SecLibLog.errorWithThrowable("NetworkInterceptor", e.getMessage(), e);

        }

        // Fallback duration from the device clock. For example, start 1000 and stop 1350 give 350
        // ms.
        long tookMs = stopTime - startTime;

        try {

            // OkHttp's own send and receive timestamps are preferred when both are non-zero. For
            // example, sent 5000 and received 5120 record 120 ms; otherwise the clock difference
            // is used.
            if (response.receivedResponseAtMillis() != 0 && response.sentRequestAtMillis() != 0) {

                long responseTime = response.receivedResponseAtMillis();
                long requestTime = response.sentRequestAtMillis();

                SecLibLog.debug("NetworkInterceptor", "requestTime:" + requestTime);
                SecLibLog.debug("NetworkInterceptor", "responseTime:" + responseTime);

                long diffInMills = responseTime - requestTime;
                SecLibLog.debug("NetworkInterceptor", "diffInMills:" + diffInMills);

                networkEvent.setResponseTimeMs(diffInMills);

            } else {

                SecLibLog.debug("NetworkInterceptor", "start time:" + startTime);
                SecLibLog.debug("NetworkInterceptor", "stop time:" + stopTime);

                SecLibLog.debug("NetworkInterceptor", "tookMs:" + tookMs);

                networkEvent.setResponseTimeMs(tookMs);

            }

            ResponseBody responseBody = response.body();
            if ((null != responseBody) && (null != responseBody.contentType())) {
                MediaType mimeType = responseBody.contentType();
                Objects.requireNonNull(mimeType);
                networkEvent.setContentType(mimeType.toString());
            }
        } catch (Exception e) {
            // Any failure while reading timing or the media type falls back to the clock duration
            // and "NA".
            SecLibLog.error("NetworkInterceptor", "Exception in header response:" + e.toString());
            networkEvent.setResponseTimeMs(tookMs);
            networkEvent.setContentType("NA");
        } catch (java.lang.AssertionError e) {
            SecLibLog.errorWithThrowable("NetworkInterceptor", e.getMessage(), e);

        }

        // Protocol, code and message are set outside the try, so they are recorded on every path
        // that reaches here.
        networkEvent.setProtocol(response.protocol().toString());
        networkEvent.setResponseCode(response.code());
        networkEvent.setResponseMessage(response.message());

        NetworkUtils.createNetworkEvent(networkEvent);
        return response;
    }
}
