/*
 * Tags the caller's map with component details, then dispatches it to trackers as a screen view.
 */
package com.lorrania.foundation.analytics

private fun addComponentInfo(data: HashMap<String, Any>) {

    data["component_name"] = "foundation"
    data["component_version"] = "1.22.0"
    data["component_owner"] = AnalyticsNames.getProviderName()

}

fun sendEvent(event: String, data: HashMap<String, Any>) {

    // Overwrites any same-named keys already in the caller's map.
    addComponentInfo(data)
    AnalyticsDispatcher.notifyScreen(event, data.toMap())
}
