/*
 * Holds the fields for a call to the callme target, answered by CallMeBackResponse. All five
 * properties are nullable and start null, so the caller sets each one it needs after construction.
 */
package com.ixvoza.mCare.model.requests

import com.ixvoza.mCare.model.responses.CallMeBackResponse
import com.ixvoza.mCare.network.annotations.ServiceCall
import com.ixvoza.mCare.ui.base.BaseScreen

@ServiceCall(
        target = "callme",
        resultType = CallMeBackResponse::class
)
class CallMeRequest(caller: BaseScreen) : SessionAwareRequest<CallMeBackResponse>(caller) {
    var number2call: String? = null
    var type: String? = null
    var param1: String? = null
    var param2: String? = null
    var param3: String? = null
}
