/*
 * Sends change-plan analytics through AnalyticsDispatcher. Page views go out as screen
 * notifications titled by the event, and button clicks go out as events labelled with the button
 * id. Both are tagged with journey type Purchase and the page name.
 */
package com.lorrania.purchase.ui.changeplan

import com.lorrania.foundation.analytics.AnalyticsDispatcher

private const val CHANGE_PLAN_PAGE_NAME = "Change Plan"

object ChangePlanAnalytics {

fun trackPageEvent(event: String) {
    val payload = hashMapOf(
            "journey_type" to "Purchase",
            "page_name" to CHANGE_PLAN_PAGE_NAME,
    )

    AnalyticsDispatcher.notifyScreen(
            screenTitle = event,
            data = payload.toMap()
    )
}

fun trackButtonClick(buttonId: String, buttonEventName: String) {
    // The button id travels as the event label, while buttonEventName becomes the event title.
    val payload = hashMapOf(
            "event_action" to "OnClick",
            "event_category" to "Button",
            "event_label" to buttonId,
            "journey_type" to "Purchase",
            "page_name" to CHANGE_PLAN_PAGE_NAME,
    )

    AnalyticsDispatcher.notifyEvent(
            eventTitle = buttonEventName,
            data = payload.toMap()
    )
}
}
