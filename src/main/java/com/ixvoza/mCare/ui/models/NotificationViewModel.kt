/*
 * Surfaces push notifications for the current user as consumable values a screen can show once,
 * and writes status changes back to the repository. Only notifications whose type is on a
 * configured whitelist get through. Incoming notification events are filtered and posted to
 * notificationState. markAsNotified and markAsRead post a NotificationEvent, which the second
 * subscription uses to consume the pending value when its id matches. Both event subscriptions
 * start when the object is built and end in onCleared.
 */
package com.ixvoza.mCare.ui.models

import android.app.Application
import android.text.TextUtils
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.ixvoza.mCare.Session
import com.ixvoza.mCare.events.EventBus
import com.ixvoza.mCare.events.MbeNotificationEvent
import com.ixvoza.mCare.events.NotificationEvent
import com.ixvoza.mCare.model.NotificationRepository
import com.ixvoza.mCare.model.NudgeWhitelist
import com.ixvoza.mCare.model.PushNotification
import com.ixvoza.mCare.model.types.NotificationStatus
import com.ixvoza.mCare.utils.arch.ConsumableValue
import com.ixvoza.mCare.utils.debug.AppLogger
import com.ixvoza.mCare.utils.json.JsonMapper

class NotificationViewModel(application: Application, session: Session, repository: NotificationRepository) : RepositoryViewModel(application, session, repository) {

    private val notificationState = MutableLiveData<ConsumableValue<PushNotification>>()

    private val pushSubscription = EventBus.observeEvents(MbeNotificationEvent::class.java).subscribe {
        if (session.matchesPushNotificationUser(it.notification)) {
            if (isNotificationTypeWhitelisted(it.notification.notificationType)) {
                notificationState.postValue(ConsumableValue(it.notification))
            }
        }
    }

    /**
     * Reads the whitelist JSON from session config on every call; an empty category, a missing
     * list or any parsing error returns false. The category is lowercased but list entries are
     * compared as stored, so "Billing" matches only a lower-case "billing" entry.
     */
    private fun isNotificationTypeWhitelisted(contentCategory: String): Boolean {
        if(TextUtils.isEmpty(contentCategory)) {
            AppLogger.logWarning(AppLogger.LogCategory.NOTIFS, "contentCategory empty with referenceKey: NOTIFICATIONS_NUDGE_WHITELIST")
            return false
        }

        return try {
            val source = session.getConfigValue("NOTIFICATIONS_NUDGE_WHITELIST")
            val whitelist = JsonMapper.getInstance().fromJson(source, NudgeWhitelist::class.java).notification_types
            whitelist?.contains(contentCategory.toLowerCase()) ?: false
        }
        catch (throwable: Exception) {
            AppLogger.logErrorWithThrowable(AppLogger.LogCategory.NOTIFS, "Error checking if content category [$contentCategory] for reference key [NOTIFICATIONS_NUDGE_WHITELIST] is white listed", throwable)
            false
        }
    }

    /**
     * Reads the current value rather than pending posts, so a notification that has been posted
     * but not yet delivered is not seen here.
     */
    private val nudgeSubscription = EventBus.observeEvents(NotificationEvent::class.java).subscribe { event ->
        notificationState.value?.takeUnless { it.isConsumed }?.also { current ->
            if(current.value.id == event.notification.id) {
                // consume() is called while the log text is built, so the value is consumed
                // whenever the ids match, whatever the log level.
                AppLogger.logDebug(AppLogger.LogCategory.NOTIFS, "Nudge notification update outside of view model scope: ${current.consume()}")
            }
        }
    }

    override fun onCleared() {
        // Disposing both subscriptions stops EventBus from calling into this cleared instance.
        pushSubscription.dispose()
        nudgeSubscription.dispose()
        super.onCleared()
    }

    fun getNotificationState(): LiveData<ConsumableValue<PushNotification>> = notificationState

    fun markAsNotified(notification: PushNotification) {
        // Only new notifications are moved to NOTIFIED; notifications already in a later state are
        // left untouched.
        if (notification.isNew) {
            repository.updateStatus(notification, NotificationStatus.NOTIFIED)
            // Announcing the change lets other observers, including nudgeSubscription, react to
            // the new status.
            EventBus.post(NotificationEvent(notification))
        } else {
            AppLogger.logDebug(AppLogger.LogCategory.NOTIFS, "Skipped mark as notified. Current status: ${notification.notificationsStatusType}")
        }
    }

    fun markAsRead(notification: PushNotification) {
        // A notification already READ is skipped, so no duplicate update or event is sent.
        if (notification.notificationsStatusType != NotificationStatus.READ) {
            repository.updateStatus(notification, NotificationStatus.READ)
            EventBus.post(NotificationEvent(notification))
        } else {
            AppLogger.logDebug(AppLogger.LogCategory.NOTIFS, "Skipped mark as read. Current status: ${notification.notificationsStatusType}")
        }
    }
}
