/*
 * Turns an incoming Intent into either a deep-link string on links or an Exception on errors.
 * handleIntent chooses the path by scheme, prefix and the presence of data. Custom-scheme deep
 * links are handled locally. Short links are resolved by a backend call whose answer comes back
 * through serviceCallback. Other data URIs are matched against a JSON dynamic-link map read from
 * the Session config. Intents without data go to Firebase Dynamic Links, and a resolved link
 * re-enters processDynamicLink. Each successful match records a pending link with DeepLinkManager
 * before the login check, and all results use postValue, so background callbacks can deliver them.
 */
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
import com.ixvoza.mCare.UserSession
import com.ixvoza.mCare.executors.TaskExecutor
import com.ixvoza.mCare.executors.bindings.ServiceCallTask
import com.ixvoza.mCare.model.DynamicLinksConfig
import com.ixvoza.mCare.model.requests.DeeplinkRequest
import com.ixvoza.mCare.model.responses.DeepLinkResponse
import com.ixvoza.mCare.utils.DeepLinkManager
import com.ixvoza.mCare.utils.StringUtils
import com.ixvoza.mCare.utils.arch.SingleLiveEvent
import com.ixvoza.mCare.utils.debug.AppLogger
import com.ixvoza.mCare.utils.json.JsonMapper
import com.ixvoza.mCare.ui.base.BaseScreen

class AppLinkReceiverViewModel(application: Application) : AndroidViewModel(application)
{
    /**
     * Receives the outcome of the Firebase lookup started in processFirebaseLink. One instance is
     * registered as both the success and the failure listener.
     */
    private inner class FirebaseListener : OnFailureListener, OnSuccessListener<PendingDynamicLinkData>
    {
        override fun onSuccess(data: PendingDynamicLinkData?)
        {
            AppLogger.logInfo(AppLogger.LogCategory.LINKS, "Firebase link resolve success.")

            // A null data, meaning no pending link, and data without a link both end in the error
            // branch.
            val dynamicLink: Uri? = data?.link

            if(dynamicLink == null)
            {
                errorSource.postValue(Exception("Dynamic link not found"))
            }
            else
            {
                AppLogger.logDebug(AppLogger.LogCategory.LINKS, "Dynamic link received: " + dynamicLink)
                // A link resolved by Firebase goes through the same config matching as a link that
                // arrives directly in the intent data.
                processDynamicLink(dynamicLink)
            }
        }

        override fun onFailure(error: Exception)
        {
            AppLogger.logErrorWithThrowable(AppLogger.LogCategory.LINKS, "Firebase link resolve error.", error)

            errorSource.postValue(error)
        }
    }

    /**
     * Each mutable source is private and exposed read-only as errors or links, so only this model
     * posts to them.
     */
    private val errorSource: SingleLiveEvent<Exception> = SingleLiveEvent()
    val errors: LiveData<Exception> = errorSource


    private val linkSource: SingleLiveEvent<String> = SingleLiveEvent()
    val links: LiveData<String> = linkSource


    private val firebaseListener: FirebaseListener = FirebaseListener()

    /**
     * processShortLink registers this object as both the result listener and the error listener.
     * Both parameters are nullable, and a null response is handled as a failure below.
     */
    private val serviceCallback: ServiceCallTask.ServiceCallListener<DeepLinkResponse> = object : ServiceCallTask.ServiceCallListener<DeepLinkResponse>
    {
        override fun onServiceCallResult(serviceCall : ServiceCallTask<DeepLinkResponse>?, serviceResponse: DeepLinkResponse?)
        {
            handleShortLinkResult( serviceCall, serviceResponse)
        }

        private fun handleShortLinkResult(serviceCall : ServiceCallTask<DeepLinkResponse>?, serviceResponse: DeepLinkResponse?)
        {
            AppLogger.logInfo(AppLogger.LogCategory.LINKS, "Short link resolve result: " + serviceResponse )

            // Success needs all three: a response, a success status code and a non-empty deepLink.
            // Anything else posts a generic error.
            if( serviceResponse != null
                    && serviceResponse.statusCodeEnum.isSuccess()
                    && !TextUtils.isEmpty(serviceResponse.deepLink))
            {
                // The pending link is stored before the login check, so it is recorded even when
                // the user is logged out and an error is posted.
                DeepLinkManager.setPendingLink(Uri.parse(serviceResponse.deepLink))

                if (Session.getInstance().sessionStatus == UserSession.SessionStatus.LOGGED_IN)
                {
                    linkSource.postValue(serviceResponse.deepLink)
                }
                else
                {
                    errorSource.postValue(Exception("Dynamic link not processed."))
                }
            }
            else
            {
                errorSource.postValue(Exception("Error processing dynamic link."))
            }

        }

    }

    fun handleIntent(caller: BaseScreen, intent: Intent?)
    {
        AppLogger.logDebug(AppLogger.LogCategory.LINKS, "Received link request: " + intent)

        val possibleShortLinkBase: String = "https://app.links.example/"

        // A null intent, data or scheme all become an empty string, which fails the scheme
        // comparison.
        val possibleDeepLinks: String = intent?.data?.scheme?:""

        if( "mcare".equals(possibleDeepLinks, true) )
        {
            // These !! cannot fail here, because a non-empty scheme means both intent and data are
            // non-null.
            processDeepLink(intent!!.data!!)
        }
        else if( possibleShortLinkBase.isNotEmpty() && intent != null && intent.dataString?.startsWith(possibleShortLinkBase) == true )
        {
            // The full data string, not only its path, is sent as the short link.
            processShortLink(caller,intent.dataString!!)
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

    /**
     * A link with a non-empty tokenId query parameter is posted even without a logged-in session.
     * Without one, a LOGGED_IN session is required.
     */
    private fun processDeepLink(deepLink: Uri)
    {
        AppLogger.logDebug(AppLogger.LogCategory.DEEPLINK, "Process deep link: " + deepLink)

        // The link is stored before any check, so it stays pending even when an error is posted
        // below.
        DeepLinkManager.setPendingLink(deepLink)

        if(!StringUtils.isNullOrEmpty(deepLink.getQueryParameter("tokenId")))
        {
            linkSource.postValue(deepLink.toString())
        }
        else if (Session.getInstance().sessionStatus == UserSession.SessionStatus.LOGGED_IN)
        {
            linkSource.postValue(deepLink.toString())
        }
        else
        {
            errorSource.postValue(Exception("Not possible process deep link. User not logged in"))
        }
    }

    /**
     * Runs asynchronously. The request goes to the default TaskExecutor, and the outcome arrives
     * later through serviceCallback, or as an error if the call is cancelled.
     */
    private fun processShortLink(caller: BaseScreen, shortLink: String)
    {
        AppLogger.logInfo(AppLogger.LogCategory.LINKS, "Process short link...")

        val taskExecutor = TaskExecutor.getDefault()

        val shortLinkRequest: DeeplinkRequest = DeeplinkRequest(caller)
        shortLinkRequest.shortLink = shortLink

        val serviceCall = taskExecutor.submitRequest(shortLinkRequest)

        serviceCall.setResultListener(serviceCallback)
        serviceCall.setErrorListener(serviceCallback)

        serviceCall.addOnCancelledListener {
                errorSource.postValue(Exception("Processing dynamic link task cancelled."))
        }

    }

    /**
     * Any exception inside the try is caught below and posted as the single error. This covers a
     * missing config value failing configKey!!, bad JSON, an empty map or a logged-out user.
     */
    private fun processDynamicLink(dynamicLink: Uri)
    {
        AppLogger.logInfo(AppLogger.LogCategory.LINKS, "Process dynamic link...")

        try
        {
            val configKey: String? = Session.getInstance().getConfigValue("FIREBASE_DYNAMIC_LINKS")
            val configuration: DynamicLinksConfig = JsonMapper.getInstance().fromJson(configKey!!, DynamicLinksConfig::class.java)

            if (configuration.dynamicLinksMap.isNullOrEmpty())
            {
                AppLogger.logError(AppLogger.LogCategory.LINKS, "No dynamic links configured!")
                throw Exception("No dynamic links configured!")
            }

            var isDynamicLinkVeryfied = false

            // Because of the break, only the first matching entry is used.
            for (dynamicLinkEntry in configuration.dynamicLinksMap!!)
            {
                val firebaseLinkPossible: String = dynamicLink.toString()

                // A configured link matches as is or with an ".html" suffix
                if ((!TextUtils.isEmpty(dynamicLinkEntry.firebaseLink) && firebaseLinkPossible == dynamicLinkEntry.firebaseLink)
                        || firebaseLinkPossible == dynamicLinkEntry.firebaseLink + ".html")
                {

                    // On a match, the entry's appDeeplink, not the incoming link, is stored as
                    // pending, even when the login check then throws.
                    DeepLinkManager.setPendingLink(Uri.parse(dynamicLinkEntry.appDeeplink))

                    if (Session.getInstance().sessionStatus == UserSession.SessionStatus.LOGGED_IN)
                    {
                        linkSource.postValue(dynamicLinkEntry.appDeeplink)
                        isDynamicLinkVeryfied = true
                    }
                    else
                    {
                        // Throwing jumps straight to the catch, so the "not processed" error below
                        // is not posted as well.
                        throw Exception("Not possible process deep link. User not logged in")
                    }

                    break
                }
            }

            // Still false only when no entry matched.
            if(!isDynamicLinkVeryfied)
            {
                errorSource.postValue(Exception("Dynamic link not processed."))
            }

        }
        catch (e: Exception)
        {
            AppLogger.logErrorWithThrowable(AppLogger.LogCategory.LINKS, "Error processing map. ", e)
            errorSource.postValue(e)
        }

    }


    /**
     * A null intent posts an error at once. Otherwise the result arrives later through
     * firebaseListener.
     */
    private fun processFirebaseLink(intent: Intent?)
    {
        AppLogger.logInfo(AppLogger.LogCategory.LINKS, "Process Firebase link...")

        if( intent == null
            || FirebaseDynamicLinks.getInstance()
                                  .getDynamicLink(intent)
                                  .addOnSuccessListener(firebaseListener)
                                  .addOnFailureListener(firebaseListener) == null)
        {
            errorSource.postValue(Exception("Invalid link bundle."))
        }

    }

}
