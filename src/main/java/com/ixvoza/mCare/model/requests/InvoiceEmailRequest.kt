/*
 * Defines the JSON call to billing/settings/invoice/email, which returns a BaseResponse.
 */
package com.ixvoza.mCare.model.requests

import com.ixvoza.mCare.model.responses.BaseResponse
import com.ixvoza.mCare.network.ContentType
import com.ixvoza.mCare.network.ServiceType
import com.ixvoza.mCare.network.annotations.OverrideUrlServiceCall
import com.ixvoza.mCare.ui.base.BaseScreen

@OverrideUrlServiceCall(resultType = BaseResponse::class, target = "billing/settings/invoice/email", requestContentType = ContentType.JSON, serviceContentType = ServiceType.MVA)
class InvoiceEmailRequest(caller: BaseScreen) : SessionAwareRequest<BaseResponse>(caller) {

    /**
     * Holds the address for the call. It starts null, and nothing here checks its format.
     */
    var email: String? = null

}
