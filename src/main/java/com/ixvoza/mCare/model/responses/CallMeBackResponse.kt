/*
 * Holds whether call-me-back is available and which days can be scheduled, and swaps in
 * call-me-back specific error wording when the service reports a policy exception.
 */
package com.ixvoza.mCare.model.responses

import com.ixvoza.mCare.Session
import com.ixvoza.mCare.model.DayTimestamps
import com.ixvoza.mCare.network.ServiceStatus
import java.io.Serializable

class CallMeBackResponse : BaseResponse(), Serializable {
    var callMeBackAvailable: Boolean? = null
    var callMeSchedulerDates: ArrayList<DayTimestamps>? = null

    override fun getUiStatusMessage(session: Session): String {
        return when (statusCodeEnum) {
            // The key is built from statusMessage, so a message of "limit" looks up
            // texts.error.callmeback.limit.
            ServiceStatus.SRV_POLICY_EXCEPTION -> session.getLanguageEntry("texts.error.callmeback.$statusMessage")
            else -> super.getUiStatusMessage(session)
        }
    }
}
