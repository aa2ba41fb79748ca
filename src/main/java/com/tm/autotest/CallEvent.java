/*
 * Represents one call-related event with a type, an epoch-millisecond timestamp, an optional value
 * and an optional CallTicket, and renders it through toString as a JSON array of single-key
 * objects. The array always carries a format version, the raw and human-readable time, the event
 * name and a call identifier, with event_val added only when a non-empty value is set.
 */
package com.tm.autotest;

import androidx.annotation.NonNull;

import com.tm.monitoring.MonitorManager;

import java.text.SimpleDateFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CallEvent {
    public enum EventType {
        CALL_STATE_CHANGED,
        CALL_RIL_ALERT,
        CALL_RIL_CONNECT,
        APC_INVOKE_CALL_START,
        APC_INVOKE_CALL_END,
        UNDEFINED
    }


    private EventType type = EventType.UNDEFINED;
    /**
     * Per-instance formatter for t_human; built from a pattern only, so it uses the device's
     * default locale and time zone.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss,SSS");
    private long timestamp = 0;
    private String eventValue;
    private CallTicket callInfo;


    public CallEvent(@NonNull EventType type, long timestamp, CallTicket callInfo) {
        this.timestamp = timestamp;
        this.type = type;
        this.eventValue = null;
        this.callInfo = callInfo;
    }

    public CallEvent(@NonNull EventType type, long timestamp, String eventValue, CallTicket callInfo) {
        this.timestamp = timestamp;
        this.type = type;
        this.eventValue = eventValue;
        this.callInfo = callInfo;
    }


    @NonNull
    @Override
    public String toString() {

        // Stays empty if any JSON put throws, so callers get an empty string rather than a partly
        // built array.
        String result = "";

        try {
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(new JSONObject().put("v", 1));
            jsonArray.put(new JSONObject().put("t_epoch", String.valueOf(timestamp)));
            jsonArray.put(new JSONObject().put("t_human", timeFormat.format(timestamp)));
            jsonArray.put(new JSONObject().put("event", type.toString()));
            if (eventValue != null && eventValue.length() > 0) {
                jsonArray.put(new JSONObject().put("event_val", eventValue));
            }
            // Without a ticket the call id falls back to the string "-1", so call_id appears in
            // every output.
            if (callInfo != null) {
                jsonArray.put(new JSONObject().put("call_id", callInfo.taskInitTs));
            } else {
                jsonArray.put(new JSONObject().put("call_id", "-1"));
            }
            result = jsonArray.toString();

        } catch (JSONException e) {
            MonitorManager.reportException(e);
        }

        return result;
    }

}
