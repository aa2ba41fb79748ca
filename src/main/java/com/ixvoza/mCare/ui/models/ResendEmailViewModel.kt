/*
 * Sends a request to resend an email and turns the outcome into screen content for a result view.
 * resendEmail builds the request, attaches a success listener and an error listener, and each
 * listener posts one ScreenContent to serviceResultLiveData. The two contents differ only in their
 * text keys and result type. Both offer a single close button whose label points the user back to
 * login.
 */
package com.ixvoza.mCare.ui.models

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.ixvoza.mCare.executors.bindings.ServiceCallTask
import com.ixvoza.mCare.extensions.requestTask
import com.ixvoza.mCare.model.ActionButton
import com.ixvoza.mCare.model.GenericText
import com.ixvoza.mCare.model.ScreenContent
import com.ixvoza.mCare.model.requests.ResendEmailRequest
import com.ixvoza.mCare.model.responses.BaseResponse
import com.ixvoza.mCare.model.types.OperationResultType
import com.ixvoza.mCare.ui.base.ScreenInfo
import com.ixvoza.mCare.utils.arch.SingleLiveEvent

class ResendEmailViewModel : ViewModel() {


    //------------- Live data --------------
    private val _voidResult = SingleLiveEvent<Any>()
    /**
     * Exposed as read-only LiveData, so observers cannot set it, because setValue and postValue
     * are not public on LiveData. resendEmail resets it before each request.
     */
    val voidResultLiveData: LiveData<Any> get() = _voidResult

    private val _serviceResult = SingleLiveEvent<ScreenContent>()
    val serviceResultLiveData: LiveData<ScreenContent> get() = _serviceResult

    fun resendEmail() {
        // Reset at the start of every call, before the new request is issued.
        _voidResult.clear()

        // All handling of the outcome happens in the two listeners chained below, because the
        // block given to requestTask is empty.
        requestTask(ResendEmailRequest(ScreenInfo())) { }
                .setResultListener(
                        object : ServiceCallTask.ServiceCallListener<BaseResponse> {
                            override fun onServiceCallResult(task: ServiceCallTask<BaseResponse>?, result: BaseResponse?) {
                                // postValue may be called from any thread and delivers the content
                                // to observers on the main thread. The response object is ignored,
                                // so every successful call produces the same fixed content.
                                _serviceResult.postValue(ScreenContent().apply {
                                    description = GenericText("texts.mva10.portfolio.resend.email.success.description")
                                    subDescription = GenericText("texts.mva10.portfolio.resend.email.success.subdescription")
                                    buttons = ArrayList(listOf(ActionButton().apply {
                                        label = GenericText("texts.mva10.button.resend.email.go.to.login")
                                        action = ActionButton.ACTION_CLOSE
                                    }))
                                    type = OperationResultType.SUCCESS
                                })
                            }
                        })
                .setErrorListener(
                        object : ServiceCallTask.ServiceCallListener<BaseResponse> {
                            // Same structure as the success branch, but with error text keys and
                            // OperationResultType.ERROR, so observers tell the outcomes apart by
                            // type rather than by content.
                            override fun onServiceCallResult(task: ServiceCallTask<BaseResponse>?, result: BaseResponse?) {
                                _serviceResult.postValue(ScreenContent().apply {
                                    description = GenericText("texts.mva10.portfolio.resend.email.error.description")
                                    subDescription = GenericText("texts.mva10.portfolio.resend.email.error.subdescription")
                                    buttons = ArrayList(listOf(ActionButton().apply {
                                        label = GenericText("texts.mva10.button.resend.email.go.to.login")
                                        action = ActionButton.ACTION_CLOSE
                                    }))
                                    type = OperationResultType.ERROR
                                })
                            }
                        })
    }
}
