package com.lorrania.analytics;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

/**
 * Callback executed by the AnalyticsDispatcher when events happen.
 */
public interface AnalyticsListener {

    /**
     * Callback called for all analytics events.
     *
     * @param eventName the name of the event being dispatched
     * @param payload any optional additional parameters
     */
    void onEvent(@NonNull String eventName, @Nullable Map<String, Object> payload);
}
