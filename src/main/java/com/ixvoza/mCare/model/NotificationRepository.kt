/*
 * Merges three notification sources into one LiveData list: two service-request lists
 * (NbaNotification2 and NbaNotification) and push notifications read from the SDK's
 * NotificationDatabase. It also offers lookup, deletion, status updates and an unread count over
 * that list. Each source has its own MutableLiveData, and a MediatorLiveData rebuilds the combined
 * list whenever any source changes, always in the order NbaNotification2, NbaNotification,
 * PushNotification. loadNotifications fills all three sources, push events reload only the
 * database source, and a session change cancels pending requests and empties every source. dispose
 * stops the two event subscriptions created in init.
 */
package com.ixvoza.mCare.model

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import com.ixvoza.mCare.Session
import com.ixvoza.mCare.events.MbeNotificationEvent
import com.ixvoza.mCare.events.SessionEvent
import com.ixvoza.mCare.events.EventBus
import com.ixvoza.mCare.executors.TaskFuture
import com.ixvoza.mCare.executors.bindings.ServiceCallTask
import com.ixvoza.mCare.executors.bindings.ServiceCallTask.ServiceCallListener
import com.ixvoza.mCare.extensions.requestTask
import com.ixvoza.mCare.model.requests.NbaCampaignsRequest
import com.ixvoza.mCare.model.requests.NbaGetOffersRequest
import com.ixvoza.mCare.model.responses.BaseResponse
import com.ixvoza.mCare.model.responses.NbaCampaignResponse
import com.ixvoza.mCare.model.responses.NbaOffersResponse
import com.ixvoza.mCare.model.types.NotificationStatus
import com.ixvoza.mCare.ui.base.BaseScreen
import com.ixvoza.mCare.utils.arch.ConsumableValue
import com.ixvoza.mbe.sdk.NotificationBuilder
import com.ixvoza.mbe.sdk.NotificationDatabase
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.LinkedList
import kotlin.concurrent.thread

/**
 * The application is used only to obtain the NotificationDatabase instance and to persist push
 * notification status.
 */
class NotificationRepository(val application: Application) {

    // Float values are scaled to integers before comparing; ties fall through to the next criterion
    private class RankComparator : Comparator<NbaNotification2> {
        /**
         * Sorts ascending by priority, then ascending by order, then descending by marketingValue.
         * For example, two items with priority 0.5 both scale to 50000 and tie; orders 1.0 and 2.0
         * then give 100000 - 200000 = -100000, so the first item sorts first.
         */
        override fun compare(p1: NbaNotification2, p2: NbaNotification2): Int {
            var result = (p1.priority * 100000.0f).toInt() - (p2.priority * 100000.0f).toInt()
            if (result == 0) {
                result = (p1.order * 100000.0f).toInt() - (p2.order * 100000.0f).toInt()
                if (result == 0) {
                    // The operands are swapped here (p2 before p1), so a higher marketing value
                    // sorts earlier.
                    result = (p2.marketingValue * 100000.0f).toInt() - (p1.marketingValue * 100000.0f).toInt()
                }
            }
            return result
        }
    }

    private class PriorityComparator : Comparator<NbaNotification> {
        override fun compare(p1: NbaNotification, p2: NbaNotification): Int {
            // Ascending by rank. For example, ranks 0.25 and 0.3 scale to 25000 and 30000, giving
            // -5000, so the 0.25 offer comes first.
            return (p1.rank * 100000.0f).toInt() - (p2.rank * 100000.0f).toInt()
        }
    }

    private class ReceivedDateComparator : Comparator<PushNotification> {
        override fun compare(p1: PushNotification, p2: PushNotification): Int {
            // p2 is compared to p1, so the newest received date comes first.
            return p2.receivedDate.compareTo(p1.receivedDate)
        }
    }

    /**
     * Holds no value until one of the three sources first emits; readers of .value must handle
     * null.
     */
    private val _notifications: MediatorLiveData<List<NotificationProduct>> = MediatorLiveData()

    /**
     * One list per source. Each stays null until its first load and becomes an empty list after a
     * session change.
     */
    private val nbaCdtNotifications = MutableLiveData<List<NbaNotification2>>()
    private val nbaPegaNotifications = MutableLiveData<List<NbaNotification>>()
    private val mbeNotifications = MutableLiveData<List<PushNotification>>()

    /**
     * Created in init and released only by dispose.
     */
    private val onPushNotificationsObserver: Disposable
    private val onSessionChangeObserver: Disposable

    /**
     * Kept so a repeated request or a session change can cancel the pending one.
     */
    private var nbaCdtNotificationsRequestTask: TaskFuture<NbaCampaignResponse>? = null
    private var nbaPegaNotificationsRequestTask: TaskFuture<NbaOffersResponse>? = null

    private var session: Session = Session.getInstance()

    /**
     * A ConsumableValue, so the completion signal can be taken once by the observer.
     */
    private val isAllRequestFinished = MediatorLiveData<ConsumableValue<Boolean>>()

    /**
     * Set from the requests' completion listeners and reset together in checkAllRequestsFinished.
     */
    private var nbaRequestFinished: Boolean = false
    private var pegaRequestFinished: Boolean = false
    /**
     * Set only by startAndTrackCampaignsRequests, which makes the next pair of completions emit a
     * signal.
     */
    private var performRequestStateTracking: Boolean = false

    init {

        // Each source's listener rebuilds the whole list from all three sources in the same fixed
        // order. The triggering source's null value counts as empty, and the other sources are
        // added only when non-null.
        _notifications.addSource(nbaCdtNotifications) {
            val list = LinkedList<NotificationProduct>()
            list.addAll(it.orEmpty())
            nbaPegaNotifications.value?.let { pegaList -> list.addAll(pegaList) }
            mbeNotifications.value?.let { mbeList -> list.addAll(mbeList) }
            _notifications.value = list
        }
        _notifications.addSource(nbaPegaNotifications) {
            val list = LinkedList<NotificationProduct>()
            nbaCdtNotifications.value?.let { cdtList -> list.addAll(cdtList) }
            list.addAll(it.orEmpty())
            mbeNotifications.value?.let { mbeList -> list.addAll(mbeList) }
            _notifications.value = list
        }
        _notifications.addSource(mbeNotifications) {
            val list = LinkedList<NotificationProduct>()
            nbaCdtNotifications.value?.let { cdtList -> list.addAll(cdtList) }
            nbaPegaNotifications.value?.let { pegaList -> list.addAll(pegaList) }
            list.addAll(it.orEmpty())
            _notifications.value = list
        }

        // loadMbeNotifications only posts its result, so it does not depend on which thread
        // delivers the event.
        onPushNotificationsObserver = EventBus.observeEvents(MbeNotificationEvent::class.java)
                .subscribeOn(Schedulers.io())
                .subscribe { event ->
                    loadMbeNotifications()
                }

        // Handled on the main thread, which allows the direct .value assignments below. Pending
        // requests are cancelled before the lists are cleared for the new session.
        onSessionChangeObserver = EventBus.observeEvents(SessionEvent::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { event ->
                    session = event.session
                    val future = nbaPegaNotificationsRequestTask
                    if (future != null) {
                        future.cancel(true)
                    }
                    val future2 = nbaCdtNotificationsRequestTask
                    if (future2 != null) {
                        future2.cancel(true)
                    }
                    // Empty lists rather than null, so the combined list becomes empty. Each
                    // assignment triggers one rebuild.
                    this.mbeNotifications.value = emptyList()
                    this.nbaCdtNotifications.value = emptyList()
                    this.nbaPegaNotifications.value = emptyList()

                }
    }

    /**
     * Acts only once both requests have completed. Both flags are then reset even when tracking is
     * off, so the next pair starts counting from zero. Clearing performRequestStateTracking limits
     * the signal to one emission per startAndTrackCampaignsRequests call.
     */
    private fun checkAllRequestsFinished() {
        if (nbaRequestFinished && pegaRequestFinished) {
            if (performRequestStateTracking) {
                isAllRequestFinished.postValue(ConsumableValue(true))
                performRequestStateTracking = false
            }
            nbaRequestFinished = false
            pegaRequestFinished = false
        }
    }

    /**
     * Reads the database synchronously on the caller's thread and posts the result. A null or
     * empty msisdn yields an empty list, while a null search result posts null, which the combined
     * list treats as empty.
     */
    private fun loadMbeNotifications() {
        val vttClientId = session.msisdn
        val list = if (vttClientId.isNullOrEmpty()) {
            emptyList<PushNotification>()
        } else {
            NotificationBuilder().withClientId(vttClientId)
                    .let { builder ->
                        NotificationDatabase.getInstance(application).searchNotifications(builder, null, false)
                                ?.map { PushNotification(it) }
                                ?.sortedWith(ReceivedDateComparator())
                    }
        }
        mbeNotifications.postValue(list)
    }

    /**
     * Any earlier request future is cancelled first, so only one is held at a time. A missing
     * campaign or product list posts null, and the products are sorted with RankComparator.
     */
    private fun requestNbaCdtNotifications(caller: BaseScreen? = null) {
        nbaCdtNotificationsRequestTask?.cancel(true)
        nbaCdtNotificationsRequestTask = NbaGetOffersRequest(caller).requestTask()
                .setResultListener(object : ServiceCallListener<NbaCampaignResponse> {
                    override fun onServiceCallResult(task: ServiceCallTask<NbaCampaignResponse>, result: NbaCampaignResponse) {
                        result as NbaCampaignResponse
                        val list = result.nbaCampaign?.products?.sortedWith(RankComparator())
                        nbaCdtNotifications.postValue(list)
                    }
                })
                .addOnCompletedListener { _, _ ->
                    nbaRequestFinished = true
                    // Called for every completion, so the flag check runs whether or not this
                    // request finished first.
                    checkAllRequestsFinished()
                }
    }

    /**
     * Same flow as the other request. Offers are wrapped in NbaNotification and sorted ascending
     * by rank.
     */
    private fun requestNbaPegaNotifications(caller: BaseScreen? = null) {
        nbaPegaNotificationsRequestTask?.cancel(true)
        nbaPegaNotificationsRequestTask = NbaCampaignsRequest(caller).requestTask()
                .setResultListener(object : ServiceCallListener<NbaOffersResponse> {
                    override fun onServiceCallResult(task: ServiceCallTask<NbaOffersResponse>, result: NbaOffersResponse) {
                        result as NbaOffersResponse
                        val list = result.nbaOffers?.map { NbaNotification(it) }?.sortedWith(PriorityComparator())
                        nbaPegaNotifications.postValue(list)
                    }
                })
                .addOnCompletedListener { _, _ ->
                    pegaRequestFinished = true
                    checkAllRequestsFinished()
                }
    }

    /**
     * Emits only after startAndTrackCampaignsRequests, once both service requests have completed.
     */
    val getIsAllRequestsFinished: LiveData<ConsumableValue<Boolean>>
        get() = isAllRequestFinished

    /**
     * The reified overloads pass T's class to the Class-based versions below.
     */
    inline fun <reified T : NotificationProduct> getNotification(id: String): T? {
        return getNotification(T::class.java, id)
    }

    inline fun <reified T : NotificationProduct> getNotificationList(): List<T>? {
        return getNotificationList(T::class.java)
    }

    /**
     * Push notifications are looked up directly in the database by id, so they are found even if
     * the in-memory list is not loaded. All other types are searched in the combined list and
     * return null before it has a value.
     */
    fun <T : NotificationProduct> getNotification(type: Class<T>, id: String): T? {
        return if (PushNotification::class.java.isAssignableFrom(type)) {
            val pushNotification = NotificationBuilder().withId(id).let { builder ->
                NotificationDatabase.getInstance(application).searchNotifications(builder, null, true)
                        ?.map { PushNotification(it) }
                        ?.firstOrNull()
            }
            pushNotification as? T
        } else {
            _notifications.value?.filter { type.isInstance(it) }
                    ?.map { it -> type.cast(it) }
                    ?.firstOrNull { it -> it.id == id }
        }
    }

    /**
     * Returns null until any source has emitted. Otherwise it keeps only the entries of the
     * requested type, in combined-list order.
     */
    fun <T : NotificationProduct> getNotificationList(type: Class<T>): List<T>? {
        return _notifications.value
                ?.filter { type.isInstance(it) }
                ?.map { it -> type.cast(it) }
    }

    /**
     * Only the event-bus subscriptions are released; the LiveData sources keep their values.
     */
    fun dispose() {
        onPushNotificationsObserver.dispose()
        onSessionChangeObserver.dispose()
    }

    fun getNotifications(): LiveData<List<NotificationProduct>> {
        return _notifications
    }

    /**
     * Each call returns a new mapped LiveData, which recounts unread entries across all sources on
     * every rebuild.
     */
    fun getUnreadCount(): LiveData<Int> {
        return _notifications.map { it: List<NotificationProduct> ->
            it.count { it.isUnread }
        }
    }

    /**
     * Runs on a new thread: the database list is loaded first, then both service requests are
     * started.
     */
    fun loadNotifications(caller: BaseScreen) {
        thread {
            loadMbeNotifications()
            requestNbaCdtNotifications(caller)
            requestNbaPegaNotifications(caller)
        }
    }

    fun startAndTrackCampaignsRequests(caller: BaseScreen) {
        // Set before loading, so the completions of this load's requests emit the finished signal.
        performRequestStateTracking = true
        loadNotifications(caller)
    }

    /**
     * The two service-sourced types are removed only from memory and reappear after the next load.
     * Push notifications are also deleted from the database for the current session's msisdn.
     */
    fun deleteNotification(notification: NotificationProduct) {
        when (notification) {
            is NbaNotification2 -> {
                nbaCdtNotifications.postValue(nbaCdtNotifications.value?.filter { it.id != notification.id })
            }
            is NbaNotification -> {
                nbaPegaNotifications.postValue(nbaPegaNotifications.value?.filter { it.id != notification.id })
            }
            is PushNotification -> {
                thread {
                    mbeNotifications.postValue(mbeNotifications.value?.filter { it.id != notification.id })
                    NotificationDatabase.getInstance(application)
                            .deleteNotifications(NotificationBuilder().withId(notification.id).withClientId(session.msisdn))
                }
            }
        }
    }

    /**
     * Deletes READ push notifications for the current msisdn, then reloads from the database so
     * the list reflects the deletion. The service-sourced lists are untouched.
     */
    fun deleteAllReadNotifications() {
        thread {
            NotificationDatabase.getInstance(application)
                    .deleteNotifications(NotificationBuilder().withStatus(NotificationStatus.READ.value)
                            .withClientId(session.msisdn))
            loadMbeNotifications()
        }
    }

    /**
     * The passed object and the matching element in its source list may be different instances, so
     * both get the new status. Reposting the same list triggers a rebuild of the combined list.
     */
    fun updateStatus(notification: NotificationProduct, status: NotificationStatus) {
        notification.setNotificationStatusType(status)
        when (notification) {
            is NbaNotification2 -> {
                val list = nbaCdtNotifications.value
                list?.firstOrNull { it.id == notification.id }?.setNotificationStatusType(status)
                nbaCdtNotifications.postValue(list)
            }
            is NbaNotification -> {
                val list = nbaPegaNotifications.value
                list?.firstOrNull { it.id == notification.id }?.setNotificationStatusType(status)
                nbaPegaNotifications.postValue(list)
            }
            is PushNotification -> {
                thread {
                    // Persists the status through the SDK object first, on a background thread,
                    // before updating the in-memory copy.
                    notification.notification.updateStatus(status.value, application)
                    val list = mbeNotifications.value
                    list?.firstOrNull { it.id == notification.id }?.setNotificationStatusType(status)
                    mbeNotifications.postValue(list)
                }
            }
        }
    }
}
