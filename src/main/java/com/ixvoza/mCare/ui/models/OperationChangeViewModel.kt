/*
 * Sends a recurring top-up update built from an operation, an amount and a target number, and
 * posts the server's operationResult to results from both the error and the success path.
 */
package com.ixvoza.mCare.ui.models

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.ixvoza.mCare.extensions.requestTask
import com.ixvoza.mCare.model.ScreenContent
import com.ixvoza.mCare.model.requests.RecurringTopupUpdateRequest
import com.ixvoza.mCare.model.types.RecurringTopupOperationType
import com.ixvoza.mCare.ui.base.ScreenInfo
import com.ixvoza.mCare.utils.arch.SingleLiveEvent

class OperationChangeViewModel : ViewModel() {

    private val resultSignal = SingleLiveEvent<ScreenContent>()
    private val resetSignal = SingleLiveEvent<Any>()

    val results = resultSignal as LiveData<ScreenContent>
    val reset = resetSignal as LiveData<Any>

    /**
     * selectedOperation is sent as the request's amount, and operation is sent in its string form.
     */
    fun submitOperationChange(selectedOperation: Int, operation: RecurringTopupOperationType, targetMsisdn: String?) {
        resetSignal.clear()
        requestTask(RecurringTopupUpdateRequest(ScreenInfo()), {
            this.operation = operation.toString()
            amount = selectedOperation
            this.targetMsisdn = targetMsisdn
        }).setErrorListener { _, result -> resultSignal.postValue(result.operationResult) }
                .setResultListener { _, result -> resultSignal.postValue(result.operationResult) }
    }
}
