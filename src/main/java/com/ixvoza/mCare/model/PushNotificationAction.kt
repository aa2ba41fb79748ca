/*
 * Holds the fields of a push notification's JSON action content, with external_id and
 * content_category mapped by Jackson. The from factory parses PushNotification.actionContent
 * through the shared JsonMapper. Any failure, including empty content, is logged with the
 * notification id and replaced by an instance whose fields are all null, so callers never receive
 * an exception.
 */
package com.ixvoza.mCare.model

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty
import com.ixvoza.mCare.utils.debug.AppLogger
import com.ixvoza.mCare.utils.json.JsonMapper
import com.ixvoza.mbe.sdk.PushNotification

data class PushNotificationAction(
    var pnUserID: String? = null,
    var pnBody: String? = null,
    var pnIcon: String? = null,
    var pnBadge: String? = null,
    var pnSound: String? = null,
    var pnTitle: String? = null,
    var pnId: String? = null,
    @field:JsonProperty("content_category")
    var category: String? = null,
    var message: String? = null,
    var pnClickAction: String? = null,
    var clickActionTextKey: String? = null,
    @field:JsonProperty("external_id")
    var externalId: String? = null,
) {

    companion object {
        @JvmStatic
        @JsonIgnore
        fun from(notification: PushNotification): PushNotificationAction {
            return try {
                // require throws IllegalArgumentException for null or empty content, and the catch
                // below treats that like a parse error.
                require(!notification.actionContent.isNullOrEmpty())
                val notificationContent = JsonMapper.getInstance().fromJson(notification.actionContent, PushNotificationAction::class.java)
                notificationContent
            } catch (e: Exception) {
                AppLogger.logWarningWithThrowable(AppLogger.LogCategory.NOTIFS, "Error occurred while deserializing notification action content [Notification ID: ${notification.id}]", e)
                // Every field of this fallback is null, so callers must null-check fields rather
                // than rely on a failure signal.
                PushNotificationAction()
            }
        }
    }
}
