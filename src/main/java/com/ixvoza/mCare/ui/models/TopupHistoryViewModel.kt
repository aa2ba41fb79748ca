/*
 * Shows the automatic top-up history as a list of row items, reloading from the server whenever
 * the date interval is set or reset. loadTopupHistory sends the current interval as start and end
 * timestamps. buildItems turns a successful response into rows, while an error response goes to
 * operationResult. showItems builds rows from a list the caller already has, without sending a
 * request.
 */
package com.ixvoza.mCare.ui.models

import androidx.core.util.Pair
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.ixvoza.mCare.executors.bindings.ServiceCallTask
import com.ixvoza.mCare.extensions.requestTask
import com.ixvoza.mCare.model.ScreenContent
import com.ixvoza.mCare.model.requests.AutomaticTopupHistoryRequest
import com.ixvoza.mCare.model.responses.BaseResponse
import com.ixvoza.mCare.model.responses.ItemListResponse
import com.ixvoza.mCare.model.responses.PaymentTransactionHistoryItem
import com.ixvoza.mCare.ui.base.ScreenInfo
import com.ixvoza.mCare.ui.custom.AutomaticTopupHistoryItem
import com.ixvoza.mCare.ui.custom.CampaignItemType

class TopupHistoryViewModel : ViewModel() {
    /**
     * Null means no date filter, so both timestamps are then sent as null.
     */
    private var interval: Pair<Long, Long>? = null
    val topupItems = MutableLiveData<List<AutomaticTopupHistoryItem>>()
    val operationResult = MutableLiveData<ScreenContent>()
    fun resetInterval() {
        interval = null
        loadTopupHistory()
    }

    fun showItems(items: ArrayList<PaymentTransactionHistoryItem>?) {
        buildItems(items)
    }

    fun setInterval(interval: Pair<Long, Long>) {
        this.interval = interval
        loadTopupHistory()
    }

    private fun loadTopupHistory() {
        AutomaticTopupHistoryRequest(ScreenInfo())
                .requestTask {
                    startTimestamp = interval?.first
                    endTimestamp = interval?.second
                }
                .setResultListener(object : ServiceCallTask.ServiceCallListener<ItemListResponse> {
                    override fun onServiceCallResult(task: ServiceCallTask<ItemListResponse>, result: ItemListResponse) {
                        val response = result as ItemListResponse
                        buildItems(response.items)
                    }
                })
            .setErrorListener(object : ServiceCallTask.ServiceCallListener<ItemListResponse> {
                    override fun onServiceCallResult(task: ServiceCallTask<ItemListResponse>, result: ItemListResponse) {
                        val r1 = result as ItemListResponse
                        operationResult.value = r1.operationResult
                    }

                })
    }

    private fun buildItems(items: ArrayList<PaymentTransactionHistoryItem>?) {
        val items2 = ArrayList<AutomaticTopupHistoryItem>()
        // The date picker row always comes first and carries the current interval. For example,
        // two items give the picker plus two TOPUP rows, while a null or empty list gives the
        // picker plus the empty disclaimer.
        items2.add(AutomaticTopupHistoryItem(CampaignItemType.DATE_PICKER, null, interval))
        if (items == null || items.isEmpty()) items2.add(AutomaticTopupHistoryItem(CampaignItemType.EMPTY_DISCLAIMER))
        if (items != null) {
            for (item in items) items2.add(AutomaticTopupHistoryItem(CampaignItemType.TOPUP, item))
        }
        // setValue must run on the main thread, so every caller of buildItems has to be on it as
        // well.
        topupItems.setValue(items2)
    }
}
