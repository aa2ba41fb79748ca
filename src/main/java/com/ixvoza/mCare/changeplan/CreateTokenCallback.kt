/*
 * Turns any service-call error for the create-token request into a PinCallback failure. It casts
 * the response to AddressResultsResponse and wraps it in a ServiceError tagged createToken.
 */
package com.ixvoza.mCare.changeplan

import com.lorrania.purchase.pincode.PinCallback
import com.ixvoza.mCare.executors.bindings.ServiceCallTask
import com.ixvoza.mCare.model.responses.AddressResultsResponse
import com.ixvoza.mCare.model.responses.BaseResponse

class CreateTokenCallback<R : BaseResponse>(private val callback: PinCallback) : ServiceCallTask.ServiceCallListener<R> {
    override fun onServiceCallResult(task: ServiceCallTask<R>, r: R) {
        callback.onFailure(ServiceError(r as AddressResultsResponse, "createToken"))
    }
}
