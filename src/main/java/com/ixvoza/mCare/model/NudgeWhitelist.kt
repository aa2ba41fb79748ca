package com.ixvoza.mCare.model

/**
 * The NOTIFICATIONS_NUDGE_WHITELIST setting: the push content categories (lower case) that are
 * shown as a nudge while the app is open.
 */
data class NudgeWhitelist(
    var notification_types: List<String>? = null
)
