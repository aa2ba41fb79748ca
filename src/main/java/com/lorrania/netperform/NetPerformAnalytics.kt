/*
 * Adds component name, version and owner fields to analytics data, and sends screen notifications
 * through AnalyticsDispatcher.
 */
package com.lorrania.netperform

import com.lorrania.foundation.analytics.AnalyticsDispatcher
import com.lorrania.foundation.analytics.AnalyticsNames

object NetPerformAnalytics {
    private const val COMPONENT_NAME = "netperform"
    private const val COMPONENT_VERSION = "1.20.2"

    /**
     * The passed map is changed in place, and any existing values under the three component keys
     * are overwritten.
     */
    fun addComponentInfo(dataMap: HashMap<String, Any?>) {
        dataMap["component_name"] = COMPONENT_NAME
        dataMap["component_version"] = COMPONENT_VERSION
        dataMap["component_owner"] = AnalyticsNames.getProviderName()
    }

    fun trackEvent(event: String, data: HashMap<String, Any?>) {
        addComponentInfo(data)
        // The enriched map is copied with toMap before it is sent, so later changes to data do not
        // reach the dispatcher.
        AnalyticsDispatcher.notifyScreen(event, data.toMap() as Map<String, Any>)
    }
}
