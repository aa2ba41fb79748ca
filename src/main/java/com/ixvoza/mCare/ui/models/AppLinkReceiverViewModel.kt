package com.ixvoza.mCare.ui.models

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.google.firebase.dynamiclinks.PendingDynamicLinkData
import com.ixvoza.mCare.Session
import com.ixvoza.mCare.SessionState
import com.ixvoza.mCare.d.ServiceCallFactory
import com.ixvoza.mCare.d.ServiceCallbackResult
import com.ixvoza.mCare.executors.bindings.ServiceCallTask
import com.ixvoza.mCare.g.DynamicLinksConfig
import com.ixvoza.mCare.model.requests.DeeplinkRequest
import com.ixvoza.mCare.model.responses.BaseResponse
import com.ixvoza.mCare.model.responses.DeepLinkResponse
import com.ixvoza.mCare.utils.CollectionUtils
import com.ixvoza.mCare.utils.DeepLinkManager
import com.ixvoza.mCare.utils.StringUtils
import com.ixvoza.mCare.utils.arch.SingleLiveEvent
import com.ixvoza.mCare.utils.debug.AppLogger
import com.ixvoza.mCare.ConfigSource
import com.ixvoza.mCare.ui.base.BaseScreen

class AppLinkReceiverViewModel(application: Application) : AndroidViewModel(application)
{
    private inner class FirebaseListener : OnFailureListener, OnSuccessListener<PendingDynamicLinkData>
    {
        override fun onSuccess(data: PendingDynamicLinkData?)
        {
            AppLogger.info(AppLogger.LogCategory.LINKS, "Firebase link resolve success.")

            val dynamicLink: Uri? = data?.link

            if(dynamicLink == null)
            {
                errorSource.emit(Exception("Dynamic link not found"))
            }
            else
            {
                AppLogger.debug(AppLogger.LogCategory.LINKS, "Dynamic link received: " + dynamicLink)
                processDynamicLink(dynamicLink)
            }
        }

        override fun onFailure(error: Exception)
        {
            AppLogger.error(AppLogger.LogCategory.LINKS, "Firebase link resolve error.", error)

            errorSource.emit(error)
        }
    }

    private val errorSource: SingleLiveEvent<Exception> = SingleLiveEvent()
    val errors: LiveData<Exception> = errorSource


    private val linkSource: SingleLiveEvent<String> = SingleLiveEvent()
    val links: LiveData<String> = linkSource


    private val firebaseListener: FirebaseListener = FirebaseListener()

    private val serviceCallback: ServiceCallTask.ServiceCallListener<DeepLinkResponse> = object : ServiceCallTask.ServiceCallListener<DeepLinkResponse>
    {
        override fun onServiceCallResult(serviceCall : ServiceCallTask<DeepLinkResponse>?, serviceResponse: BaseResponse?)
        {
            handleShortLinkResult( serviceCall, serviceResponse as DeepLinkResponse?)
        }

        private fun handleShortLinkResult(serviceCall : ServiceCallTask<DeepLinkResponse>?, serviceResponse: DeepLinkResponse?)
        {
            AppLogger.info(AppLogger.LogCategory.LINKS, "Short link resolve result: " + serviceResponse )

            if( serviceResponse != null
                    && serviceResponse.statusCodeEnum.isSuccess
                    && !TextUtils.isEmpty(serviceResponse.deepLink))
            {
                DeepLinkManager.track(Uri.parse(serviceResponse.deepLink))

                if (Session.getInstance().loginStatus == SessionState.LoginStatus.LOGGED_IN)
                {
                    linkSource.emit(serviceResponse.deepLink)
                }
                else
                {
                    errorSource.emit(Exception("Dynamic link not processed."))
                }
            }
            else
            {
                errorSource.emit(Exception("Error processing dynamic link."))
            }

        }

    }

    fun handleIntent(caller: BaseScreen, intent: Intent?)
    {
        AppLogger.debug(AppLogger.LogCategory.LINKS, "Received link request: " + intent)

        val possibleShortLinkBase: String = "https://app.links.example/"

        val possibleDeepLinks: String = intent?.data?.scheme?:""

        if( "mcare".equals(possibleDeepLinks, true) )
        {
            processDeepLink(intent!!.data)
        }
        else if( possibleShortLinkBase.isNotEmpty() && intent != null && intent.dataString?.startsWith(possibleShortLinkBase) == true )
        {
            processShortLink(caller,intent.dataString)
        }
        else if( intent?.data != null )
        {
            processDynamicLink(intent.data!!)
        }
        else
        {
            processFirebaseLink(intent)
        }

    }

    private fun processDeepLink(deepLink: Uri)
    {
        AppLogger.debug(AppLogger.LogCategory.DEEPLINK, "Process deep link: " + deepLink)

        DeepLinkManager.track(deepLink)

        if(!StringUtils.isNullOrEmpty(deepLink.getQueryParameter("tokenId")))
        {
            linkSource.emit(deepLink.toString())
        }
        else if (Session.getInstance().loginStatus == SessionState.LoginStatus.LOGGED_IN)
        {
            linkSource.emit(deepLink.toString())
        }
        else
        {
            errorSource.emit(Exception("Not possible process deep link. User not logged in"))
        }
    }

    private fun processShortLink(caller: BaseScreen, shortLink: String)
    {
        AppLogger.info(AppLogger.LogCategory.LINKS, "Process short link...")

        val factory = ServiceCallFactory.getInstance()

        val shortLinkRequest: DeeplinkRequest = DeeplinkRequest(caller)
        shortLinkRequest.shortLink = shortLink

        val serviceCall = factory.createCall<DeepLinkResponse>(shortLinkRequest)

        serviceCall.addListener(serviceCallback)
        serviceCall.addErrorListener(serviceCallback)

        serviceCall.setCallbackAdapter(object : ServiceCallbackResult.ServiceCallbackAdapter<DeepLinkResponse>(){
            override fun onCancelled(result: ServiceCallbackResult<DeepLinkResponse>?)
            {
                errorSource.emit(Exception("Processing dynamic link task cancelled."))
            }
        })

    }

    private fun processDynamicLink(dynamicLink: Uri)
    {
        AppLogger.info(AppLogger.LogCategory.LINKS, "Process dynamic link...")

        try
        {
            val configKey: String? = Session.getInstance().getConfigValue("FIREBASE_DYNAMIC_LINKS")
            val configuration: DynamicLinksConfig = ConfigSource.getInstance().getConfig(configKey!!, DynamicLinksConfig::class.java)

            if (CollectionUtils.isEmpty(configuration.dynamicLinksMap))
            {
                AppLogger.error(AppLogger.LogCategory.LINKS, "No dynamic links configured!")
                throw Exception("No dynamic links configured!")
            }

            var isDynamicLinkVeryfied = false

            for (dynamicLinkEntry in configuration.dynamicLinksMap)
            {
                val firebaseLinkPossible: String = dynamicLink.toString()

                // A configured link matches as is or with an ".html" suffix
                if ((!TextUtils.isEmpty(dynamicLinkEntry.firebaseLink) && firebaseLinkPossible == dynamicLinkEntry.firebaseLink)
                        || firebaseLinkPossible == dynamicLinkEntry.firebaseLink + ".html")
                {

                    DeepLinkManager.track(Uri.parse(dynamicLinkEntry.appDeeplink))

                    if (Session.getInstance().loginStatus == SessionState.LoginStatus.LOGGED_IN)
                    {
                        linkSource.emit(dynamicLinkEntry.appDeeplink)
                        isDynamicLinkVeryfied = true
                    }
                    else
                    {
                        throw Exception("Not possible process deep link. User not logged in")
                    }

                    break
                }
            }

            if(!isDynamicLinkVeryfied)
            {
                errorSource.emit(Exception("Dynamic link not processed."))
            }

        }
        catch (e: Exception)
        {
            AppLogger.error(AppLogger.LogCategory.LINKS, "Error processing map. ", e)
            errorSource.emit(e)
        }

    }


    private fun processFirebaseLink(intent: Intent?)
    {
        AppLogger.info(AppLogger.LogCategory.LINKS, "Process Firebase link...")

        if( intent == null
            || FirebaseDynamicLinks.getInstance()
                                  .getDynamicLink(intent)
                                  .addOnSuccessListener(firebaseListener)
                                  .addOnFailureListener(firebaseListener) == null)
        {
            errorSource.emit(Exception("Invalid link bundle."))
        }

    }

}
