package com.ixvoza.mCare.model.requests

import com.ixvoza.mCare.model.responses.OtpResponse
import com.ixvoza.mCare.network.ContentType
import com.ixvoza.mCare.network.ServiceType
import com.ixvoza.mCare.network.annotations.OverrideUrlServiceCall
import com.ixvoza.mCare.ui.base.BaseScreen

@OverrideUrlServiceCall(
        target = "authentication/otp",
        serviceContentType = ServiceType.MVA,
        requestContentType = ContentType.JSON,
        resultType = OtpResponse::class)
/**
 * One-time code login: operation "generate" has the code sent by SMS to msisdn (appHash lets the
 * SMS retriever pick the message up); operation "login" logs in with the received otp.
 */
class OtpRequest(
        caller: BaseScreen,
        val msisdn: String?,
        val operation: String,
        val appHash: String?,
        val otp: String? = null) : SessionAwareRequest<OtpResponse>(caller)
