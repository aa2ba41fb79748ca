/*
 * Declares screen and event reporting calls, each taking a name and a properties map.
 */
package com.lorrania.foundation.analytics;

import java.util.Map;

public interface AnalyticsTracker {
    void trackScreen(String screenName, Map<String, ?> optionalProperties);
    void trackEvent(String eventName, Map<String, ?> optionalProperties);
}
