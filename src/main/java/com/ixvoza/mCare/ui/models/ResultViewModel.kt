/*
 * Submits an automatic payment request and reports the outcome to the screen. submitRequest builds
 * the request from the given value and attaches two listeners, each posting a ResultPayload to
 * resultsView: false with the response's screen content on error, true with it on success.
 * signalView is cleared at the start of each submission.
 */
package com.ixvoza.mCare.ui.models

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.ixvoza.mCare.executors.bindings.ServiceCallTask
import com.ixvoza.mCare.extensions.requestTask
import com.ixvoza.mCare.model.ScreenContent
import com.ixvoza.mCare.model.requests.AutomaticPaymentRequest
import com.ixvoza.mCare.model.responses.BaseResponse
import com.ixvoza.mCare.ui.base.ScreenInfo
import com.ixvoza.mCare.utils.arch.SingleLiveEvent

class ResultViewModel: ViewModel() {


    /**
     * operationResult is filled on both outcomes, so the screen can show the server's content
     * whether or not the payment went through.
     */
    data class ResultPayload(val success: Boolean, val operationResult: ScreenContent)

    private val signal = SingleLiveEvent<Any>()

    val signalView : LiveData<Any>
        get() = signal

    private val results = SingleLiveEvent<ResultPayload>()

    val resultsView : LiveData<ResultPayload>
        get() = results

    fun submitRequest(value: String?) {

        signal.clear()
        // UpdateRequestInitializer sets nothing, so the request carries only what the constructor
        // was given.
        requestTask(AutomaticPaymentRequest(ScreenInfo(), value), UpdateRequestInitializer)
                .setErrorListener(object : ServiceCallTask.ServiceCallListener<BaseResponse> {

                    override fun onServiceCallResult(mTask: ServiceCallTask<BaseResponse>, response: BaseResponse) {
                        results.postValue(ResultPayload(false,response.operationResult))
                    }

                })
                .setResultListener(object : ServiceCallTask.ServiceCallListener<BaseResponse> {

                    override fun onServiceCallResult(mTask: ServiceCallTask<BaseResponse>, response: BaseResponse) {
                        results.postValue(ResultPayload(true, response.operationResult))

                    }

                })
    }

    private object UpdateRequestInitializer: (AutomaticPaymentRequest) -> Unit {

        override fun invoke(request: AutomaticPaymentRequest) {
        }

    }
}
