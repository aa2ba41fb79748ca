/*
 * Runs a phone payment flow: an eligibility check, an optional sponsor step verified by OTP, and
 * then the payment itself. Each step builds its request with ScreenInfo(), fills it in the
 * requestTask block and attaches result and error listeners that post to SingleLiveEvent fields,
 * which are exposed as read-only LiveData. In the sponsor path, checkSponsor posts to sponsor,
 * authenticateOtp posts the OTP token to token, and that token is passed back into
 * submitMbPhoneRequest. Errors other than the not-eligible status go to details.
 */
package com.ixvoza.mCare.ui.models

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.ixvoza.mCare.extensions.requestTask
import com.ixvoza.mCare.model.ScreenContent
import com.ixvoza.mCare.model.requests.AuthenticateOtpRequest
import com.ixvoza.mCare.model.requests.MbPhoneEligibilityRequest
import com.ixvoza.mCare.model.requests.MbPhoneOtpRequest
import com.ixvoza.mCare.model.requests.MbPhonePaymentRequest
import com.ixvoza.mCare.model.requests.SponsoredMbPhonePaymentRequest
import com.ixvoza.mCare.model.responses.OtpResponse
import com.ixvoza.mCare.network.ServiceStatus
import com.ixvoza.mCare.ui.base.ScreenInfo
import com.ixvoza.mCare.utils.arch.SingleLiveEvent

class MbPhoneViewModel : ViewModel() {

    /**
     * Every request method in this class calls clear on it before it starts its request.
     */
    private val _loading = SingleLiveEvent<Any>()
    val loading: LiveData<Any> = _loading

    /**
     * Receives operationResult for payment success and failure, and for any error that is not
     * SRV_MBPHONE_NOT_ELIGIBLE.
     */
    private val _details = SingleLiveEvent<ScreenContent?>()
    val details: LiveData<ScreenContent?> = _details

    /**
     * Receives true on success and false on the not-eligible status, so either answer lets the
     * screen go on with the same amount and target.
     */
    private val _eligibility = SingleLiveEvent<EligibilityPayload?>()
    val eligibility: LiveData<EligibilityPayload?> = _eligibility

    /**
     * Posted by checkSponsor with a null token, both on success and on the not-eligible status, so
     * the payload does not show which of the two happened.
     */
    private val _sponsor = SingleLiveEvent<MBPhoneSponsorPayload>()
    val sponsor: LiveData<MBPhoneSponsorPayload> = _sponsor

    private val _token = SingleLiveEvent<MBPhoneSponsorPayload>()
    val token: LiveData<MBPhoneSponsorPayload> = _token

    /**
     * The request block is empty, so amount and targetMsisdn are not sent and are only echoed
     * back; for example, checkEligibility(10) that succeeds posts EligibilityPayload(true, 10,
     * null).
     */
    fun checkEligibility(amount: Int, targetMsisdn: String? = null) {
        _loading.clear()
        MbPhoneEligibilityRequest(ScreenInfo())
            .requestTask { }
            .setErrorListener { _, r ->
                // A "not eligible" status is reported as an eligibility result, not as an error
                if (r.statusCodeEnum == ServiceStatus.SRV_MBPHONE_NOT_ELIGIBLE)
                    _eligibility.postValue(EligibilityPayload(false, amount, targetMsisdn))
                else
                    _details.postValue(r.operationResult)
            }
            .setResultListener { _, r ->
                _eligibility.postValue(EligibilityPayload(true, amount, targetMsisdn))
            }
    }

    fun submitMbPhoneRequest(
        amount: Int,
        pin: String,
        targetMsisdn: String?,
        sponsorMsisdn: String?,
        sponsorToken: String?,
        nif: String?
    ) {
        _loading.clear()

        // The sponsored payment is used only when both sponsor number and token are present
        if (sponsorMsisdn.isNullOrEmpty() || sponsorToken.isNullOrEmpty()) {
            // Example: a sponsorMsisdn with an empty token takes this branch, and the sponsor
            // number is dropped.
            MbPhonePaymentRequest(ScreenInfo())
                .requestTask {
                    this.amount = amount
                    this.targetMsisdn = targetMsisdn
                    mbPhonePin = pin
                    this.nif = nif
                }
                .setResultListener { _, r ->
                    _details.postValue(r.operationResult)
                }
                .setErrorListener { _, r ->
                    _details.postValue(r.operationResult)
                }
        } else {
            // Reached only when both sponsor values are non-null and non-empty.
            SponsoredMbPhonePaymentRequest(ScreenInfo())
                .requestTask {
                    this.amount = amount
                    this.targetMsisdn = targetMsisdn
                    this.mbPhonePin = pin
                    this.sponsorMsisdn = sponsorMsisdn
                    this.sponsorToken = sponsorToken
                    this.nif = nif
                }
                .setResultListener { _, r ->
                    _details.postValue(r.operationResult)
                }
                .setErrorListener { _, r ->
                    _details.postValue(r.operationResult)
                }
        }
    }

    /**
     * Sends only the sponsor number; amount and targetMsisdn are carried into the payload for the
     * later OTP and payment steps.
     */
    fun checkSponsor(amount: Int, sponsorMsisdn: String, targetMsisdn: String?) {
        _loading.clear()
        MbPhoneOtpRequest(ScreenInfo())
            .requestTask {
                this.sponsorMsisdn = sponsorMsisdn
            }
            .setErrorListener { _, r ->
                if (r.statusCodeEnum == ServiceStatus.SRV_MBPHONE_NOT_ELIGIBLE)
                    _sponsor.postValue(MBPhoneSponsorPayload(amount, sponsorMsisdn, null, targetMsisdn))
                else
                    _details.postValue(r.operationResult)
            }
            .setResultListener { _, response ->
                _sponsor.postValue(MBPhoneSponsorPayload(amount, sponsorMsisdn, null, targetMsisdn))
            }
    }

    /**
     * Both listeners cast the response to OtpResponse, and a response of any other type throws
     * ClassCastException.
     */
    fun authenticateOtp(
        amount: Int,
        otp: String,
        sponsorMsisdn: String,
        targetMsisdn: String?
    ) {
        _loading.clear()
        AuthenticateOtpRequest(ScreenInfo())
            .requestTask {
                this.sponsorMsisdn = sponsorMsisdn
                this.otp = otp
            }
            .setErrorListener { _, response ->
                val otpResponse = response as OtpResponse
                _details.postValue(otpResponse.operationResult)
            }
            .setResultListener { _, response ->
                val otpResponse = response as OtpResponse
                // A missing token becomes "", and because submitMbPhoneRequest treats an empty
                // token as absent, that case falls back to the unsponsored payment request.
                _token.postValue(
                    MBPhoneSponsorPayload(
                        amount,
                        sponsorMsisdn,
                        otpResponse.otpAuthentication?.token ?: "",
                        targetMsisdn
                    )
                )
            }

    }

    data class EligibilityPayload(
        val eligible: Boolean,
        val amount: Int,
        val targetMsisdn: String? = null
    )

    /**
     * sponsorToken is null after checkSponsor and a string, possibly empty, after authenticateOtp.
     */
    data class MBPhoneSponsorPayload(
        val amount: Int,
        val sponsorMsisdn: String,
        val sponsorToken: String?,
        val targetMsisdn: String? = null
    )
}
