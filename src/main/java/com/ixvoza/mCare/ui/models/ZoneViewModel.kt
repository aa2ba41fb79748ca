/*
 * Requests top-up zone content for a default ScreenInfo and reports the outcome as single-shot
 * LiveData events. loadZone clears the action event, then attaches two listeners to the request
 * task. On error, the whole response is posted on zoneResult. On success, only its zoneItems list
 * is posted on zoneItems.
 */
package com.ixvoza.mCare.ui.models

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.ixvoza.mCare.extensions.requestTask
import com.ixvoza.mCare.executors.bindings.ServiceCallTask
import com.ixvoza.mCare.executors.bindings.ServiceCallTask.ServiceCallListener
import com.ixvoza.mCare.model.MyPlanTopupsWidgetConfig
import com.ixvoza.mCare.model.requests.TopupsContentRequest
import com.ixvoza.mCare.model.responses.BaseResponse
import com.ixvoza.mCare.model.responses.ZoneItemsResponse
import com.ixvoza.mCare.ui.base.ScreenInfo
import com.ixvoza.mCare.utils.arch.SingleLiveEvent

class ZoneViewModel : ViewModel() {

    // dummy event that indicates start/end of some generic actions
    private val actionEvents = SingleLiveEvent<Any>()
    val actionEventsLive: LiveData<Any> get() = actionEvents

    private val zoneResult = SingleLiveEvent<ZoneItemsResponse>()
    val zoneResultLive: LiveData<ZoneItemsResponse> get() = zoneResult

    private val zoneItems = SingleLiveEvent<List<MyPlanTopupsWidgetConfig>>()
    val zoneItemsLive: LiveData<List<MyPlanTopupsWidgetConfig>> get() = zoneItems

    fun loadZone() {
        actionEvents.clear()

       // The trailing lambda is empty, so all handling happens in the listeners set on the
       // returned task.
       requestTask(TopupsContentRequest(ScreenInfo())) { }
           .setErrorListener(object : ServiceCallListener<ZoneItemsResponse> {
               override fun onServiceCallResult(task: ServiceCallTask<ZoneItemsResponse>, result: ZoneItemsResponse) {
                   // On error, observers receive the full response object rather than an item
                   // list.
                   val response = result as ZoneItemsResponse
                   zoneResult.postValue(response)
               }
           })
           .setResultListener(object : ServiceCallListener<ZoneItemsResponse> {
               override fun onServiceCallResult(task: ServiceCallTask<ZoneItemsResponse>, result: ZoneItemsResponse) {
                   val response = result as ZoneItemsResponse
                   zoneItems.postValue(response.zoneItems)

               }
           })
    }
}
