/*
 * Declares a session-aware JSON request to the OTP authentication target that carries a sponsor
 * number and an OTP and expects an OtpResponse.
 */
package com.ixvoza.mCare.model.requests

import com.ixvoza.mCare.model.responses.OtpResponse
import com.ixvoza.mCare.network.ContentType
import com.ixvoza.mCare.network.ServiceType
import com.ixvoza.mCare.network.annotations.OverrideUrlServiceCall
import com.ixvoza.mCare.ui.base.BaseScreen

@OverrideUrlServiceCall(
        target = "mbphone/authenticateotp",
        serviceContentType = ServiceType.MVA,
        requestContentType = ContentType.JSON,
        resultType = OtpResponse::class)
class AuthenticateOtpRequest (caller: BaseScreen) : SessionAwareRequest<OtpResponse>(caller) {

    /**
     * Both fields start null and must be set by the caller before the request is sent.
     */
    var sponsorMsisdn: String? = null
    var otp: String? = null
}
