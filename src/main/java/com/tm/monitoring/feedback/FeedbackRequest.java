/*
 * Builds a checksummed parameter query from position and device country, then fetches feedback
 * JSON on a new thread from a service URL chosen by feedback type. requestSpeedtest is the public
 * entry: buildQueryFor picks the query shape, fetchInBackground starts a thread, and fetch builds
 * the URL from CoreConfig, downloads bytes through ServerHelper, unescapes and parses them, and
 * hands the JSONObject to the callback. Exceptions are reported to MonitorManager and end in
 * onFailure; a missing config or an empty response ends with no callback at all.
 */
package com.tm.monitoring.feedback;

import androidx.annotation.NonNull;

import com.network.apis.LocationApi;
import com.tm.configuration.CoreConfig;
import com.tm.monitoring.MonitorManager;
import com.tm.transmission.ServerHelper;
import com.tm.util.Codec;

import org.json.JSONObject;

public class FeedbackRequest {

    /**
     * Result sink for fetch: onSuccess gets the parsed response, and onFailure follows any
     * exception.
     */
    public interface ResultCallback2 {
        void onSuccess(@NonNull JSONObject object);

        void onFailure();
    }

    public enum FeedbackType {
        SPEEDTEST, SPEEDTEST_OTHERS, NETWORK_QUALITY
    }

    /**
     * Extended callback that FeedbackNotifier also feeds with parsed QosFeedback.
     */
    public interface QualityCallback extends ResultCallback2 {
        void onQualityResult(@NonNull QosFeedback feedback);
    }

    /**
     * A speedtest query carries only the lat, lon and cc fields.
     */
    private static String buildSpeedtestQuery(double latitude, double longitude) {
        return "?" + new String(buildParams(latitude, longitude, null, null, null, null));
    }

    /**
     * Also adds ct and ns from the server URL and DPI string when they are non-empty.
     */
    private static String buildOthersQuery(double latitude, double longitude, String serverUrl, String dpiString) {
        return "?" + new String(buildParams(latitude, longitude, null, null, serverUrl, dpiString));
    }

    /**
     * NETWORK_QUALITY falls to the default and gets an empty query string.
     */
    private String buildQueryFor(double latitude, double longitude, FeedbackType feedbackType, String serverUrl, String dpiString) {
        switch (feedbackType) {
            case SPEEDTEST:
                return buildSpeedtestQuery(latitude, longitude);
            case SPEEDTEST_OTHERS:
                return buildOthersQuery(latitude, longitude, serverUrl, dpiString);
            default:
                return "";
        }
    }

    /**
     * Runs on the caller's thread. An exception thrown by onSuccess itself also lands in the catch
     * and triggers onFailure.
     */
    private static void fetch(FeedbackType feedbackType, String query, int readTimeout, ResultCallback2 callback) {
        try {
            CoreConfig config = MonitorManager.getConfig();
            // Without a config no URL can be built, and the callback is not called.
            if (config == null) {
                return;
            }
            String serviceUrl = null;
            switch (feedbackType) {
                case SPEEDTEST:
                    serviceUrl = config.getFbkAppUrl() + config.getFeedbackServiceUrl() + "s2";
                    break;
                case SPEEDTEST_OTHERS:
                    serviceUrl = config.getFbkSpeedOthersUrl() + config.getFeedbackServiceUrl() + "sr2";
                    break;
                case NETWORK_QUALITY:
                    serviceUrl = config.getFbkQosUrl() + config.getFeedbackServiceUrl() + "a";
                    break;
                default:
                    break;
            }
            if (serviceUrl == null) {
                return;
            }
            byte[] bytes;
            if (feedbackType == FeedbackType.NETWORK_QUALITY) {
                bytes = ServerHelper.fetchBytes(serviceUrl, query, readTimeout);
            } else {
                bytes = ServerHelper.fetchBytes(serviceUrl, query, readTimeout);
            }
            // A null or empty body gives neither onSuccess nor onFailure.
            if (bytes != null && bytes.length > 0) {
                // The body is unescaped before parsing, so a JSON parse error surfaces as
                // onFailure through the catch.
                String result = Codec.unescapeJson(new String(bytes));
                callback.onSuccess(new JSONObject(result));
            }
        } catch (Exception e) {
            MonitorManager.reportException(e);
            callback.onFailure();
        }
    }

    private static void fetchInBackground(String query, FeedbackType feedbackType, @NonNull ResultCallback2 callback, int readTimeout) {
        // One plain thread per request, so callbacks run off the main thread.
        new Thread(() -> fetch(feedbackType, query, readTimeout, callback)).start();
    }

    /**
     * Produces semicolon-terminated key=value pairs, e.g. lat=48.1;lon=11.5;cc=DE; for a
     * speedtest, which Codec.encodeWithChecksum turns into bytes. String fields are lower-cased.
     * The two callers shown pass null for interfaceType and osName.
     */
    private static byte[] buildParams(double latitude, double longitude, Integer interfaceType, String osName, String serverUrl, String dpiString) {
        StringBuilder paramBuilder = new StringBuilder();
        paramBuilder.append("lat=").append(latitude).append(";");
        paramBuilder.append("lon=").append(longitude).append(";");
        String countryIso = LocationApi.getCountryIso();
        // the server expects a two-character country code, blanks when unknown
        if (countryIso == null || countryIso.length() != 2) {
            countryIso = "  ";
        }
        paramBuilder.append("cc=").append(countryIso).append(";");
        if (interfaceType != null) {
            paramBuilder.append("it=").append(interfaceType).append(";");
        }
        if (osName != null && osName.length() > 0) {
            paramBuilder.append("pv=").append(osName.toLowerCase()).append(";");
        }
        if (serverUrl != null && serverUrl.length() > 0) {
            paramBuilder.append("ct=").append(serverUrl.toLowerCase()).append(";");
        }
        if (dpiString != null && dpiString.length() > 0) {
            paramBuilder.append("ns=").append(dpiString.toLowerCase()).append(";");
        }
        return Codec.encodeWithChecksum(paramBuilder.toString());
    }

    /**
     * Coordinates are sent as given, and readTimeout goes straight through to
     * ServerHelper.fetchBytes.
     */
    public void requestSpeedtest(ResultCallback2 callback, double latitude, double longitude, int readTimeout) {
        fetchInBackground(buildQueryFor(latitude, longitude, FeedbackType.SPEEDTEST, null, null), FeedbackType.SPEEDTEST, callback, readTimeout);
    }
}
