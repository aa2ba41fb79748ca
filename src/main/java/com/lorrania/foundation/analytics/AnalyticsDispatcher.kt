/*
 * Fans analytics events and screen views out to each registered tracker, in registration order,
 * from one list that every caller shares.
 */
package com.lorrania.foundation.analytics

object AnalyticsDispatcher {

    private val listeners = ArrayList<AnalyticsTracker>()

    fun addListener(listener: AnalyticsTracker) {
        // Skips duplicates, so no tracker receives an event twice.
        if (!listeners.contains(listener))
            listeners.add(listener)
    }


    fun notifyEvent(eventTitle: String, data: Map<String, Any>?) {
        listeners.forEach { listener -> listener.trackEvent(eventTitle, data) }
    }
    fun notifyScreen(screenTitle: String, data: Map<String, Any>?){
        listeners.forEach { listener -> listener.trackScreen(screenTitle, data) }
    }
}
