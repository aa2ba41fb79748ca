/*
 * Starts an MB WAY payment of an amount for an optional target number and nif. It reports the
 * success or error ScreenContent through thresholdLiveData.
 */
package com.ixvoza.mCare.ui.models

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.ixvoza.mCare.extensions.requestTask
import com.ixvoza.mCare.model.ScreenContent
import com.ixvoza.mCare.model.requests.MbwayCreateRequest
import com.ixvoza.mCare.ui.base.ScreenInfo
import com.ixvoza.mCare.utils.arch.SingleLiveEvent

class MbwayViewModel : ViewModel() {
    private val objectResults: SingleLiveEvent<Any> = SingleLiveEvent()
    val objectLiveData: LiveData<Any> = objectResults

    private val thresholdResult = SingleLiveEvent<ScreenContent>()
    val thresholdLiveData: LiveData<ScreenContent> = thresholdResult

    /**
     * targetMsisdn and nif are nullable and are passed to the request unchanged. numberMBWay is
     * the number that receives the payment prompt.
     */
    fun submitMbway(amount: Int, numberMBWay: String, targetMsisdn: String?, nif: String?) {
        objectResults.clear()

        requestTask(MbwayCreateRequest(ScreenInfo())) {
            this.amount = amount
            this.mbwayMsisdn = numberMBWay
            this.targetMsisdn = targetMsisdn
            this.nif = nif
        }.apply {
            // Error and success both post operationResult to the same LiveData, so the screen
            // reacts to either one through a single observer.
            setErrorListener { _, result -> thresholdResult.postValue(result.operationResult) }
            setResultListener { _, result -> thresholdResult.postValue(result.operationResult) }

        }
    }
}
