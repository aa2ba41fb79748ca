/*
 * Defines the JSON call to billing/automatic, which returns a BaseResponse. It holds a card and an
 * optional Int maxAmount, and both start null.
 */
package com.ixvoza.mCare.model.requests

import com.ixvoza.mCare.model.CreditCard
import com.ixvoza.mCare.model.responses.BaseResponse
import com.ixvoza.mCare.network.ContentType
import com.ixvoza.mCare.network.ServiceType
import com.ixvoza.mCare.network.annotations.OverrideUrlServiceCall
import com.ixvoza.mCare.network.annotations.ServiceMethodTag
import com.ixvoza.mCare.ui.base.BaseScreen

@OverrideUrlServiceCall(resultType = BaseResponse::class, target = "billing/automatic", requestContentType = ContentType.JSON, serviceContentType = ServiceType.MVA)
class BillingAutomaticRequest(caller: BaseScreen) : SessionAwareRequest<BaseResponse>(caller) {

    /**
     * Only this getter carries ServiceMethodTag; maxAmount does not.
     */
    @get:ServiceMethodTag var paymentMethod: CreditCard? = null
    var maxAmount: Int? = null
}
