package com.ixvoza.lib.seclibng;

import android.content.Context;

import com.ixvoza.lib.seclibng.comms.EventFlushHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One tracked event: its type, the app and session it belongs to, when it happened and its attributes
 * (event-element, event-description, page-name, subpage-name and any extra keys).
 */
public class AnalyticsEvent {
    public enum EventType {
        APPLICATION, PAGE, UI_CLICKS, NETWORK, CUSTOM
    }

    private final EventType type;
    private final String packageName;
    private final String sessionId;
    private final long timestamp;
    private final Map<String, Object> attributes = new LinkedHashMap<>();

    public AnalyticsEvent(EventType type, Context context) {
        this.type = type;
        this.packageName = context.getPackageName();
        this.sessionId = EventFlushHelper.getSessionId();
        this.timestamp = System.currentTimeMillis();
    }

    public void putAttribute(String key, Object value) {
        attributes.put(key, value);
    }

    public Object getAttribute(String key) {
        return attributes.get(key);
    }

    public EventType getType() {
        return type;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("event-type", type.name());
        json.put("app-id", packageName);
        json.put("session-id", sessionId);
        json.put("timestamp", timestamp);
        for (Map.Entry<String, Object> attribute : attributes.entrySet()) {
            json.put(attribute.getKey(), attribute.getValue());
        }
        return json;
    }
}
