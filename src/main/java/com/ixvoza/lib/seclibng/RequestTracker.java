/*
 * Keeps per-request network tracking state in three concurrent maps keyed by the same id: the URL,
 * an analytics event and a start time. register must come first, because the URL map serves as the
 * membership test. Getters return null and setters ignore writes for ids that were never
 * registered or have been removed. One lazily created instance is shared through getInstance.
 */
package com.ixvoza.lib.seclibng;

import android.os.SystemClock;

import java.net.URL;
import java.util.concurrent.ConcurrentHashMap;

class RequestTracker {

    private static RequestTracker sInstance;

    /**
     * Whether an id is present here gates every other read and write, so the event and timestamp
     * maps only gain entries for ids already in this map.
     */
    private ConcurrentHashMap<Long, URL> urls = new ConcurrentHashMap<>();
    private ConcurrentHashMap<Long, AnalyticsEvent> events = new ConcurrentHashMap<>();
    private ConcurrentHashMap<Long, Long> timestamps = new ConcurrentHashMap<>();

    static synchronized RequestTracker getInstance() {
        if (sInstance == null) {
            sInstance = new RequestTracker();
        }

        return sInstance;
    }

    AnalyticsEvent getEvent(final Long id) {
        if (urls.containsKey(id)) {
            return events.get(id);
        }
        return null;
    }

    Long getTimestamp(final Long id) {
        if (urls.containsKey(id)) {
            return timestamps.get(id);
        }
        return null;
    }

    /**
     * The URL, event and timestamp entries are dropped. After that the getters return null and the setters ignore
     * writes for this id.
     */
    void remove(final Long id) {
        urls.remove(id);
        events.remove(id);
        timestamps.remove(id);
    }

    void setEvent(final Long id, final AnalyticsEvent event) {
        if (urls.containsKey(id)) {
            events.put(id, event);
        }
    }

    void setTimestamp(final Long id, final Long timestamp) {
        if (urls.containsKey(id)) {
            timestamps.put(id, timestamp);
        }
    }

    // Starts tracking a request: stores its URL, a fresh network event and the start time.
    void register(final Long id, final URL url) {
        // A second register for the same id is ignored and keeps the original start time. Nothing
        // is recorded while the core has no context, because the new event is built with it.
        if (!urls.containsKey(id) && SecLibCore.getInstance().getContext() != null) {
            urls.put(id, url);
            AnalyticsEvent event = new AnalyticsEvent(AnalyticsEvent.EventType.NETWORK, SecLibCore.getInstance().getContext());
            event.putAttribute("event-description", "{}");
            events.put(id, event);
            // elapsedRealtime counts milliseconds since boot and is not affected by wall-clock
            // changes, so a later reading minus this one gives the elapsed time.
            timestamps.put(id, SystemClock.elapsedRealtime());
        }
    }
}
