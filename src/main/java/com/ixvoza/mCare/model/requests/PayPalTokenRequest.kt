/*
 * Defines the JSON call to paypal/token. It returns TokenResponse2 rather than the TokenResponse
 * used by the access token refresh call, and its Int amount and targetMsisdn both start null.
 */
package com.ixvoza.mCare.model.requests

import com.ixvoza.mCare.model.responses.TokenResponse2
import com.ixvoza.mCare.network.ContentType
import com.ixvoza.mCare.network.ServiceType
import com.ixvoza.mCare.network.annotations.OverrideUrlServiceCall
import com.ixvoza.mCare.ui.base.BaseScreen

@OverrideUrlServiceCall(resultType = TokenResponse2::class, target = "paypal/token", requestContentType = ContentType.JSON, serviceContentType = ServiceType.MVA)
class PayPalTokenRequest(caller: BaseScreen) : SessionAwareRequest<TokenResponse2>(caller) {

    var amount: Int? = null
    var targetMsisdn: String? = null
}
