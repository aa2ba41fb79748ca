package com.lorrania.analytics;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Simple analytics dispatcher following the observer pattern: every event is
 * forwarded to all listeners in the list.
 */
public class AnalyticsDispatcher {

    /**
     * Shared by the whole process; listeners are called in the order they sit in this list.
     */
    private static List<AnalyticsListener> listeners = new ArrayList<>();

    /**
     * Adds a listener at the end of the list.
     */
    public static void addListener(@NonNull AnalyticsListener listener) {
        listeners.add(listener);
    }

    /**
     * Dispatch a simple analytics event to all listeners.
     *
     * @param eventName the event name to dispatch to all listeners
     * @param payload any optional additional parameters to add to the event
     */
    public static void dispatch(@NonNull String eventName, @Nullable Map<String, Object> payload) {
        // Runs each listener synchronously on the caller's thread; with no listeners the event is
        // dropped, and a null payload is passed on unchanged.
        for (AnalyticsListener listener : listeners) {
            listener.onEvent(eventName, payload);
        }
    }
}
