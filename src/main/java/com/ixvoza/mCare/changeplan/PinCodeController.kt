/*
 * Drives the change-plan PIN flow for a PinCodePresenter: setCallback creates a security token and
 * records its limits, requestPin asks for a resend of that token, and verifyPin validates the
 * entered code. An SMS retriever receiver passes an arriving code to the text listener. The
 * counters remainingAttempts and remainingVerifications are shared with PinCodeTimer through the
 * isFirstToken and isLastToken lambdas, so the timer's decisions follow the token state.
 * setCallback has to succeed before requestPin or verifyPin, because both send the securityTokenId
 * it stores, and stopReceiver unregisters the receiver that setTextListener can register.
 */
package com.ixvoza.mCare.changeplan

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import com.lorrania.foundation.localization.Localizer
import com.lorrania.purchase.pincode.PinCallback
import com.lorrania.purchase.pincode.PinCodePresenter
import com.lorrania.purchase.pincode.PinResultCallback
import com.lorrania.purchase.pincode.PinTextListener
import com.lorrania.purchase.pincode.PinTimerController
import com.lorrania.purchase.ui.changeplan.validation.PinCodeResultHolder
import com.lorvolix.mva10.changeplan.BindingError
import com.ixvoza.mCare.Session
import com.ixvoza.mCare.executors.TaskFuture
import com.ixvoza.mCare.extensions.requestTask
import com.ixvoza.mCare.model.requests.SwapCreateTokenRequest
import com.ixvoza.mCare.model.requests.SwapResendTokenRequest
import com.ixvoza.mCare.model.requests.ValidateSwapTokenRequest
import com.ixvoza.mCare.model.responses.AddressResultsResponse
import com.ixvoza.mCare.model.responses.ResultsWrapperResponse
import com.ixvoza.mCare.network.ServiceStatus
import com.ixvoza.mCare.ui.base.ScreenInfo
import com.ixvoza.mCare.utils.ValidationUtils
import com.ixvoza.mCare.utils.debug.AppLogger
import com.ixvoza.mCare.utils.debug.AppLogger.LogCategory

class PinCodeController(private val application: Application, private val session: Session) : PinCodePresenter {

    private val timer: PinTimerController

    @Volatile
    private var maxGenerations = 0
    @Volatile
    private var maxVerifications = 0
    @Volatile
    private var remainingAttempts = 0
    @Volatile
    private var remainingVerifications = 0
    @Volatile
    private var phoneNumber: String? = null

    /**
     * Id of the token created in setCallback, sent with every resend and validation request.
     */
    private var securityTokenId: String? = null

    /**
     * Registered only after the SMS retriever client starts. It reads the status extra, logs
     * timeouts and unexpected statuses, and on success takes the code from the message body.
     */
    private val smsReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (SmsRetriever.SMS_RETRIEVED_ACTION == intent?.action) {
                val extras = intent.extras
                when ((extras?.get(SmsRetriever.EXTRA_STATUS) as Status).statusCode) {
                    CommonStatusCodes.TIMEOUT -> AppLogger.logWarning(LogCategory.MCARE, "SMS retriever timeout.")
                    CommonStatusCodes.SUCCESS -> {
                        val message = extras?.get(SmsRetriever.EXTRA_SMS_MESSAGE) as String
                        AppLogger.logVerbose(LogCategory.MCARE, "SMS received.")

                        // The PIN is the first standalone number in the message.
                        Regex("\\b\\d+\\b").find(message)?.value?.apply {
                            AppLogger.logVerbose(LogCategory.MCARE, "CODE received.")
                            // pinCallback is read when the message arrives, so a code that arrives
                            // while no listener is stored is dropped by the safe call.
                            pinCallback?.onTextChanged(this)
                        }
                    }
                    else -> AppLogger.logWarning(LogCategory.MCARE, "Unexpected status by SMS retriever.")
                }
            }
        }
    }

    /**
     * Example: with maxGenerations 3, setCallback sets remainingAttempts to 2, so isFirstToken
     * holds until the first resend and isLastToken holds after the second; 60 and 31 seconds are
     * passed to getConfigInt as defaults.
     */
    init {
        timer = PinCodeTimer(
                totalSeconds = session.getConfigInt("CHANGE_PLAN_PIN_CODE_COUNTDOWN_TIMER", 60),
                resendWaitSeconds = session.getConfigInt("CHANGE_PLAN_PIN_CODE_RESEND_WAIT_PERIOD", 31),
                isFirstToken = { remainingAttempts == maxGenerations - 1 },
                isLastToken = { remainingAttempts == 0 }
        )
    }

    private var pinCallback: PinTextListener? = null
    private var tokenRequestTask: TaskFuture<AddressResultsResponse>? = null
    private var validationTask: TaskFuture<ResultsWrapperResponse>? = null

    private fun startSmsRetriever() {
        val app = application
        AppLogger.logVerbose(LogCategory.MCARE, "Starting SMS retriever client...")

        try {
            // The receiver is registered in the success listener, so a failed start leaves it
            // unregistered; an exception thrown while getting or starting the client is logged,
            // not rethrown.
            SmsRetriever.getClient(app).startSmsRetriever().apply {
                addOnFailureListener {
                    AppLogger.logWarningWithThrowable(LogCategory.MCARE, "Error preparing SMS retriever client.", it)
                }
                addOnSuccessListener {
                    AppLogger.logVerbose(LogCategory.MCARE, "SMS retriever client ready.")
                    app.registerReceiver(smsReceiver, IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION))
                }
            }
        } catch (e: Exception) {
            AppLogger.logWarningWithThrowable(LogCategory.MCARE, "Error preparing SMS retriever for PIN", e)
        }
    }

    /**
     * Any exception from unregisterReceiver is swallowed, so calling this twice, or before
     * registration, does not throw.
     */
    private fun stopSmsRetriever() {
        AppLogger.logVerbose(LogCategory.MCARE, "Stopping any SMS retriever client pending...")

        try {
            application.unregisterReceiver(smsReceiver)
        } catch (e: Exception) {
            // The receiver may not have been registered.
        }
    }

    /**
     * Starts the retriever before storing the listener; the receiver only looks up pinCallback
     * when a message arrives.
     */
    override fun setTextListener(callback: PinTextListener) {
        startSmsRetriever()
        pinCallback = callback
    }

    override fun setCallback(callback: PinCallback) {
        // Cancelling the previous task keeps only one token request live; requestPin reuses this
        // same field.
        tokenRequestTask?.cancel(true)
        tokenRequestTask = requestTask(SwapCreateTokenRequest(ScreenInfo())).setErrorListener(CreateTokenCallback<AddressResultsResponse>(callback)).setResultListener { _, response ->
            val r = response as AddressResultsResponse
            try {
                // Each requireNotNull throws IllegalArgumentException, which is caught below and
                // passed to onFailure. A non-numeric limit still passes the check but becomes 0
                // through toIntOrNull. Example: maxGenerations "3" gives remainingAttempts 2,
                // because the token just created counts as one generation.
                requireNotNull(r.results?.securityToken?.id?.firstOrNull()?.value)
                securityTokenId = r.results!!.securityToken?.id?.firstOrNull()?.value
                requireNotNull(r.results?.securityToken?.maxGenerations)
                maxGenerations = r.results?.securityToken?.maxGenerations?.toIntOrNull() ?: 0
                remainingAttempts = maxGenerations - 1
                requireNotNull(r.results?.securityToken?.maxVerifications)
                maxVerifications = r.results?.securityToken?.maxVerifications?.toIntOrNull() ?: 0
                remainingVerifications = maxVerifications
                phoneNumber = r.results?.communication?.receiver?.firstOrNull()?.phoneNumber

                // onSuccess runs inside the try, so an exception it throws is also reported
                // through onFailure.
                callback.onSuccess()
            } catch (exception: Exception) {
                callback.onFailure(exception)
            }
        }
    }

    /**
     * Example: for the nine-character number 912345678, lastIndex is 8, so indices 2 through 5 are
     * replaced, giving 91XXXX678; a null or invalid number yields an empty string.
     */
    override fun getPinCode(): String {
        // Masks four digits of the phone number the PIN was sent to.
        return phoneNumber?.takeIf { ValidationUtils.isValidPtMobileNumber(it) }?.let { it.replaceRange(it.lastIndex - 6, it.lastIndex - 2, "XXXX") }.orEmpty()
    }

    override fun getTimerController(): PinTimerController {
        return timer
    }

    override fun verifyPin(pinCode: String, callback: PinResultCallback) {
        // Once the verification budget is spent, no request is sent and the limit failure is
        // reported at once.
        if (remainingVerifications > 0) {
            validationTask?.cancel(true)
            validationTask = requestTask(ValidateSwapTokenRequest(ScreenInfo(), securityTokenId, pinCode)).setErrorListener { _, response ->
                val r = response as ResultsWrapperResponse
                if (r.statusCodeEnum == ServiceStatus.SRV_SERVICE_EXCEPTION) {
                    val statusCode = r.statusMessage?.toLowerCase()

                    // Only service-exception errors use up a verification; other errors leave the
                    // count unchanged.
                    remainingVerifications--

                    when {
                        // For this code there are three cases. With no verifications and no
                        // resends left, requestPin runs with a fresh PinCodeResultHolder and this
                        // callback is not called. With verifications left, a localized text
                        // holding the remaining count is returned as a false result. Otherwise the
                        // validation limit is reported.
                        statusCode.equals("dxl-och-002", true) -> when {
                            remainingVerifications == 0 && remainingAttempts == 0 -> requestPin(PinCodeResultHolder())
                            remainingVerifications > 0 -> {
                                val detailMsg = Localizer.translate("purchase_change_plan_validation_pin_code_bottom_label", arrayOf(remainingVerifications.toString()))
                                callback.onResult(false, detailMsg)
                            }
                            else -> callback.onFailure(PinCodeValidationLimitChangePlan())
                        }
                        // This code reports a blocked resend only when no resends remain;
                        // otherwise it becomes a plain ServiceError.
                        statusCode.equals("dxl-st-003", true) -> if (remainingAttempts == 0) {
                            callback.onFailure(PinCodeResendBlockedChangePlan())
                        } else {
                            callback.onFailure(ServiceError(r, "validateToken"))
                        }
                        // With resends left, this code reports the validation limit; with none
                        // left, it calls requestPin and also reports a blocked resend.
                        statusCode.equals("dxl-st-002", true) -> if (remainingAttempts > 0) {
                            callback.onFailure(PinCodeValidationLimitChangePlan())
                        } else {
                            requestPin(PinCodeResultHolder())
                            callback.onFailure(PinCodeResendBlockedChangePlan())
                        }
                        else -> callback.onFailure(ServiceError(r, "validateToken"))
                    }
                } else {
                    callback.onFailure(ServiceError(r, "validateToken"))
                }
            }.setResultListener { _, response ->
                val r = response as ResultsWrapperResponse
                // A successful call also uses up a verification; only the status Valid, in any
                // letter case, counts as a correct PIN.
                remainingVerifications--
                val status = r.results?.securityToken?.status
                if ("Valid".equals(status, true)) {
                    callback.onResult(true, "")
                } else {
                    callback.onFailure(BindingError("Unsupported pin code validation status: $status"))
                }
            }
        } else {
            callback.onFailure(PinCodeValidationLimitChangePlan())
        }
    }

    override fun requestPin(callback: PinCallback) {
        tokenRequestTask?.cancel(true)
        // Errors go through CreateTokenErrorCallback, which maps one service-exception code to a
        // blocked-resend failure.
        tokenRequestTask = requestTask(SwapResendTokenRequest(ScreenInfo(), securityTokenId)).setErrorListener(CreateTokenErrorCallback<AddressResultsResponse>(callback)).setResultListener { _, response ->
            val r = response as AddressResultsResponse
            // The attempt is counted before the response is checked, so a reply without a
            // securityToken still uses up a resend. Verifications restart from the new token's
            // maxVerifications, or from 0 if that value is missing or non-numeric.
            remainingAttempts--
            try {
                requireNotNull(r.results?.securityToken)
                remainingVerifications = r.results?.securityToken?.maxVerifications?.toIntOrNull() ?: 0
                callback.onSuccess()
            } catch (exception: Exception) {
                callback.onFailure(exception)
            }
        }
    }

    /**
     * Unregisters the receiver that setTextListener may have registered on the application;
     * stopSmsRetriever swallows any error from unregistering.
     */
    fun stopReceiver() {
        AppLogger.logVerbose(LogCategory.MCARE, "Stopping PIN code receiver...")
        stopSmsRetriever()
    }
}
