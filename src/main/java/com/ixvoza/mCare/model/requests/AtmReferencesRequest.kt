/*
 * Request model for the "atm/references" target, sent as JSON under the MVA service type and typed
 * to the response class named in its annotation. The three fields start null and are filled in by
 * the caller, and the screen passes unchanged to SessionAwareRequest.
 */
package com.ixvoza.mCare.model.requests

import com.ixvoza.mCare.model.responses.SibsPaymentResponse
import com.ixvoza.mCare.network.ContentType
import com.ixvoza.mCare.network.ServiceType
import com.ixvoza.mCare.network.annotations.OverrideUrlServiceCall
import com.ixvoza.mCare.ui.base.BaseScreen

@OverrideUrlServiceCall(target = "atm/references", resultType = SibsPaymentResponse::class, requestContentType = ContentType.JSON, serviceContentType = ServiceType.MVA)
internal class AtmReferencesRequest(screen: BaseScreen) : SessionAwareRequest<SibsPaymentResponse>(screen) {
    var amount: Int? = null
    var nif: String? = null
    var targetMsisdn: String? = null
}
