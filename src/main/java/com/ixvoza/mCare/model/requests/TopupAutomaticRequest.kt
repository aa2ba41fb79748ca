/*
 * Defines the JSON call to topup/automatic, which returns a BaseResponse. It holds a card,
 * targetMsisdn, nif, frequency, amount and day, all null until the caller sets them.
 */
package com.ixvoza.mCare.model.requests

import com.ixvoza.mCare.model.CreditCard
import com.ixvoza.mCare.model.responses.BaseResponse
import com.ixvoza.mCare.network.ContentType
import com.ixvoza.mCare.network.ServiceType
import com.ixvoza.mCare.network.annotations.OverrideUrlServiceCall
import com.ixvoza.mCare.network.annotations.ServiceMethodTag
import com.ixvoza.mCare.ui.base.BaseScreen

@OverrideUrlServiceCall(resultType = BaseResponse::class, target = "topup/automatic", requestContentType = ContentType.JSON, serviceContentType = ServiceType.MVA)
class TopupAutomaticRequest(caller: BaseScreen) : SessionAwareRequest<BaseResponse>(caller) {

    /**
     * Of the six properties, only this getter carries ServiceMethodTag.
     */
    @get:ServiceMethodTag var paymentMethod: CreditCard? = null
    var nif: String? = null
    var targetMsisdn: String? = null
    /**
     * The frequency is a free string; nothing here limits it to known values.
     */
    var frequency: String? = null
    var amount: Int? = null
    var day: Int? = null

}
