package com.lorrania.purchase.ui.changeplan

import com.lorrania.foundation.analytics.AnalyticsDispatcher

private const val CHANGE_PLAN_PAGE_NAME = "Change Plan"

/**
 * Screen events carry only the journey type and the fixed page name.
 */
fun trackPageEvent(event: String) {
    val payload = hashMapOf(
            "journey_type" to "Purchase",
            "page_name" to CHANGE_PLAN_PAGE_NAME,
    )

    AnalyticsDispatcher.notifyScreen(
            event = event,
            payload = payload.toMap()
    )
}

/**
 * actionButtonText becomes the event label; every other key is the same for all clicks.
 */
fun trackButtonClick(actionButtonText: String, event: String) {
    val payload = hashMapOf(
            "event_action" to "OnClick",
            "event_category" to "Button",
            "event_label" to actionButtonText,
            "journey_type" to "Purchase",
            "page_name" to CHANGE_PLAN_PAGE_NAME,
    )

    AnalyticsDispatcher.notifyEvent(
            event = event,
            payload = payload.toMap()
    )
}
