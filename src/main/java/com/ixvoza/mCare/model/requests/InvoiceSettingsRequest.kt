/*
 * Declares a session-aware JSON request that changes invoice settings such as split, email, order,
 * format and type, and expects a BaseResponse.
 */
package com.ixvoza.mCare.model.requests

import com.ixvoza.mCare.model.responses.BaseResponse
import com.ixvoza.mCare.network.ContentType
import com.ixvoza.mCare.network.ServiceType
import com.ixvoza.mCare.network.annotations.OverrideUrlServiceCall
import com.ixvoza.mCare.network.annotations.ServiceMethodTag
import com.ixvoza.mCare.ui.base.BaseScreen

@OverrideUrlServiceCall(
        target = "billing/settings/invoice",
        serviceContentType = ServiceType.MVA,
        requestContentType = ContentType.JSON,
        resultType = BaseResponse::class)
class InvoiceSettingsRequest(caller:BaseScreen) : SessionAwareRequest<BaseResponse>(caller) {

    /**
     * Only the split getter carries ServiceMethodTag; the other properties are plain nullable
     * fields.
     */
    @get:ServiceMethodTag
    var split: Boolean? = null
    var email: String? = null
    var order: String? = null
    var format: String? = null
    var type: String? = null
}
