/*
 * Runs OTP login for a phone number. requestOtp starts Google's SMS Retriever on a worker thread
 * and then asks the backend to generate an OTP for msisdn, sending appHash with the request. When
 * the retriever is ready, a BroadcastReceiver is registered on the application context and pulls
 * the first number out of the received SMS. submitOtp sends a login request with the code and
 * unregisters the receiver. appHash stays null until initModel runs. The receiver is unregistered
 * in initModel, submitOtp and onCleared and on retriever failure, and repeated unregistering is
 * tolerated.
 */
package com.ixvoza.mCare.ui.models

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Tasks
import android.content.pm.PackageManager
import android.util.Base64
import com.ixvoza.mCare.R
import com.ixvoza.mCare.Session
import com.ixvoza.mCare.executors.TaskExecutor
import com.ixvoza.mCare.executors.bindings.ServiceCallTask
import com.ixvoza.mCare.model.requests.OtpRequest
import com.ixvoza.mCare.model.responses.OtpResponse
import com.ixvoza.mCare.utils.arch.SingleLiveEvent
import com.ixvoza.mCare.utils.debug.AppLogger
import com.ixvoza.mCare.ui.base.BaseScreen
import java.util.concurrent.TimeUnit
import java.security.MessageDigest
import kotlin.concurrent.thread

/**
 * The 11-character hash that the SMS retriever expects at the end of the OTP message: the package
 * name and the app's signing certificate, SHA-256, base64 of the first 9 bytes.
 */
private fun Context.getAppSignatureHash(): String? {
    @Suppress("DEPRECATION")
    val signatures = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures
    // Only the first signature is used. A null or empty signature array makes the function return
    // null.
    val signature = signatures?.firstOrNull() ?: return null
    val digest = MessageDigest.getInstance("SHA-256")
    // The hashed input is the package name, one space, then the certificate as its character
    // string.
    digest.update("$packageName ${signature.toCharsString()}".toByteArray(Charsets.UTF_8))
    // Nine bytes are 72 bits, which base64 encodes into exactly 12 characters with no padding;
    // substring keeps the first 11.
    return Base64.encodeToString(digest.digest().copyOfRange(0, 9), Base64.NO_PADDING or Base64.NO_WRAP).substring(0, 11)
}

class LoginOTPViewModel(application: Application): AndroidViewModel(application)
{

    /**
     * Set by requestOtp and reused by submitOtp. initModel resets it to null.
     */
    var msisdn: String? = null
        private set

    /**
     * Computed in initModel and sent with both the generate and the login requests. It is null if
     * no signature is found.
     */
    var appHash: String? = null
        private set

    /**
     * Receives true when the backend accepts a generate request.
     */
    private val otpSource: SingleLiveEvent<Any> = SingleLiveEvent()
    val otpLive: LiveData<Any> = otpSource

    private val errorSource: SingleLiveEvent<String> = SingleLiveEvent()
    val errorLive: LiveData<String> = errorSource

    private val messageSource: SingleLiveEvent<StatusMessage> = SingleLiveEvent()
    val messageLive: LiveData<StatusMessage> = messageSource

    /**
     * A single receiver instance for the model's lifetime, so it is unregistered through the same
     * reference it was registered with.
     */
    private val smsReceiver: SmsReceiver = SmsReceiver()

    private val serviceCallback: ServiceCallTask.ServiceCallListener<OtpResponse> = object : ServiceCallTask.ServiceCallListener<OtpResponse>
    {
        override fun onServiceCallResult(serviceCall : ServiceCallTask<OtpResponse>, serviceResponse: OtpResponse)
        {
            handleOtpResult(serviceCall, serviceResponse)
        }

        private fun handleOtpResult(serviceCall: ServiceCallTask<OtpResponse>, serviceResponse: OtpResponse)
        {
            // Only generate requests use this listener. A non-success status is reported on
            // messageLive, using the response's UI status message as the text.
            if( serviceResponse.statusCodeEnum.isSuccess())
            {
                otpSource.postValue(true)
            }
            else
            {
                messageSource.postValue(StatusMessage(
                    Session.getInstance().getStringOrResource("texts_screen_loading_default_title",R.string.texts_screen_loading_default_title),
                    serviceResponse.getUiStatusMessage(Session.getInstance())))
            }
        }

    }

    class StatusMessage(val title: String, val message: String)


    fun initModel()
    {

        AppLogger.logInfo(AppLogger.LogCategory.MCARE,"Initiating model...")

        msisdn = null

        appHash = getApplication<Application>().getAppSignatureHash()

        /**
         * Clears any receiver left from an earlier request before the model is reused.
         */
        stopSmsRetrieverClient()
    }

    fun requestOtp(caller: BaseScreen, newMsisdn: String)
    {

        AppLogger.logInfo(AppLogger.LogCategory.MCARE,"Requesting OTP for '" + newMsisdn + "'")

        // Stored before the thread starts, and the request below reads this property rather than
        // the parameter.
        msisdn = newMsisdn

        // Waiting for the SMS retriever blocks, so this runs on a worker thread
        thread {

                val mCareApp: Application =
                    getApplication<Application>()

                AppLogger.logInfo(AppLogger.LogCategory.MCARE,"Starting SMS retriever client...")

                try {
                    // Waits at most 5 seconds for the retriever to start. A timeout or failure is
                    // only logged, and the OTP request below is sent either way.
                    Tasks.await(
                        SmsRetriever.getClient(mCareApp).startSmsRetriever()
                            .addOnFailureListener(SmsRetrieverFailureListener())
                            .addOnSuccessListener(SmsRetrieverReadyListener(mCareApp)),
                        5,
                        TimeUnit.SECONDS)
                } catch (e: Exception) {
                    AppLogger.logWarningWithThrowable(AppLogger.LogCategory.MCARE,"SMS retriever client not ready.", e)
                }


                AppLogger.logInfo(AppLogger.LogCategory.MCARE,"Sending OTP request...")

                // The "generate" action asks for a new code, with appHash sent alongside.
                val request: OtpRequest = OtpRequest(caller, msisdn, "generate", appHash)

                val serviceCall = TaskExecutor.getDefault().submitRequest(request)
                serviceCall.setResultListener(serviceCallback)
                serviceCall.setErrorListener(serviceCallback)

            }
    }

    fun submitOtp(caller: BaseScreen, otp: String)
    {
        AppLogger.logInfo(AppLogger.LogCategory.MCARE,"Submitting OTP")

        AppLogger.logWarning(AppLogger.LogCategory.MCARE, "Performing login [Mode: Auth OTP]")

        // Uses msisdn from the last requestOtp call, which is null if none was made since
        // initModel.
        val otpRequest: OtpRequest = OtpRequest(caller, msisdn, "login", appHash, otp)

        // No listener is attached here, so this model posts nothing for the login result.
        TaskExecutor.getDefault().submitRequest(otpRequest)

        // Once the code is submitted, further SMS are no longer listened for.
        stopSmsRetrieverClient()
    }

    override fun onCleared()
    {
        stopSmsRetrieverClient()
        AppLogger.logInfo(AppLogger.LogCategory.MCARE,"Model cleared!")
    }


    private fun stopSmsRetrieverClient()
    {
        val mCareApp: Application =
            getApplication<Application>()

        AppLogger.logInfo(AppLogger.LogCategory.MCARE,"Stopping any SMS retriever client pending...")

        // unregisterReceiver throws when the receiver is not registered. Ignoring that lets this
        // run any number of times, including before the first registration.
        try { mCareApp.unregisterReceiver(smsReceiver) } catch (e: Exception) { }
    }

    private inner class SmsRetrieverFailureListener : OnFailureListener
    {
        override fun onFailure(e: java.lang.Exception)
        {
            AppLogger.logWarningWithThrowable(AppLogger.LogCategory.MCARE,"Error preparing SMS retriever client.", e)

            stopSmsRetrieverClient()
        }

    }

    private inner class SmsRetrieverReadyListener(private val mCareApp: Application) : OnSuccessListener<Void>
    {
        override fun onSuccess(result: Void?)
        {
            AppLogger.logInfo(AppLogger.LogCategory.MCARE,"SMS retriever client ready.")

            // Registered on the application context for the retriever's broadcast action, so it
            // stays active until stopSmsRetrieverClient unregisters it.
            mCareApp.registerReceiver( smsReceiver, IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION) )
        }

    }

    private inner class SmsReceiver : BroadcastReceiver()
    {
        override fun onReceive(context: Context?, intent: Intent?)
        {

            // Null intents and other actions are ignored.
            if(intent != null && intent.action == SmsRetriever.SMS_RETRIEVED_ACTION)
            {
                val extras = intent.extras!!
                // EXTRA_STATUS holds a Status whose code selects the branch below.
                val smsRetrieverStatus = extras.get(SmsRetriever.EXTRA_STATUS) as Status

                when(smsRetrieverStatus.statusCode) // get status code
                {
                    CommonStatusCodes.SUCCESS ->
                    {

                        val codeMessage: String = extras.get(SmsRetriever.EXTRA_SMS_MESSAGE) as String

                        AppLogger.logInfo(AppLogger.LogCategory.MCARE,"SMS received.")

                        // Takes the first standalone run of digits. For example, "Code 482913
                        // expires in 5 min" gives 482913, while digits inside a word such as A12
                        // are skipped because of the word boundaries.
                        val result = Regex("\\b\\d+\\b").find(codeMessage)

                        if(result != null)
                        {
                            val otp = result.value
                            AppLogger.logInfo(AppLogger.LogCategory.MCARE,"OTP found.")
                            errorSource.postValue(otp)
                        }
                    }

                    // On timeout, nothing is posted, only logged.
                    CommonStatusCodes.TIMEOUT ->
                    {
                        AppLogger.logError(AppLogger.LogCategory.MCARE,"SMS retriever timeout.")
                    }

                    else ->
                    {
                        AppLogger.logError(AppLogger.LogCategory.MCARE,"Unexpected status by SMS retriever.")

                    }
                }

            }

        }
    }

}
