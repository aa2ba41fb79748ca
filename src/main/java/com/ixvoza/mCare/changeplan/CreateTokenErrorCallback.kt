/*
 * Reports a failed token service call to a PinCallback, and the result is always a failure. A
 * service exception whose message matches one code becomes PinCodeResendBlockedChangePlan, and
 * every other error becomes a ServiceError tagged createToken.
 */
package com.ixvoza.mCare.changeplan

import com.lorrania.purchase.pincode.PinCallback
import com.ixvoza.mCare.executors.bindings.ServiceCallTask
import com.ixvoza.mCare.model.responses.AddressResultsResponse
import com.ixvoza.mCare.model.responses.BaseResponse
import com.ixvoza.mCare.network.ServiceStatus

class CreateTokenErrorCallback<R : BaseResponse>(private val callback: PinCallback) : ServiceCallTask.ServiceCallListener<R> {
    override fun onServiceCallResult(task: ServiceCallTask<R>, r: R) {
        val response: BaseResponse = r as AddressResultsResponse
        if (response.statusCodeEnum == ServiceStatus.SRV_SERVICE_EXCEPTION) {
            // The message is lowercased and then compared ignoring case; a null message makes
            // equals return false, so it falls through to ServiceError.
            val statusCode = response.statusMessage?.toLowerCase()

            when {
                statusCode.equals("dxl-st-001", true) -> callback.onFailure(PinCodeResendBlockedChangePlan())
                else -> callback.onFailure(ServiceError(response, "createToken"))
            }
        } else {
            callback.onFailure(ServiceError(response, "createToken"))
        }
    }
}
