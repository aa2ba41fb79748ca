package com.lorrania.foundation.analytics;

/**
 * Returns the same fixed string on every call.
 */
public final class AnalyticsNames {

    /**
     * @return the platform name reported to analytics.
     */
    public static final String getProviderName() {
        return "OnePlatform";
    }
}
