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
import com.ixvoza.mCare.MCare
import com.ixvoza.mCare.R
import com.ixvoza.mCare.Session
import com.ixvoza.mCare.b.ServiceTask
import com.ixvoza.mCare.d.ServiceCallFactory
import com.ixvoza.mCare.d.ServiceCallType
import com.ixvoza.mCare.executors.bindings.ServiceCallTask
import com.ixvoza.mCare.e.getString
import com.ixvoza.mCare.e.getStringOrDefault
import com.ixvoza.mCare.g.a.OtpRequest
import com.ixvoza.mCare.model.responses.OtpResponse
import com.ixvoza.mCare.model.responses.BaseResponse
import com.ixvoza.mCare.utils.arch.SingleLiveEvent
import com.ixvoza.mCare.utils.debug.AppLogger
import com.ixvoza.mCare.ui.base.BaseScreen
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

class LoginOTPViewModel(application: Application): AndroidViewModel(application)
{

    var msisdn: String? = null
        private set

    var appHash: String? = null
        private set

    private val otpSource: SingleLiveEvent<Any> = SingleLiveEvent()
    val otpLive: LiveData<Any> = otpSource

    private val errorSource: SingleLiveEvent<String> = SingleLiveEvent()
    val errorLive: LiveData<String> = errorSource

    private val messageSource: SingleLiveEvent<StatusMessage> = SingleLiveEvent()
    val messageLive: LiveData<StatusMessage> = messageSource

    private val smsReceiver: SmsReceiver = SmsReceiver()

    private val serviceCallback: ServiceCallTask.ServiceCallListener<OtpResponse> = object : ServiceCallTask.ServiceCallListener<OtpResponse>
    {
        override fun onServiceCallResult(serviceCall : ServiceCallTask<OtpResponse>, serviceResponse: BaseResponse)
        {
            handleOtpResult(serviceCall, serviceResponse as OtpResponse)
        }

        private fun handleOtpResult(serviceCall: ServiceCallTask<OtpResponse>, serviceResponse: OtpResponse)
        {
            if( serviceResponse.statusCodeEnum.isSuccess)
            {
                otpSource.emit(true)
            }
            else
            {
                messageSource.emit(StatusMessage(
                    getApplication<MCare>().getStringOrDefault("texts_screen_loading_default_title",R.string.texts_screen_loading_default_title),
                    serviceResponse.getUiStatusMessage(Session.getInstance())))
            }
        }

    }

    class StatusMessage(val title: String, val message: String)


    fun initModel()
    {

        AppLogger.info(AppLogger.LogCategory.MCARE,"Initiating model...")

        msisdn = null

        appHash = getApplication<MCare>().getString()

        stopSmsRetrieverClient()
    }

    fun requestOtp(caller: BaseScreen, newMsisdn: String)
    {

        AppLogger.info(AppLogger.LogCategory.MCARE,"Requesting OTP for '" + newMsisdn + "'")

        msisdn = newMsisdn

        // Waiting for the SMS retriever blocks, so this runs on a worker thread
        thread {

                val mCareApp: MCare =
                    getApplication<MCare>()

                AppLogger.info(AppLogger.LogCategory.MCARE,"Starting SMS retriever client...")

                Tasks.await(
                    SmsRetriever.getClient(mCareApp).startSmsRetriever()
                        .addOnFailureListener(SmsRetrieverFailureListener())
                        .addOnSuccessListener(SmsRetrieverReadyListener(mCareApp)),
                    5,
                    TimeUnit.SECONDS)


                AppLogger.info(AppLogger.LogCategory.MCARE,"Sending OTP request...")

                val request: OtpRequest = OtpRequest(caller, msisdn, "generate", appHash)

                val serviceCall = ServiceCallFactory.getInstance().createCall<OtpResponse>(request)
                serviceCall.addListener(serviceCallback)
                serviceCall.addErrorListener(serviceCallback)

            }
    }

    fun submitOtp(caller: BaseScreen, otp: String)
    {
        AppLogger.info(AppLogger.LogCategory.MCARE,"Submitting OTP")

        AppLogger.warn(AppLogger.LogCategory.MCARE, "Performing login [Mode: Auth OTP]")

        val otpRequest: OtpRequest = OtpRequest(caller, msisdn, "login", appHash, otp)

        val serviceTask = ServiceTask(caller, otpRequest, false)

        ServiceCallFactory.getInstance().createCall<OtpResponse>(serviceTask, ServiceCallType.WITHOUT_UI)

        stopSmsRetrieverClient()
    }

    override fun onCleared()
    {
        stopSmsRetrieverClient()
        AppLogger.info(AppLogger.LogCategory.MCARE,"Model cleared!")
    }


    private fun stopSmsRetrieverClient()
    {
        val mCareApp: MCare =
            getApplication<MCare>()

        AppLogger.info(AppLogger.LogCategory.MCARE,"Stopping any SMS retriever client pending...")

        try { mCareApp.unregisterReceiver(smsReceiver) } catch (e: Exception) { }
    }

    private inner class SmsRetrieverFailureListener : OnFailureListener
    {
        override fun onFailure(e: java.lang.Exception)
        {
            AppLogger.warn(AppLogger.LogCategory.MCARE,"Error preparing SMS retriever client.", e)

            stopSmsRetrieverClient()
        }

    }

    private inner class SmsRetrieverReadyListener(private val mCareApp: MCare) : OnSuccessListener<Void>
    {
        override fun onSuccess(result: Void?)
        {
            AppLogger.info(AppLogger.LogCategory.MCARE,"SMS retriever client ready.")

            mCareApp.registerReceiver( smsReceiver, IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION) )
        }

    }

    private inner class SmsReceiver : BroadcastReceiver()
    {
        override fun onReceive(context: Context?, intent: Intent?)
        {

            if(intent != null && intent.action == SmsRetriever.SMS_RETRIEVED_ACTION)
            {
                val extras = intent.extras
                val smsRetrieverStatus = extras.get(SmsRetriever.EXTRA_STATUS) as Status

                when(smsRetrieverStatus.statusCode) // get status code
                {
                    CommonStatusCodes.SUCCESS ->
                    {

                        val codeMessage: String = extras.get(SmsRetriever.EXTRA_SMS_MESSAGE) as String

                        AppLogger.info(AppLogger.LogCategory.MCARE,"SMS received.")

                        val result = Regex("\\b\\d+\\b").find(codeMessage)

                        if(result != null)
                        {
                            val otp = result.value
                            AppLogger.info(AppLogger.LogCategory.MCARE,"OTP found.")
                            errorSource.emit(otp)
                        }
                    }

                    CommonStatusCodes.TIMEOUT ->
                    {
                        AppLogger.error(AppLogger.LogCategory.MCARE,"SMS retriever timeout.")
                    }

                    else ->
                    {
                        AppLogger.error(AppLogger.LogCategory.MCARE,"Unexpected status by SMS retriever.")

                    }
                }

            }

        }
    }

}
