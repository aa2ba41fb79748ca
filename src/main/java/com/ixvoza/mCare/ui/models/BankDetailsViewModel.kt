/*
 * Validates an IBAN through a service request and reports the answer to the screen over two
 * LiveData streams. requestBankDetails builds the request with the given iban, then attaches an
 * error listener that posts the response's screen content to detailsView and a result listener
 * that posts the iban, bank and bic to bankDetailsView. Each stream is a private SingleLiveEvent
 * exposed read-only, so only this class posts to it.
 */
package com.ixvoza.mCare.ui.models

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.ixvoza.mCare.executors.bindings.ServiceCallTask
import com.ixvoza.mCare.extensions.requestTask
import com.ixvoza.mCare.model.ScreenContent
import com.ixvoza.mCare.model.requests.NationalDirectDebitValidateRequest
import com.ixvoza.mCare.model.responses.BankDetailsResponse
import com.ixvoza.mCare.model.responses.BaseResponse
import com.ixvoza.mCare.ui.base.ScreenInfo
import com.ixvoza.mCare.utils.arch.SingleLiveEvent

class BankDetailsViewModel : ViewModel() {

    /**
     * All fields are nullable with null defaults, so a payload can be built when any of them is
     * absent.
     */
    data class IbanDetailsPayload(val iban: String? = null, val bank: String? = null, val bic: String? = null)

    private val signal = SingleLiveEvent<Any>()

    val signalView : LiveData<Any>
        get() = signal

    private val details = SingleLiveEvent<ScreenContent>()

    val detailsView : LiveData<ScreenContent>
        get() = details

    private val bankDetails = SingleLiveEvent<IbanDetailsPayload>()

    val bankDetailsView : LiveData<IbanDetailsPayload>
        get() = bankDetails


    fun requestBankDetails(iban: String) {
        signal.clear()
        requestTask(NationalDirectDebitValidateRequest(ScreenInfo())) {
            this.iban = iban
        }
            .setErrorListener(object : ServiceCallTask.ServiceCallListener<BankDetailsResponse> {
                override fun onServiceCallResult(mTask: ServiceCallTask<BankDetailsResponse>, response: BankDetailsResponse) {
                    // postValue may be called off the main thread; if several values are posted
                    // before the main thread runs, observers get only the last.
                    details.postValue((response as BankDetailsResponse).operationResult)
                }
            })
            .setResultListener(object : ServiceCallTask.ServiceCallListener<BankDetailsResponse> {
                override fun onServiceCallResult(mTask: ServiceCallTask<BankDetailsResponse>, response: BankDetailsResponse) {
                    bankDetails.postValue((response as BankDetailsResponse).run {
                        IbanDetailsPayload(iban, bank, bic)
                    })
                }
            })
    }

}
