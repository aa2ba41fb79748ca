/*
 * Drives the notifications screen, handling only the two NBA notification types and logging and
 * skipping every other product. Marking as read updates the repository status first and then sends
 * a service request whose failure is only logged, so the local status stays READ. The container
 * reported with these events defaults to NOTIFICATIONS until setNbaAppContainer sets another.
 * visibleNotifications shows the repository list narrowed to the NBA types.
 */
package com.ixvoza.mCare.ui.models

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.map
import com.ixvoza.mCare.Session
import com.ixvoza.mCare.extensions.requestTask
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
import com.ixvoza.mCare.executors.bindings.ServiceCallTask
import com.ixvoza.mCare.ui.base.ScreenInfo
import com.ixvoza.mCare.ui.helpers.PegaCampaignKt.buildInboundCampaign
import com.ixvoza.mCare.utils.debug.AppLogger
import com.ixvoza.mCare.utils.debug.AppLogger.LogCategory

class NotificationsViewModel(application: Application, session: Session, repository: NotificationRepository)
    : NotificationViewModel2(application, session, repository) {

    /**
     * Null until setNbaAppContainer runs; nbaAppContainer falls back to NOTIFICATIONS while it is
     * null.
     */
    private var nbaAppContainer2: AppScreen? = null

    fun setNbaAppContainer(nbaAppContainer: AppScreen) {
        this.nbaAppContainer2 = nbaAppContainer
    }

    override val nbaAppContainer: AppScreen get() {
        return nbaAppContainer2 ?: AppScreen.NOTIFICATIONS
    }

    fun markAsRead(notification: NotificationProduct) {
        markAsReadFor(notification, nbaAppContainer)
    }

    /**
     * NbaNotification2 is tested before NbaNotification, so an object matching both takes the
     * first branch.
     */
    fun markAsReadFor(notification: NotificationProduct, nbaAppContainer: AppScreen) {
        if (notification is NbaNotification2) {
            // The status is set before the request goes out, so the list shows the item as read
            // without waiting for the reply.
            repository.updateStatus(notification, NotificationStatus.READ)
            requestTask(NbaSetResponseRequest(ScreenInfo())) {
                campaignId = notification.id
                // Each mark-as-read of this type sends the fixed option LATER for the campaign.
                optionId = "LATER"
            }.setErrorListener(object : ServiceCallTask.ServiceCallListener<NbaCampaignDetailsResponse> {
                override fun onServiceCallResult(mTask: ServiceCallTask<NbaCampaignDetailsResponse>, response: NbaCampaignDetailsResponse) {
                    response as NbaCampaignDetailsResponse
                    // The cast yields null if the callable is another request type, and the log
                    // then shows null for the campaign ID.
                    val request = mTask.callable as? NbaSetResponseRequest
                    AppLogger.logInfo(LogCategory.NOTIFS, "NBA update request failed for campaign ID:" + request?.campaignId)
                }
            })
        } else if (notification is NbaNotification) {
            repository.updateStatus(notification, NotificationStatus.READ)
            // The event is OPEN and carries the container passed in, which markAsRead takes from
            // nbaAppContainer.
            requestTask(AppContainerEventRequest(ScreenInfo(), buildInboundCampaign(notification), MessageEventType.OPEN, nbaAppContainer))
                .setErrorListener(object : ServiceCallTask.ServiceCallListener<BaseResponse> {
                    override fun onServiceCallResult(mTask: ServiceCallTask<BaseResponse>, response: BaseResponse) {
                        val request = mTask.callable as? AppContainerEventRequest
                        AppLogger.logInfo(LogCategory.NOTIFS, "NBA (PEGA) update request failed for campaign: " + request?.event + " | " + request?.getPegaDetails())
                    }
                })
        } else {
            AppLogger.logDebug(LogCategory.NOTIFS, "Skipped mark as read. Invalid call: " + notification)
        }
    }

    /**
     * Only the two NBA types reach the base implementation; anything else is logged at debug level
     * and dropped.
     */
    override fun markViewed(notification: NotificationProduct) {
        if (notification is NbaNotification2 || notification is NbaNotification) {
            super.markViewed(notification)
        } else {
            AppLogger.logDebug(LogCategory.NOTIFS, "Skipped mark as viewed. Invalid call: " + notification)
        }

    }

    /**
     * Same gate as markViewed: other types never open details.
     */
    override fun selectNotification(notification: NotificationProduct) {
        if (notification is NbaNotification2 || notification is NbaNotification) {
            super.selectNotification(notification)
        } else {
            AppLogger.logDebug(LogCategory.NOTIFS, "Skipped open details. Invalid call: " + notification)
        }

    }

    fun getNbaAppContainer2(): AppScreen? {
        return nbaAppContainer2
    }

    /**
     * Each access builds a new mapped LiveData from the repository.
     */
    val visibleNotifications: LiveData<List<NotificationProduct>>
        get() = repository.getNotifications().map {
            filterVisibleNotifications(it)
        }

    /**
     * Keeps NBA items in their original order and applies no unread, order or count limit.
     */
    private fun filterVisibleNotifications(list: List<NotificationProduct>): List<NotificationProduct> {
        val result = ArrayList<NotificationProduct>()
        for (item in list) {
            if (item is NbaNotification || item is NbaNotification2) {
                result.add(item)
            }
        }
        return result
    }


}
