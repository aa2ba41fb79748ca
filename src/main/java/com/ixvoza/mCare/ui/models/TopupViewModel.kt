package com.ixvoza.mCare.ui.models

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.ixvoza.mCare.events.EmptyEvent
import com.ixvoza.mCare.events.EventBus
import com.ixvoza.mCare.executors.TaskFuture
import com.ixvoza.mCare.executors.bindings.ServiceCallTask
import com.ixvoza.mCare.extensions.requestTask
import com.ixvoza.mCare.model.AutomaticTopup
import com.ixvoza.mCare.model.ScreenContent
import com.ixvoza.mCare.model.requests.AutomaticTopupRequest2
import com.ixvoza.mCare.model.responses.BaseResponse
import com.ixvoza.mCare.model.types.TopupPeriodicity
import com.ixvoza.mCare.ui.base.ScreenInfo

class TopupViewModel: ViewModel() {

    val result = MutableLiveData<ScreenContent>()

    /**
     * Must be assigned before loadStatus runs, which reads its id and msisdn; otherwise the
     * lateinit access throws.
     */
    lateinit var automaticTopup: AutomaticTopup
    var topupType: TopupPeriodicity? = null

    fun loadStatus(){
        val automaticTopupTask = requestTask(AutomaticTopupRequest2(ScreenInfo(), automaticTopup.id, automaticTopup.msisdn)) {}

        // Set before the result listener: a late result listener consumes an answer that has already come, which a
        // completion listener set after it would then never get.
        automaticTopupTask.setOnCompletedListener(object: TaskFuture.OnCompletedListener<BaseResponse>{
            override fun onTaskCompleted(task: TaskFuture<BaseResponse>?, response: BaseResponse) {
                // Sets value rather than posting it, so this listener must run on the main thread.
                result.value = response.operationResult
            }
        })

        automaticTopupTask.setResultListener(object : ServiceCallTask.ServiceCallListener<BaseResponse>{
                override fun onServiceCallResult(mTask: ServiceCallTask<BaseResponse>, response: BaseResponse) {
                    // This listener only broadcasts that a response arrived; the screen content
                    // reaches result through the completion listener above.
                    EventBus.post(EmptyEvent())
                }

            })
    }

}
