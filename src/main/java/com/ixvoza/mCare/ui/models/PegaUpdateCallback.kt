/*
 * Error listener for AppContainerEventRequest calls that only logs. It recovers the request from
 * the task with an as? cast and logs its event and PEGA details; for any other callable both
 * values print as null.
 */
package com.ixvoza.mCare.ui.models

import com.ixvoza.mCare.executors.bindings.ServiceCallTask
import com.ixvoza.mCare.model.requests.AppContainerEventRequest
import com.ixvoza.mCare.model.responses.BaseResponse
import com.ixvoza.mCare.utils.debug.AppLogger
import com.ixvoza.mCare.utils.debug.AppLogger.LogCategory

class PegaUpdateCallback<R : BaseResponse> : ServiceCallTask.ServiceCallListener<BaseResponse> {
    override fun onServiceCallResult(task: ServiceCallTask<BaseResponse>, result: BaseResponse) {
        val request = task.callable as? AppContainerEventRequest

        AppLogger.logInfo(LogCategory.NOTIFS, "NBA (PEGA) update request failed for campaign: ${request?.event} | ${request?.getPegaDetails()}")
    }
}
