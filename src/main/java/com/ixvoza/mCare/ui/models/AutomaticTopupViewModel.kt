/*
 * Keeps the automatic top-ups shown on a screen and turns them into list items and filter options.
 * loadAutomaticTopups or updateAutomaticTopups stores the list in automaticTopups. applyFilter
 * then rebuilds both the visible items and the filter options from that stored list.
 * changeItemStatus sends an enable or disable request. On success it flips the status inside the
 * items already shown and re-emits them; on failure it publishes an AutomaticTopupRequestPayload
 * to operationResult.
 */
package com.ixvoza.mCare.ui.models

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.ixvoza.mCare.executors.bindings.ServiceCallTask
import com.ixvoza.mCare.extensions.requestTask
import com.ixvoza.mCare.model.AutomaticTopup
import com.ixvoza.mCare.model.ScreenContent
import com.ixvoza.mCare.model.requests.AutomaticTopupEnableRequest
import com.ixvoza.mCare.model.requests.AutomaticTopupRequest
import com.ixvoza.mCare.model.requests.DisableAutomaticTopupRequest
import com.ixvoza.mCare.model.responses.AutomaticTopupsResponse
import com.ixvoza.mCare.model.responses.BaseResponse
import com.ixvoza.mCare.model.types.SubscriptionStatus
import com.ixvoza.mCare.ui.base.ScreenInfo
import com.ixvoza.mCare.ui.custom.AutomaticTopupListItem
import com.ixvoza.mCare.ui.custom.TopupFilterAdapter.TopupFilterListItem
import com.ixvoza.mCare.ui.custom.TopupMessageType
import com.ixvoza.mCare.utils.arch.SingleLiveEvent

class AutomaticTopupViewModel : ViewModel() {

    /**
     * Last list received from the service or from updateAutomaticTopups, null until one arrives;
     * every filter pass reads from it rather than from listItems.
     */
    private var automaticTopups: List<AutomaticTopup>? = null

    private val refreshTrigger = SingleLiveEvent<Any>()
    val refreshTriggerData: LiveData<Any> = refreshTrigger

    private val topupsResponse = SingleLiveEvent<AutomaticTopupsResponse>()
    val topupsResponseData: LiveData<AutomaticTopupsResponse> = topupsResponse

    private val listItemsSource = SingleLiveEvent<List<AutomaticTopupListItem>>()
    /**
     * Exposed as MutableLiveData so notifyObservers can reassign its value; it is the same object
     * as listItemsSource.
     */
    val listItems: MutableLiveData<List<AutomaticTopupListItem>> = listItemsSource

    private val filterOptionsSource = SingleLiveEvent<List<TopupFilterListItem>>()
    val filterOptions: LiveData<List<TopupFilterListItem>> = filterOptionsSource

    val operationResult = MutableLiveData<AutomaticTopupRequestPayload>()

    fun refreshItems() {
        notifyObservers(listItems)
    }

    // Re-emits the current value so observers are notified again
    private fun <T> notifyObservers(data: MutableLiveData<T>) {
        // This is setValue, so it must run on the main thread; a null value is simply re-emitted
        // as null.
        data.value = data.value
    }

    fun loadAutomaticTopups() {
        refreshTrigger.clear()
        // Errors reach the view through topupsResponseData; a successful response replaces the
        // stored list and resets the filter to show everything.
        requestTask(AutomaticTopupRequest(ScreenInfo())) {}.setErrorListener { _, result ->
            this.topupsResponse.postValue(result)
        }.setResultListener { _, result ->
            automaticTopups = result.automaticTopups
            // For a non-empty list, applyFilter(null) already builds the filter options with the
            // same arguments as the call below.
            applyFilter(null)
            if (result.automaticTopups?.isNotEmpty() == true) {
                buildFilterOptions(result.automaticTopups!!, null)
            }
        }
    }

    /**
     * With a null or blank targetMsisdn every top-up is shown; otherwise only those whose msisdn
     * equals it ignoring case. A missing or empty list, or a filter matching nothing, yields a
     * single EMPTY_DISCLAIMER item. Example: top-ups for "A" and "B" filtered by "b" give one
     * TOPUP item for "B".
     */
    fun applyFilter(targetMsisdn: String?){
        val viewListItems = mutableListOf<AutomaticTopupListItem>()
        if (automaticTopups.isNullOrEmpty()) {
            viewListItems.add(AutomaticTopupListItem(TopupMessageType.EMPTY_DISCLAIMER))
        } else {
            automaticTopups?.let {
                buildFilterOptions(it, targetMsisdn)
                if (targetMsisdn.isNullOrBlank()) {
                    it.forEach {
                        viewListItems.add(AutomaticTopupListItem(TopupMessageType.TOPUP, it))
                    }
                } else {
                    it.forEach {
                        if (targetMsisdn.equals(it.msisdn, true)){
                            viewListItems.add(AutomaticTopupListItem(TopupMessageType.TOPUP, it))
                        }
                    }
                    if (viewListItems.isEmpty()) {
                        viewListItems.add(AutomaticTopupListItem(TopupMessageType.EMPTY_DISCLAIMER))
                    }
                }
            }
        }
        // postValue delivers asynchronously, so listItems.value can still hold the previous list
        // right after this returns.
        listItemsSource.postValue(viewListItems)
    }


    fun updateAutomaticTopups(it: List<AutomaticTopup>?) {
        automaticTopups = it
        applyFilter(null)
        if (automaticTopups?.isNotEmpty() == true) {
            buildFilterOptions(automaticTopups!!, null)
        }
    }

    /**
     * The "all" option comes first and is selected only when targetMsisdn is null or empty. It is
     * followed by one option per distinct non-null msisdn, in list order, selected when it equals
     * targetMsisdn exactly. Example: msisdns A, B, A with target B give all (unselected), A
     * (unselected), B (selected).
     */
    private fun buildFilterOptions(automaticTopups: List<AutomaticTopup>, targetMsisdn: String?) {
        val filters = mutableListOf<TopupFilterListItem>()
        filters.add(
            if (targetMsisdn.isNullOrEmpty()) {
                TopupFilterListItem(
                    msisdn = "",
                    textKey = "texts.mva10.payments.automatic.topup.list.filter.all",
                    selected = true
                )
            }
            else {
                TopupFilterListItem(
                    msisdn = "",
                    textKey = "texts.mva10.payments.automatic.topup.list.filter.all",
                    selected = false
                )
            })

        automaticTopups.forEach {
            // Top-ups without an msisdn get no filter option.
            val msisdn = it.msisdn ?: return@forEach
            if (!containsFilterOption(filters, msisdn)) {
                if (targetMsisdn != null && msisdn == targetMsisdn) {
                    filters.add(TopupFilterListItem(msisdn = msisdn, textKey = null, selected = true))
                } else {
                    filters.add(TopupFilterListItem(msisdn = msisdn, textKey = null, selected = false))
                }
            }
        }
        filterOptionsSource.postValue(filters)
    }

    private fun containsFilterOption(filters: MutableList<TopupFilterListItem>, msisdn: String): Boolean =
        filters.any { it.msisdn == msisdn }


    /**
     * Only ACTIVE or SUSPENDED items produce a request; for any other status nothing is sent and
     * no listener is attached.
     */
    fun changeItemStatus(item: AutomaticTopup) {
        val request = createStatusChangeRequest(item)
        request?.setResultListener { _, _ ->
            toggleItemStatus(item.id)
        }?.setErrorListener { _, result ->
            operationResult.value = AutomaticTopupRequestPayload(result.operationResult, item)
        }
    }

    private fun toggleItemStatus(topupId: String?) {
        // Takes the first shown item whose data id equals topupId, so a null id matches data with
        // a null id, and flips its status in place. Any other status is left unchanged.
        listItems.value?.firstOrNull { it.itemData?.id == topupId }?.itemData?.let {
            it.status = when (it.status) {
                SubscriptionStatus.SUSPENDED -> SubscriptionStatus.ACTIVE
                SubscriptionStatus.ACTIVE -> SubscriptionStatus.SUSPENDED
                else -> return@let
            }
        }
        // Runs even when no item matched, so observers get the current list again in every case.
        notifyObservers(listItems)
    }

    /**
     * SUSPENDED maps to an enable request and ACTIVE to a disable request, each carrying the
     * top-up's id and msisdn.
     */
    private fun createStatusChangeRequest(data: AutomaticTopup): ServiceCallTask<BaseResponse>? =
        when (data.status) {
            SubscriptionStatus.SUSPENDED -> requestTask(
                AutomaticTopupEnableRequest(ScreenInfo())
            ) {
                this.automaticPaymentId = data.id
                this.targetMsisdn = data.msisdn
            }

            SubscriptionStatus.ACTIVE -> requestTask(
                DisableAutomaticTopupRequest(ScreenInfo())
            ) {
                this.automaticPaymentId = data.id
                this.targetMsisdn = data.msisdn
            }

            else -> null
        }

    /**
     * Pairs the service's operation result with the top-up whose status change failed.
     */
    data class AutomaticTopupRequestPayload(
        val operationResult: ScreenContent,
        val item: AutomaticTopup
    )
}
