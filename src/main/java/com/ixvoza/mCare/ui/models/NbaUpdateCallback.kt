/*
 * Listens for failures of the NBA set-response call, as attached by NotificationViewModel2 through
 * setErrorListener, and only logs them. It reads the originating request back from the task to put
 * the campaign ID in an info log.
 */
package com.ixvoza.mCare.ui.models

import com.ixvoza.mCare.executors.bindings.ServiceCallTask
import com.ixvoza.mCare.model.requests.NbaSetResponseRequest
import com.ixvoza.mCare.model.responses.BaseResponse
import com.ixvoza.mCare.model.responses.NbaCampaignDetailsResponse
import com.ixvoza.mCare.utils.debug.AppLogger
import com.ixvoza.mCare.utils.debug.AppLogger.LogCategory

class NbaUpdateCallback<R : BaseResponse> : ServiceCallTask.ServiceCallListener<NbaCampaignDetailsResponse> {
    override fun onServiceCallResult(task: ServiceCallTask<NbaCampaignDetailsResponse>, result: NbaCampaignDetailsResponse) {
        val response = result as NbaCampaignDetailsResponse

        // For any callable that is not an NbaSetResponseRequest the as? cast gives null, so the
        // log line shows campaign ID null instead of throwing.
        val request = task.callable as? NbaSetResponseRequest

        AppLogger.logInfo(LogCategory.NOTIFS, "NBA update request failed for campaign ID:${request?.campaignId}")
    }
}
