/*
 * Describes a call to the callmeschedules target with one nullable branchId, set after
 * construction. Its reply type, CallMeBackResponse, is the same one CallMeRequest uses.
 */
package com.ixvoza.mCare.model.requests

import com.ixvoza.mCare.model.responses.CallMeBackResponse
import com.ixvoza.mCare.network.annotations.ServiceCall
import com.ixvoza.mCare.ui.base.BaseScreen

@ServiceCall(resultType = CallMeBackResponse::class,
             target = "callmeschedules")
class CallMeSchedulesRequest(caller: BaseScreen) : SessionAwareRequest<CallMeBackResponse>(caller) {
    var branchId: String? = null
}
