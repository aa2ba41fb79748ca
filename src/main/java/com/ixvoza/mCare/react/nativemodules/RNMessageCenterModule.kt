/*
 * React Native bridge module for the message center, backed by a NotificationRepository resolved
 * from Koin. Every method works on the current snapshot of a single LiveData list of
 * notifications. JavaScript can serialize the list, mark one or all messages read, delete one or
 * all, and open a message's details. markAllNbaAsNotified is not exposed to JavaScript. It marks
 * each new NBA notification as NOTIFIED locally and then reports it to the backend, using one
 * request type per notification class. When the LiveData holds no value, the lookup-based methods
 * do nothing.
 */
package com.ixvoza.mCare.react.nativemodules

import androidx.lifecycle.LiveData
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.ixvoza.mCare.executors.bindings.ServiceCallTask
import com.ixvoza.mCare.extensions.requestTask
import com.ixvoza.mCare.links.Link
import com.ixvoza.mCare.links.actions.NbaDetailLinkAction
import com.ixvoza.mCare.model.NbaNotification
import com.ixvoza.mCare.model.NbaNotification2
import com.ixvoza.mCare.model.NotificationProduct
import com.ixvoza.mCare.model.NotificationRepository
import com.ixvoza.mCare.model.requests.AppContainerEventRequest
import com.ixvoza.mCare.model.requests.NbaSetResponseRequest
import com.ixvoza.mCare.model.responses.NbaCampaignDetailsResponse
import com.ixvoza.mCare.model.responses.BaseResponse
import com.ixvoza.mCare.model.types.AppScreen
import com.ixvoza.mCare.model.types.MessageEventType
import com.ixvoza.mCare.model.types.NotificationStatus
import com.ixvoza.mCare.react.MessageListSerializer
import com.ixvoza.mCare.ui.base.ActivityBase
import com.ixvoza.mCare.ui.base.ScreenInfo
import com.ixvoza.mCare.ui.helpers.PegaCampaignKt.buildInboundCampaign
import com.ixvoza.mCare.utils.debug.AppLogger
import com.ixvoza.mCare.utils.debug.AppLogger.LogCategory
import org.koin.java.KoinJavaComponent

class RNMessageCenterModule(private val context: ReactApplicationContext) : ReactContextBaseJavaModule(context) {
    /**
     * Resolved once when the module is constructed, and shared by every method.
     */
    private val repository: NotificationRepository = KoinJavaComponent.get(NotificationRepository::class.java) as NotificationRepository

    /**
     * Obtained once from the repository. Methods read its current value instead of observing it.
     */
    val notifications: LiveData<List<NotificationProduct>> = repository.getNotifications()

    override fun getName(): String {
        return RNMessageCenterModule::class.java.simpleName
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    fun getMessages(): String {
        AppLogger.logDebug(LogCategory.REACT, "getMessages() Called")
        // A null snapshot is passed to the serializer unchanged.
        return MessageListSerializer.serializeMessages(notifications.value)
    }

    @ReactMethod
    fun markMessageAsRead(messageID: String) {
        AppLogger.logDebug(LogCategory.REACT, "markMessageAsRead('$messageID') Called")

        // Acts on the first notification with a matching id, and an unknown id is ignored
        // silently.
        notifications.value?.find { it.id == messageID }?.also {
            repository.updateStatus(it, NotificationStatus.READ)
        }
    }

    @ReactMethod
    fun markAllMessagesAsRead() {
        AppLogger.logDebug(LogCategory.REACT, "markAllMessagesAsRead() Called")

        // Only unread items are updated, with one repository call per item.
        notifications.value?.filter { it.isUnread() }?.forEach {
            repository.updateStatus(it, NotificationStatus.READ)
        }
    }

    /**
     * Not a ReactMethod, so only native code can call it.
     */
    fun markAllNbaAsNotified() {

        AppLogger.logDebug(LogCategory.REACT, "internal markAllNbaAsNotified() Called")

        // Each matching item's status is changed locally before its request is sent, so the local
        // NOTIFIED state does not depend on the request succeeding.
        notifications.value?.filter { it.isNew() }?.forEach {

            // The when takes the first branch whose type matches. Items of neither type are
            // skipped, although they are new.
            when (it) {

                is NbaNotification2 -> {
                    val nba: NbaNotification2 = it

                    repository.updateStatus(it, NotificationStatus.NOTIFIED)

                    // Reports the campaign with option "NOTIFIED".
                    requestTask(NbaSetResponseRequest(ScreenInfo())) {
                        campaignId = nba.id
                        optionId = "NOTIFIED"
                    }.setErrorListener(object : ServiceCallTask.ServiceCallListener<NbaCampaignDetailsResponse> {
                        // The error listener only logs. There is no retry, and the local status
                        // stays NOTIFIED.
                        override fun onServiceCallResult(task: ServiceCallTask<NbaCampaignDetailsResponse>, baseResponse: NbaCampaignDetailsResponse) {
                            val response = baseResponse as NbaCampaignDetailsResponse
                            val request = task.callable as? NbaSetResponseRequest
                            AppLogger.logInfo(LogCategory.NOTIFS, "NBA update request failed for campaign ID:" + request?.campaignId)
                        }
                    })
                }

                is NbaNotification -> {

                    repository.updateStatus(it, NotificationStatus.NOTIFIED)

                    // Reports a DELIVERED event for the NOTIFICATIONS screen, with a campaign
                    // built from this notification.
                    requestTask(AppContainerEventRequest(ScreenInfo(), buildInboundCampaign(it), MessageEventType.DELIVERED, AppScreen.NOTIFICATIONS))
                        .setErrorListener(object : ServiceCallTask.ServiceCallListener<BaseResponse> {
                            override fun onServiceCallResult(task: ServiceCallTask<BaseResponse>, response: BaseResponse) {
                                val request = task.callable as? AppContainerEventRequest
                                AppLogger.logInfo(LogCategory.NOTIFS, "NBA (PEGA) update request failed for campaign contact ID:" + request?.getPegaDetails())
                            }
                        })
                }
            }
        }
    }

    @ReactMethod
    fun deleteMessage(messageID: String) {
        AppLogger.logDebug(LogCategory.REACT, "deleteMessage('$messageID') Called")

        notifications.value?.find { it.id == messageID }?.also {
            repository.deleteNotification(it)
        }
    }

    @ReactMethod
    fun deleteAllMessages() {
        AppLogger.logDebug(LogCategory.REACT, "deleteAllMessages() Called")

        // Unlike deleteMessage, this does not read the LiveData snapshot; the repository method
        // does all the work.
        repository.deleteAllReadNotifications()
    }

    @ReactMethod
    fun navigateToMessageDetails(messageID: String) {

        AppLogger.logDebug(LogCategory.REACT, "navigateToMessageDetails('$messageID') Called")

        // The message id becomes the link destination, and the current activity must be an
        // ActivityBase.
        Link.fromDestinationAndAction(messageID, NbaDetailLinkAction(AppScreen.NOTIFICATIONS)).navigate(context.currentActivity as ActivityBase)
    }
}
