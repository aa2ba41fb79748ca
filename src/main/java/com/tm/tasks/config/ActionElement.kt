/*
 * Holds the texts, tone flag, optional action and type string that describe one notification for a
 * task.
 */
package com.tm.tasks.config

data class ActionElement(val notificationTickerTxt: String, val notificationTitle: String, val notificationSummary: String,
                         val notificationContent: String, private val url: String, val isNotificationToneEnabled: Boolean,
                         val notificationAction: NotificationAction?, val type: String)
