/*
 * Supplies the home dashboard with its notification list, its unread count and a stream of push
 * notifications to surface. Repository lists are mapped through filterNotifications, which orders
 * them, removes locally dismissed entries and caps the count. Dismissing records the id, marks the
 * entry read and tells the server it was postponed. Push events arrive on an EventBus subscription
 * opened in init and disposed in onCleared, and checkPendingNotification can re-post a stored
 * notification onto that same bus.
 */
package com.ixvoza.mCare.ui.models

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.distinctUntilChanged
import androidx.lifecycle.map
import com.ixvoza.mCare.ModelRegistry
import com.ixvoza.mCare.Session
import com.ixvoza.mCare.UserSession
import com.ixvoza.mCare.events.EventBus
import com.ixvoza.mCare.events.MbeNotificationEvent
import com.ixvoza.mCare.executors.bindings.ServiceCallTask
import com.ixvoza.mCare.extensions.requestTask
import com.ixvoza.mCare.model.NbaNotification
import com.ixvoza.mCare.model.NbaNotification2
import com.ixvoza.mCare.model.NotificationProduct
import com.ixvoza.mCare.model.NotificationRepository
import com.ixvoza.mCare.model.PushNotification
import com.ixvoza.mCare.model.requests.AppContainerEventRequest
import com.ixvoza.mCare.model.requests.NbaSetResponseRequest
import com.ixvoza.mCare.model.responses.BaseResponse
import com.ixvoza.mCare.model.responses.NbaCampaignDetailsResponse
import com.ixvoza.mCare.model.types.AppScreen
import com.ixvoza.mCare.model.types.MessageEventType
import com.ixvoza.mCare.model.types.NotificationStatus
import com.ixvoza.mCare.ui.base.BaseScreen
import com.ixvoza.mCare.ui.base.ScreenInfo
import com.ixvoza.mCare.ui.helpers.PegaCampaignKt.buildInboundCampaign
import com.ixvoza.mCare.utils.arch.ConsumableValue
import com.ixvoza.mCare.utils.debug.AppLogger
import io.reactivex.disposables.Disposable
import java.util.LinkedList

class DashboardNotificationsViewModel(application: Application, session: Session, repository: NotificationRepository): NotificationViewModel2(application, session, repository) {

    /**
     * A getter rather than a stored value, so it reads pageType at call time even though pageType
     * is declared below.
     */
    override val nbaAppContainer: AppScreen get() {
        return pageType
    }

    /**
     * Kept in memory only: dismissed ids persist across list updates but are cleared on a session
     * change.
     */
    private val dismissedIds = mutableSetOf<String>()
    private val pageType = AppScreen.HOME_PAGE

    private val notificationEvents: MutableLiveData<ConsumableValue<PushNotification>> = MutableLiveData()
    private val notifications : LiveData<List<NotificationProduct>>
    private val subscription: Disposable

    init {

        subscription = EventBus.observeEvents(MbeNotificationEvent::class.java).subscribe {
            handleNotificationEvent(this, it)
        }

        notifications = repository.getNotifications().map { data ->
            filterNotifications(this, data)
        }
    }


    companion object

    fun dismissNotification(notification: NotificationProduct) {
        val tag = AppLogger.LogCategory.NOTIFS
        AppLogger.logDebug(tag, "Dismiss notification: $notification")
        // Recorded first, so filterNotifications drops this entry from any list it maps from now
        // on.
        dismissedIds.add(notification.id)
        repository.updateStatus(notification,NotificationStatus.READ)

        // Types are tested in this order. An NbaNotification2 answers the campaign with option
        // LATER, and an NbaNotification sends a POSTPONED event for the home container. Any other
        // type gets only the local dismissal and read status.
        when (notification) {
            is NbaNotification2 -> {
                NbaSetResponseRequest(ScreenInfo())
                    .requestTask {
                        campaignId = notification.id
                        optionId = "LATER"
                    }
                    .setErrorListener(CampaignUpdateCallback<NbaCampaignDetailsResponse>())
            }
            is NbaNotification -> {
                AppContainerEventRequest(ScreenInfo(), buildInboundCampaign(notification), MessageEventType.POSTPONED, nbaAppContainer)
                    .requestTask()
                    .setErrorListener(PegaUpdateCallback<BaseResponse>())
            }
            else -> {
                AppLogger.logDebug(tag, "Skipped mark as read. Invalid call: $notification")
            }
        }

    }


    fun getNotifications(): LiveData<List<NotificationProduct>> {
        // Each call wraps the list anew, and the wrapper skips an emission equal to the previous
        // one.
        return notifications.distinctUntilChanged()
    }

    fun getNotificationEvents(): LiveData<ConsumableValue<PushNotification>> {
        return notificationEvents
    }

    fun getUnreadCount2(): LiveData<Int> {
        return repository.getUnreadCount()
    }

    private fun handleNotificationEvent(viewModel: DashboardNotificationsViewModel, event: MbeNotificationEvent) {
        // Forwards the push to the screen only when no user is logged in, the session is new, or
        // the push belongs to a different user; a push for the current logged-in user is not
        // posted here.
        if (UserSession.SessionStatus.LOGGED_OUT == viewModel.session.sessionStatus ||
            UserSession.SessionStatus.NEW == viewModel.session.sessionStatus ||
            !viewModel.session.matchesPushNotificationUser(event.notification)) {

            viewModel.notificationEvents.postValue(ConsumableValue(event.notification))
        }
    }

    private fun filterNotifications(viewModel: DashboardNotificationsViewModel, list: List<NotificationProduct>): List<NotificationProduct> {
        val finalList = LinkedList<NotificationProduct>()
        // NbaNotification2 items come first by ascending order, then NbaNotification items by
        // ascending rank. Dismissed ones are then removed and the rest capped by
        // MAX_MVA10_DASHBOARD_NOTIFICATIONS (default 3). For example, two of the first kind and
        // three of the second with one dismissed leaves four, cut to three.
        finalList.addAll(list.filterIsInstance<NbaNotification2>().sortedBy { it.order })
        finalList.addAll(list.filterIsInstance<NbaNotification>().sortedBy { it.rank })
        return finalList.filter {!viewModel.isDismissed(it)}.take(viewModel.session.getConfigInt("MAX_MVA10_DASHBOARD_NOTIFICATIONS", 3))
    }

    fun isDismissed(notificationProduct: NotificationProduct): Boolean {
        val isDismissed = dismissedIds.contains(notificationProduct.id)
        AppLogger.logDebug(AppLogger.LogCategory.NOTIFS, "Notification dismissed from Home: $notificationProduct >> $isDismissed")
        return isDismissed
    }

    fun checkPendingNotification(caller: BaseScreen) {
        repository.loadNotifications(caller)

        // Notification stored without a number
        ModelRegistry.takeModel("NO_NUMBER")?.let {
            // A match is shown at once; otherwise it is re-posted on the bus so that
            // handleNotificationEvent decides whether to surface it.
            if (session.matchesPushNotificationUser(it)) {
                selectNotification(it)
            } else {
                EventBus.post(MbeNotificationEvent(it.notification))
            }
        }

        // Notification stored under the current session's key
        ModelRegistry.takeModel(session.msisdn)?.let {
            selectNotification(it)
        }
    }

    override fun onSessionChanged(newSession: Session) {
        super.onSessionChanged(newSession)
        // Lets entries dismissed under the previous session show again.
        dismissedIds.clear()
    }

    override fun onCleared() {
        // Stops the EventBus subscription so it no longer posts into this model once it is
        // cleared.
        subscription.dispose()
        super.onCleared()
    }
}

class CampaignUpdateCallback<R: BaseResponse> : ServiceCallTask.ServiceCallListener<NbaCampaignDetailsResponse> {

    override fun onServiceCallResult(task: ServiceCallTask<NbaCampaignDetailsResponse>, result: NbaCampaignDetailsResponse) {
        val callable = task.getCallable()
        // Logs the campaign id only when the failed task's callable is an NbaSetResponseRequest;
        // otherwise the message ends in null.
        val callRequest = if (callable is NbaSetResponseRequest) callable else null
        AppLogger.logInfo(AppLogger.LogCategory.NOTIFS, "NBA update request failed for campaign ID:" + if (callRequest != null) callRequest.campaignId else null)
    }
}
