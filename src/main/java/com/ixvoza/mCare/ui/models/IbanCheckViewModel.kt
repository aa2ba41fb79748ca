/*
 * Sends a direct-debit cancel request for an IBAN, national or international by type, and reports
 * the outcome as a ResultPayload on the results stream. The request is configured inside the
 * requestTask block with only the IBAN, and its listeners post success or failure together with
 * the returned operationResult.
 */
package com.ixvoza.mCare.ui.models

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.ixvoza.mCare.extensions.requestTask
import com.ixvoza.mCare.model.ScreenContent
import com.ixvoza.mCare.model.requests.InternationalDirectDebitCancelRequest
import com.ixvoza.mCare.model.requests.NationalDirectDebitCancelRequest
import com.ixvoza.mCare.model.types.IbanType
import com.ixvoza.mCare.ui.base.ScreenInfo
import com.ixvoza.mCare.utils.arch.SingleLiveEvent

class IbanCheckViewModel : ViewModel() {

    private val resultSignal = SingleLiveEvent<ResultPayload>()
    private val resetSignal = SingleLiveEvent<Any>()

    val results = resultSignal as LiveData<ResultPayload>
    val reset = resetSignal as LiveData<Any>

    /**
     * Any type other than INTERNATIONAL, null included, falls through to the national cancel
     * request.
     */
    fun checkIban(ibanType: IbanType?, iban: String?) {
        resetSignal.clear()
        if (ibanType == IbanType.INTERNATIONAL) {

            requestTask(InternationalDirectDebitCancelRequest(ScreenInfo()), {
                this.iban = iban
            }).setErrorListener { _, result ->
                resultSignal.postValue(ResultPayload(success = false, operationResult = result.operationResult))
            }.setResultListener { _, result ->
                resultSignal.postValue(ResultPayload(success = true, operationResult = result.operationResult))
            }

        } else { // else 'IbanType.NATIONAL'

            requestTask(NationalDirectDebitCancelRequest(ScreenInfo()), {
                this.iban = iban
            }).setErrorListener { _, result ->
                resultSignal.postValue(ResultPayload(success = false, operationResult = result.operationResult))
            }.setResultListener { _, result ->
                resultSignal.postValue(ResultPayload(success = true, operationResult = result.operationResult))
            }
        }
    }

    /**
     * success is the only field that separates the error path from the result path, since both
     * carry an operationResult.
     */
    data class ResultPayload(val success: Boolean, val operationResult: ScreenContent)
}
