/*
 * Builds and keeps up to date the list of usage sections shown on a portfolio screen.
 * loadPortfolio fetches the section configuration, turns each configured section into a
 * PortfolioItem, replaces the shared items list and posts a copy. It then starts one data request
 * per section type that needs data. Each request's listeners find every item of their section type
 * under the items lock, swap in a patched copy and post a fresh snapshot. Sections that depend on
 * the session portfolio are either filled at once or, while a portfolio request is pending, filled
 * by a one-shot subscription to session update events that onCleared also disposes.
 */
package com.ixvoza.mCare.ui.models

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.ixvoza.mCare.Session
import com.ixvoza.mCare.events.EventBus
import com.ixvoza.mCare.events.SessionUpdateEvent
import com.ixvoza.mCare.executors.TaskGroup
import com.ixvoza.mCare.executors.bindings.ServiceCallTask
import com.ixvoza.mCare.extensions.requestTask
import com.ixvoza.mCare.model.ServiceDetails
import com.ixvoza.mCare.model.UsageItemConfig
import com.ixvoza.mCare.model.requests.AddonCountersRequest
import com.ixvoza.mCare.model.requests.ChannelPacksRequest
import com.ixvoza.mCare.model.requests.ContentUsageConfigRequest
import com.ixvoza.mCare.model.requests.CountersInPlanRequest
import com.ixvoza.mCare.model.requests.ExtraTariffCountersRequest
import com.ixvoza.mCare.model.requests.PortfolioRequest
import com.ixvoza.mCare.model.requests.SpendingLimitsRequest
import com.ixvoza.mCare.model.responses.BaseResponse
import com.ixvoza.mCare.model.responses.CounterListResponse
import com.ixvoza.mCare.model.responses.CountersRenewalResponse
import com.ixvoza.mCare.model.responses.CountersResponse2
import com.ixvoza.mCare.model.responses.PacksResponse
import com.ixvoza.mCare.model.responses.ValueResponse
import com.ixvoza.mCare.model.responses.ZoneItemsResponse2
import com.ixvoza.mCare.model.types.UsageSection
import com.ixvoza.mCare.ui.base.ScreenInfo
import com.ixvoza.mCare.utils.arch.SingleLiveEvent
import com.ixvoza.mCare.utils.debug.AppLogger
import io.reactivex.disposables.Disposable

/**
 * Observers read portfolioItemsLiveData, zoneLiveData and actions. loadPortfolio is the only
 * public method, so the screen drives everything through it.
 */
class PortfolioViewModel : ViewModel() {
    /**
     * Set only by subscribeSessionEvents. It is disposed before resubscribing, on the first event
     * received and in onCleared, so at most one subscription is active at a time.
     */
    private var subscription: Disposable? = null

    /**
     * One screen section: its configuration plus whichever responses have arrived for it. Code
     * never edits an item already stored in items; it builds a copy, sets the new field on the
     * copy and stores the copy at the same index. Lists posted earlier therefore keep their old
     * objects unchanged.
     */
    class PortfolioItem(val item: UsageItemConfig) {
        /**
         * Starts true for every new item and for every copy. It is cleared when a result brings
         * null or empty data, when the session has nothing for the section, or for _UNKNOWN
         * sections.
         */
        var visible = true
        var loaded = false
        /**
         * True while the section waits on a PortfolioRequest found bound in
         * TaskGroup.ACTIVITY_HOME_SECONDARY_GROUP. It is set back to false when the session event,
         * or the immediate session lookup, fills the section.
         */
        var portfolioRequested = false
        var inPlanUsage: CountersRenewalResponse? = null
        var addonUsage: CountersResponse2? = null
        var extraTariff: CounterListResponse? = null
        var fixedChannelPacks: PacksResponse? = null
        var pendingLimits: ValueResponse? = null
        var services: List<ServiceDetails>? = null

        /**
         * Copies only inPlanUsage, addonUsage, extraTariff and services. fixedChannelPacks and
         * pendingLimits start null, and visible, loaded and portfolioRequested start at their
         * defaults. For example, a copy of a hidden account-numbers item is visible again until
         * handleSessionPortfolio hides it for empty services.
         */
        constructor(itemToClone: PortfolioItem) : this(itemToClone.item) {
            inPlanUsage = itemToClone.inPlanUsage
            addonUsage = itemToClone.addonUsage
            extraTariff = itemToClone.extraTariff
            services = itemToClone.services
        }

        /**
         * Items are equal when their item configs are equal and also share type and
         * itemIdentifier, their inPlanUsage, addonUsage, extraTariff and pendingLimits carry equal
         * response timestamps, and their services lists are equal. fixedChannelPacks and the flags
         * take no part. When this item's services is null the result is false, even if the other's
         * is also null.
         */
        override fun equals(other: Any?): Boolean {
            if (other !is PortfolioItem) {
                return false
            } else {
                val a = this
                val b = other

                if (a.item != b.item) return false

                if (a.item.type != b.item.type) return false
                if (a.item.itemIdentifier != b.item.itemIdentifier) return false

                val responsesAreSame =
                    sameResponseTimestamp(a.inPlanUsage, b.inPlanUsage)
                            && sameResponseTimestamp(a.addonUsage, b.addonUsage)
                            && sameResponseTimestamp(a.extraTariff, b.extraTariff)
                            && sameResponseTimestamp(a.pendingLimits, b.pendingLimits)

                return responsesAreSame && (a.services?.equals(b.services) ?: false)
            }
        }

        /**
         * A missing response counts as timestamp -1. Both null gives -1 == -1, which is true. A
         * timestamp of 1000 against null gives 1000 != -1, which is false. A response whose
         * timestamp is itself -1 matches null.
         */
        fun sameResponseTimestamp(y: BaseResponse?, y2: BaseResponse?): Boolean {
            val timestamp2 = y2?.responseTimestampMs ?: -1L
            val timestamp = y?.responseTimestampMs ?: -1L
            return (timestamp2 == timestamp)
        }
    }

    /**
     * Public read-only views of private event sources. actionEvents is cleared at the start of
     * each loadPortfolio.
     */
    private val actionEvents: SingleLiveEvent<Any> = SingleLiveEvent<Any>()
    val actions: LiveData<Any> = actionEvents

    /**
     * Receives the section configuration response only from the error listener in loadPortfolio.
     * The result listener turns the same kind of response into items instead.
     */
    private val zoneEvents: SingleLiveEvent<ZoneItemsResponse2> = SingleLiveEvent<ZoneItemsResponse2>()
    val zoneLiveData: LiveData<ZoneItemsResponse2> = zoneEvents

    /**
     * Each value is a fresh ArrayList copied from items under its lock, so an observer can hold a
     * value while items keeps changing. The PortfolioItem objects inside are shared but are not
     * modified once stored.
     */
    private val portfolioItemsMutable = MutableLiveData<List<PortfolioItem>>()
    val portfolioItemsLiveData: LiveData<List<PortfolioItem>> = portfolioItemsMutable

    /**
     * This is the shared list whose copies are posted to portfolioItemsLiveData. All changes to it happen inside
     * synchronized(items).
     */
    private val items: ArrayList<PortfolioItem> = ArrayList()

    /**
     * Requests spending limits and stores the response on every USAGEEXTRASPENDINGLIMITS_XL item.
     * Both listeners do the same work. Unlike the other loaders, the result path never hides the
     * section, so a limits section stays visible whatever the response holds.
     */
    private fun loadExtrasPendingLimits()
    {
        requestTask(SpendingLimitsRequest(ScreenInfo())) {

        }
                .setErrorListener(object: ServiceCallTask.ServiceCallListener<ValueResponse> {
                    override fun onServiceCallResult(task: ServiceCallTask<ValueResponse>, response: ValueResponse) {
                        val vResponse = response as ValueResponse
                        // The lock keeps this read-modify-write from interleaving with
                        // loadPortfolio replacing the list or with another loader's patch. Posting
                        // inside the lock makes the snapshot include this change.
                        synchronized(items)
                        {
                            // Setting items[i] during iteration only replaces an element and
                            // leaves the size unchanged, so the ArrayList iterator does not fail.
                            // Every matching item is patched, so duplicate sections of one type
                            // all receive the same response.
                            items.forEachIndexed {i, portfolioItem ->
                                if (portfolioItem.item.type == UsageSection.USAGEEXTRASPENDINGLIMITS_XL) {
                                    val r = PortfolioItem(portfolioItem)
                                    r.pendingLimits = vResponse
                                    items[i] = r
                                }
                            }
                            // postValue hands observers a snapshot of this shared list.
                            // Several posts made before the main thread runs reach observers as
                            // one value.
                            portfolioItemsMutable.postValue(ArrayList(items))
                        }
                    }
                })
                .setResultListener(object: ServiceCallTask.ServiceCallListener<ValueResponse> {
                    override fun onServiceCallResult(task: ServiceCallTask<ValueResponse>, response: ValueResponse) {
                        val vResponse = response as ValueResponse
                        synchronized(items)
                        {
                            items.forEachIndexed {i, portfolioItem ->
                                if (portfolioItem.item.type == UsageSection.USAGEEXTRASPENDINGLIMITS_XL) {
                                    val r = PortfolioItem(portfolioItem)
                                    r.pendingLimits = vResponse
                                    items[i] = r
                                }
                            }
                            portfolioItemsMutable.postValue(ArrayList(items))
                        }
                    }
                })
    }

    /**
     * Requests extra tariff counters for USAGEEXTRATARIFF_XL items. On the error path the response
     * is stored and the copy stays visible. On the result path a null or empty counters list hides
     * the section.
     */
    private fun loadExtraTariff()
    {
        requestTask(ExtraTariffCountersRequest(ScreenInfo())) {

        }
                .setErrorListener(object: ServiceCallTask.ServiceCallListener<CounterListResponse> {
                    override fun onServiceCallResult(task: ServiceCallTask<CounterListResponse>, response: CounterListResponse) {
                        val counterListResponse = response as CounterListResponse
                        synchronized(items)
                        {
                            items.forEachIndexed {i, portfolioItem ->
                                if (portfolioItem.item.type == UsageSection.USAGEEXTRATARIFF_XL) {
                                    val r = PortfolioItem(portfolioItem)
                                    r.extraTariff = counterListResponse
                                    items[i] = r
                                }
                            }
                            portfolioItemsMutable.postValue(ArrayList(items))
                        }
                    }
                })
                .setResultListener(object: ServiceCallTask.ServiceCallListener<CounterListResponse> {
                    override fun onServiceCallResult(task: ServiceCallTask<CounterListResponse>, response: CounterListResponse) {
                        val counterListResponse = response as CounterListResponse
                        synchronized(items)
                        {
                            items.forEachIndexed {i, portfolioItem ->
                                if (portfolioItem.item.type == UsageSection.USAGEEXTRATARIFF_XL) {
                                    val r = PortfolioItem(portfolioItem)
                                    r.extraTariff = counterListResponse
                                    // Example: a response with counters = [] makes isNullOrEmpty
                                    // true, so the section is hidden while the response is still
                                    // kept on the item.
                                    if (r.extraTariff?.counters.isNullOrEmpty())
                                        r.visible = false
                                    items[i] = r
                                }
                            }
                            portfolioItemsMutable.postValue(ArrayList(items))
                        }
                    }
                })
    }

    /**
     * Requests channel packs for USAGEFIXEDCHANNELPACKS_XL items. Only the result path can hide
     * the section. fixedChannelPacks is not copied by the copy constructor, so this loader is the
     * only code in this class that sets it.
     */
    private fun loadFixedChannelPacks() {
        requestTask(ChannelPacksRequest(ScreenInfo())) {

        }
                .setErrorListener(object: ServiceCallTask.ServiceCallListener<PacksResponse> {
                    override fun onServiceCallResult(task: ServiceCallTask<PacksResponse>, response: PacksResponse) {
                        val packsResponse = response as PacksResponse
                        synchronized(items)
                        {
                            items.forEachIndexed { i, portfolioItem ->
                                if (portfolioItem.item.type == UsageSection.USAGEFIXEDCHANNELPACKS_XL) {
                                    val r = PortfolioItem(portfolioItem)
                                    r.fixedChannelPacks = packsResponse
                                    items[i] = r
                                }
                            }
                            portfolioItemsMutable.postValue(ArrayList(items))
                        }
                    }
                })
                .setResultListener(object: ServiceCallTask.ServiceCallListener<PacksResponse> {
                    override fun onServiceCallResult(task: ServiceCallTask<PacksResponse>, response: PacksResponse) {
                        val packsResponse = response as PacksResponse
                        synchronized(items)
                        {
                            items.forEachIndexed {i, portfolioItem ->
                                if (portfolioItem.item.type == UsageSection.USAGEFIXEDCHANNELPACKS_XL) {
                                    val r = PortfolioItem(portfolioItem)
                                    r.fixedChannelPacks = packsResponse
                                    // Example: a response whose packs is null, or an empty list,
                                    // hides the section. A response with one pack leaves the copy
                                    // visible.
                                    if (r.fixedChannelPacks?.packs.isNullOrEmpty())
                                        r.visible = false
                                    items[i] = r
                                }
                            }
                            portfolioItemsMutable.postValue(ArrayList(items))
                        }
                    }
                })
    }

    /**
     * Requests in-plan counters for USAGEINPLAN_XL items, following the same error and result
     * pattern as the other loaders.
     */
    private fun loadInPlanUsage()
    {
        requestTask(CountersInPlanRequest(ScreenInfo())) {

        }
                .setErrorListener(object: ServiceCallTask.ServiceCallListener<CountersRenewalResponse> {
                   override fun onServiceCallResult(task: ServiceCallTask<CountersRenewalResponse>, response: CountersRenewalResponse) {
                        val countersResponse = response as CountersRenewalResponse
                        synchronized(items) {
                            items.forEachIndexed {i, portfolioItem ->
                                if (portfolioItem.item.type == UsageSection.USAGEINPLAN_XL) {
                                    val r = PortfolioItem(portfolioItem)
                                    r.inPlanUsage = countersResponse
                                    items[i] = r
                                }
                            }
                            portfolioItemsMutable.postValue(ArrayList(items))
                        }
                    }
                })
                .setResultListener(object: ServiceCallTask.ServiceCallListener<CountersRenewalResponse> {
                    override fun onServiceCallResult(task: ServiceCallTask<CountersRenewalResponse>, response: CountersRenewalResponse) {
                        val countersResponse = response as CountersRenewalResponse
                        synchronized(items)
                        {
                            items.forEachIndexed {i, portfolioItem ->
                                if (portfolioItem.item.type == UsageSection.USAGEINPLAN_XL) {
                                    val r = PortfolioItem(portfolioItem)
                                    r.inPlanUsage = countersResponse
                                    // A result with null or empty counters hides the in-plan
                                    // section. The error path keeps it visible with whatever
                                    // response arrived.
                                    if (r.inPlanUsage?.counters.isNullOrEmpty())
                                        r.visible = false
                                    items[i] = r
                                }
                            }
                            portfolioItemsMutable.postValue(ArrayList(items))
                        }
                    }
                })
    }

    /**
     * Called from loadPortfolio's result listener when a section waits on a pending portfolio
     * request. Disposing the old subscription first keeps repeated loads down to a single
     * listener. The event's session is handed on to handleSessionPortfolio.
     */
    private fun subscribeSessionEvents() {
        AppLogger.logDebug(AppLogger.LogCategory.MCARE, "Subscribing to listen SessionPortfolioEvent")
        this.subscription?.dispose()
        this.subscription = EventBus.observeEvents(SessionUpdateEvent::class.java)
                .subscribe { handleSessionPortfolio(it.session) }
    }

    /**
     * Runs on the first SessionUpdateEvent after subscribing and disposes the subscription at
     * once, so later events do not refresh these sections. It fills the account-numbers and
     * fixed-plan sections from Session.getInstance(), and the session argument is not read. It
     * then clears portfolioRequested and posts a snapshot.
     */
    private fun handleSessionPortfolio(session: Session) {
        AppLogger.logDebug(AppLogger.LogCategory.MCARE, "SessionPortfolioEvent received")
        this.subscription?.dispose()

        synchronized(this.items) {
            this.items.forEachIndexed { index, portfolioItem ->
                if (portfolioItem.item.type == UsageSection.USAGEACCOUNTNUMBERS_XL) {
                    AppLogger.logDebug(AppLogger.LogCategory.MCARE, "USAGEACCOUNTNUMBERS_XL content available")
                    val r = PortfolioItem(portfolioItem)
                    val customerData = Session.getInstance().getPortfolio()
                    // A missing portfolio falls back to an empty list, which hides the section.
                    // Example: a null portfolio gives emptyList, visible false and services = [].
                    // A non-null services list lets equals compare this item normally.
                    val services = customerData?.getServicesForAccount(Session.getInstance().getAccountNumber()) ?: emptyList<ServiceDetails>()
                    if (services.isNullOrEmpty())
                        r.visible = false
                    r.services = services
                    r.portfolioRequested = false
                    this.items[index] = r
                }

                if (portfolioItem.item.type == UsageSection.USAGEFIXEDPLAN_XL) {
                    AppLogger.logDebug(AppLogger.LogCategory.MCARE, "USAGEFIXEDPLAN_XL content available")
                    val r = PortfolioItem(portfolioItem)
                    // Here the selected service only decides visibility and is not stored on the
                    // item. A selected service that is not a ServiceDetails counts as none because
                    // of the safe cast.
                    val selectedService = (Session.getInstance().getSelectedService() as? ServiceDetails)
                    if (selectedService == null)
                        r.visible = false
                    r.portfolioRequested = false
                    this.items[index] = r
                }
            }
            this.portfolioItemsMutable.postValue(ArrayList(this.items))
        }

    }

    /**
     * Requests add-on counters for USAGEADDON_XL items. As in the other counter loaders, only the
     * result path hides a section whose counters are null or empty.
     */
    private fun loadAddonUsage()
    {
        requestTask(AddonCountersRequest(ScreenInfo())) {

        }
                .setErrorListener(object: ServiceCallTask.ServiceCallListener<CountersResponse2> {
                    override fun onServiceCallResult(task: ServiceCallTask<CountersResponse2>, response: CountersResponse2) {
                        val countersResponse = response as CountersResponse2
                        synchronized(items)
                        {
                            items.forEachIndexed {i, portfolioItem ->
                                if (portfolioItem.item.type == UsageSection.USAGEADDON_XL) {
                                    val r = PortfolioItem(portfolioItem)
                                    r.addonUsage = countersResponse
                                    items[i] = r
                                }
                            }
                            portfolioItemsMutable.postValue(ArrayList(items))
                        }
                    }
                })
                .setResultListener(object: ServiceCallTask.ServiceCallListener<CountersResponse2> {
                    override fun onServiceCallResult(task: ServiceCallTask<CountersResponse2>, response: CountersResponse2) {
                        val countersResponse = response as CountersResponse2
                        synchronized(items)
                        {
                            items.forEachIndexed {i, portfolioItem ->
                                if (portfolioItem.item.type == UsageSection.USAGEADDON_XL) {
                                    val r = PortfolioItem(portfolioItem)
                                    r.addonUsage = countersResponse
                                    if (r.addonUsage?.counters.isNullOrEmpty())
                                        r.visible = false

                                    items[i] = r
                                }
                            }
                            portfolioItemsMutable.postValue(ArrayList(items))
                        }
                    }
                })
    }

    /**
     * Disposes the session subscription, if one was made, so events stop reaching this view model
     * once it is cleared.
     */
    override fun onCleared() {
        this.subscription?.dispose()
        super.onCleared()
    }

    /**
     * Requests the section configuration and, on success, rebuilds the whole section list and
     * starts the data requests it needs. Calling it again replaces items wholesale, which drops
     * data stored by earlier loaders.
     */
    fun loadPortfolio()
    {
        actionEvents.clear()

        val contactPointsTask: ServiceCallTask<ZoneItemsResponse2> = requestTask(ContentUsageConfigRequest(ScreenInfo())) {

        }
        // On error the configuration response goes to zoneLiveData instead of building items, so
        // items and portfolioItemsLiveData keep their previous contents.
        contactPointsTask.setErrorListener(object: ServiceCallTask.ServiceCallListener<ZoneItemsResponse2> {
            override fun onServiceCallResult(task: ServiceCallTask<ZoneItemsResponse2>, response: ZoneItemsResponse2) {
                val zoneItemsResponse2 = response as ZoneItemsResponse2
                zoneEvents.postValue(zoneItemsResponse2)
            }
        })
        .setResultListener(object: ServiceCallTask.ServiceCallListener<ZoneItemsResponse2> {
            override fun onServiceCallResult(task: ServiceCallTask<ZoneItemsResponse2>, response: ZoneItemsResponse2) {
                val zoneItemsResponse2 = response as ZoneItemsResponse2
                val session = Session.getInstance()
                // Items and flags are built locally, outside the lock, and published only once
                // complete. Each flag records that at least one section of that type is present,
                // so each loader runs once however many such sections exist.
                val newItems: ArrayList<PortfolioItem> = ArrayList()
                var loadInPlanUsage = false
                var loadExtraTariff = false
                var loadAddonUsage = false
                var loadPendingLimits = false
                var loadFixedChannelPacks = false
                var subscribeSession = false

                // A null zoneItems list leaves newItems empty: observers receive an empty list and
                // no loader starts.
                zoneItemsResponse2.zoneItems?.forEach {
                    when (it.type)
                    {
                        UsageSection.USAGEINPLAN_XL -> {
                            loadInPlanUsage = true
                            newItems.add(PortfolioItem(it))
                        }

                        UsageSection.USAGEEXTRATARIFF_XL -> {
                            loadExtraTariff = true
                            newItems.add(PortfolioItem(it))
                        }

                        UsageSection.USAGEADDON_XL -> {
                            loadAddonUsage = true
                            newItems.add(PortfolioItem(it))
                        }

                        UsageSection.USAGEEXTRASPENDINGLIMITS_XL -> {
                            loadPendingLimits = true
                            newItems.add(PortfolioItem(it))
                        }

                        UsageSection.USAGEACCOUNTNUMBERS_XL -> {
                            val r = PortfolioItem(it)


                            // A bound PortfolioRequest means portfolio data is still on its way,
                            // so the section waits for the session event instead of reading the
                            // session now.
                            if (TaskGroup.ACTIVITY_HOME_SECONDARY_GROUP.getFirstBinding(PortfolioRequest::class.java) != null)
                            {
                                AppLogger.logDebug(AppLogger.LogCategory.MCARE, "USAGEACCOUNTNUMBERS_XL Portfolio is being requested. Will listen to SessionPortfolioEvent")
                                r.portfolioRequested = true
                                subscribeSession = true
                            }
                            else
                            {
                                // With no portfolio and no pending request nothing will fill this
                                // section, so it is hidden.
                                if (session.getPortfolio() == null)
                                {
                                    r.visible = false
                                    r.portfolioRequested = false
                                    AppLogger.logDebug(AppLogger.LogCategory.MCARE, "USAGEACCOUNTNUMBERS_XL Portfolio is NOT being requested AND no content")
                                }
                                else
                                {
                                    AppLogger.logDebug(AppLogger.LogCategory.MCARE, "USAGEACCOUNTNUMBERS_XL Portfolio is NOT being requested AND we have content")
                                    val services = Session.getInstance().getPortfolio()?.getServicesForAccount(Session.getInstance().getAccountNumber()) ?: emptyList<ServiceDetails>()
                                    if (services.isNullOrEmpty())
                                        r.visible = false
                                    r.services = services
                                    r.portfolioRequested = false
                                }


                            }

                            newItems.add(r)
                        }

                        UsageSection.USAGEFIXEDCHANNELPACKS_XL -> {
                            loadFixedChannelPacks = true
                            newItems.add(PortfolioItem(it))
                        }

                        UsageSection.USAGEFIXEDPLAN_XL -> {
                            val r = PortfolioItem(it)

                            // Uses the same pending-request check as account numbers. Both
                            // sections can set subscribeSession, but subscribeSessionEvents is
                            // still called only once per load.
                            if (TaskGroup.ACTIVITY_HOME_SECONDARY_GROUP.getFirstBinding(PortfolioRequest::class.java) != null)
                            {
                                AppLogger.logDebug(AppLogger.LogCategory.MCARE, "USAGEFIXEDPLAN_XL Portfolio is being requested. Will listen to SessionPortfolioEvent")
                                r.portfolioRequested = true
                                subscribeSession = true
                            }
                            else
                            {
                                val selectedService = session.getSelectedService() as? ServiceDetails

                                if (selectedService == null)
                                {
                                    r.visible = false
                                    r.portfolioRequested = false
                                    AppLogger.logDebug(AppLogger.LogCategory.MCARE, "USAGEFIXEDPLAN_XL Portfolio is NOT being requested AND no content")
                                }
                                else
                                {
                                    r.portfolioRequested = false
                                    AppLogger.logDebug(AppLogger.LogCategory.MCARE, "USAGEFIXEDPLAN_XL Portfolio is NOT being requested AND we have content")
                                }
                            }

                            newItems.add(r)
                        }

                        // _UNKNOWN sections stay in the list but hidden. Every configured section
                        // is added, so the list order matches the configuration order.
                        UsageSection._UNKNOWN -> {
                            val r = PortfolioItem(it)
                            r.visible = false
                            newItems.add(r)
                        }

                        else -> {
                            newItems.add(PortfolioItem(it))
                        }
                    }
                }

                // The list must be replaced before any loader starts. A loader result that patched
                // the old list before this clear would be lost, and one arriving first would find
                // no item to fill.
                synchronized(items)
                {
                    items.clear()
                    items.addAll(newItems)
                    portfolioItemsMutable.postValue(ArrayList(items))
                }

                // Subscribing only after publishing means handleSessionPortfolio finds the waiting
                // sections in items when the event arrives.
                if (subscribeSession)
                {
                    subscribeSessionEvents()
                }

                // Each loader patches items by type under the lock, so these calls can start in
                // any order and their results can arrive in any order.
                if (loadInPlanUsage)
                    loadInPlanUsage()

                if (loadExtraTariff)
                    loadExtraTariff()

                if (loadAddonUsage)
                    loadAddonUsage()

                if (loadPendingLimits)
                    loadExtrasPendingLimits()

                if (loadFixedChannelPacks)
                    loadFixedChannelPacks()
            }
        })
    }
}
