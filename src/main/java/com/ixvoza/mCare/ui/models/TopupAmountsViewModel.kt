/*
 * Loads top-up amount options for a target number through one of two requests. Both requests feed
 * the same postTopupAmounts step, whether they succeed or fail. That step posts an eligible
 * payload with the minimum, maximum, formatted bounds and amount list. It posts an ineligible
 * payload with the server's operation result when the status is not success or the list is null or
 * empty.
 */
package com.ixvoza.mCare.ui.models

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.ixvoza.mCare.executors.bindings.ServiceCallTask
import com.ixvoza.mCare.extensions.requestTask
import com.ixvoza.mCare.model.ScreenContent
import com.ixvoza.mCare.model.requests.RecurringTopupAmountsRequest
import com.ixvoza.mCare.model.requests.TopupAmountsRequest
import com.ixvoza.mCare.model.responses.BaseResponse
import com.ixvoza.mCare.model.responses.NbaOffersRangeResponse
import com.ixvoza.mCare.ui.base.ScreenInfo
import com.ixvoza.mCare.utils.StringUtils
import com.ixvoza.mCare.utils.arch.SingleLiveEvent

class TopupAmountsViewModel  : ViewModel() {

    /**
     * Cleared at the start of each load.
     */
    private val requestTrigger  = SingleLiveEvent<Any>()
    val requestEvents : LiveData<Any> = requestTrigger

    /**
     * When eligible is false, only targetMsisdn and operationResult are filled, and every other
     * optional field is null.
     */
    data class TopupAmountsPayload(val targetMsisdn: String,
                                   val eligible : Boolean,
                                   val minimum: Int? = null,
                                   val maximum : Int? = null,
                                   val formattedMinimum: String? = null,
                                   val formattedMaximum: String? = null,
                                   val amounts : List<Int>? = null,
                                   val operationResult:ScreenContent? = null)
    private val amountsEvents = SingleLiveEvent<TopupAmountsPayload>()
    val topupAmountsEvents : LiveData<TopupAmountsPayload> = amountsEvents

    private fun postTopupAmounts(targetMsisdn: String, response: NbaOffersRangeResponse) {
        // Eligibility needs both a success status and a non-empty items list. A success status
        // with an empty list still counts as ineligible.
        if (response.statusCodeEnum.isSuccess && !response.items.isNullOrEmpty()) {
            amountsEvents.postValue(TopupAmountsPayload(
                    targetMsisdn,
                    true,
                    response.minimum,
                    response.maximum,
                    StringUtils.formatAmount(response.minimum, false),
                    StringUtils.formatAmount(response.maximum, false),
                    response.items,
                    null))
        } else {
            amountsEvents.postValue(TopupAmountsPayload(targetMsisdn, false, null, null, null, null, null, response.operationResult))
        }
    }

    /**
     * Uses the recurring top-up amounts request. The empty block leaves the request as
     * constructed.
     */
    fun loadTopupAmounts(topupTargetMsisdn: String) {
        requestTrigger.clear()
        requestTask(RecurringTopupAmountsRequest(ScreenInfo(), topupTargetMsisdn)) {}.
            setErrorListener { s, rawResult ->
                val result = rawResult as NbaOffersRangeResponse
                postTopupAmounts(topupTargetMsisdn, result)
            }.setResultListener { s, rawResult ->
                val result = rawResult as NbaOffersRangeResponse
                postTopupAmounts(topupTargetMsisdn, result)
            }
    }

    /**
     * Same flow as loadTopupAmounts, but sends TopupAmountsRequest instead of the recurring
     * request.
     */
    fun loadTopupLimits(topupTargetMsisdn: String) {
        requestTrigger.clear()
        val topupAmountsRequest = TopupAmountsRequest(ScreenInfo(), topupTargetMsisdn)
        requestTask(topupAmountsRequest) {}.
                setErrorListener { s, rawResult ->
                    val result = rawResult as NbaOffersRangeResponse
                    // Error and success results again share postTopupAmounts, so failures surface
                    // as an ineligible payload.
                    postTopupAmounts(topupTargetMsisdn, result)
                }.setResultListener { s, rawResult ->
                    val result = rawResult as NbaOffersRangeResponse
                    postTopupAmounts(topupTargetMsisdn, result)
                }
    }
}
