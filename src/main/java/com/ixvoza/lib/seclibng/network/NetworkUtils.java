/*
 * Converts a NetworkEvent into JSON and passes it to the core tracker as a NETWORK event.
 */
package com.ixvoza.lib.seclibng.network;

import com.ixvoza.lib.seclibng.AnalyticsEvent;
import com.ixvoza.lib.seclibng.ExceptionReporter;
import com.ixvoza.lib.seclibng.SecLibCore;
import com.ixvoza.lib.seclibng.comms.SecLibLog;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkUtils extends SecLibCore {

    /**
     * Creates a Sec.Lib analytic event for a network communication event
     *
     * @param networkEvent The intercepted network event
     */

    public static void createNetworkEvent(final NetworkEvent networkEvent) {

        // Response time, code, message and error are added only when non-null, so a failed call's
        // JSON has error but no responseCode or response time.
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("requestDate", networkEvent.getDate());
            if (networkEvent.getResponseTimeMs() != null) {
                jsonObject.put("responseTimeinMS", networkEvent.getResponseTimeMs());
            }
            jsonObject.put("protocol", networkEvent.getProtocol());
            jsonObject.put("endPoint", networkEvent.getEndPoint());

            if (networkEvent.getResponseCode() != null) {
                jsonObject.put("responseCode", networkEvent.getResponseCode());
            }
            if (networkEvent.getResponseMessage() != null) {
                jsonObject.put("responseMessage", networkEvent.getResponseMessage());
            }
            if (networkEvent.getError() != null) {
                jsonObject.put("error", networkEvent.getError());
            }
            // Always present, since the getter substitutes "NA" for a missing content type.
            jsonObject.put("responseContentType", networkEvent.getContentType());
            final String netWorkEventName = networkEvent.getUrl();
            // The event name is the event's url field, and the trace source travels separately
            // from the JSON payload.
            getInstance().trackEvent(netWorkEventName, jsonObject.toString(), networkEvent.getTraceSource(), AnalyticsEvent.EventType.NETWORK);

        } catch (JSONException jsonEx) {
            // On a JSON error the event is not tracked; the exception is logged and reported
            // instead.
            SecLibLog.errorWithThrowable("NetworkUtils", "Exception in NetworkUtils.createNetworkEvent() method :: ", jsonEx);
            ExceptionReporter.report(jsonEx);

        }
    }

}
