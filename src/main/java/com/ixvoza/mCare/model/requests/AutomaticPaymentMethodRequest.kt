/*
 * Defines the JSON call to billing/automatic/update/paymentmethod, which returns a BaseResponse.
 * It pairs an automaticPaymentId with a card, and both start null.
 */
package com.ixvoza.mCare.model.requests

import com.ixvoza.mCare.model.CreditCard
import com.ixvoza.mCare.model.responses.BaseResponse
import com.ixvoza.mCare.network.ContentType
import com.ixvoza.mCare.network.ServiceType
import com.ixvoza.mCare.network.annotations.OverrideUrlServiceCall
import com.ixvoza.mCare.network.annotations.ServiceMethodTag
import com.ixvoza.mCare.ui.base.BaseScreen

@OverrideUrlServiceCall(resultType = BaseResponse::class, target = "billing/automatic/update/paymentmethod", requestContentType = ContentType.JSON, serviceContentType = ServiceType.MVA)
class AutomaticPaymentMethodRequest(caller: BaseScreen) : SessionAwareRequest<BaseResponse>(caller) {

    var automaticPaymentId: String? = null
    /**
     * Of the two properties, only this getter carries ServiceMethodTag.
     */
    @get:ServiceMethodTag var paymentMethod: CreditCard? = null

}
