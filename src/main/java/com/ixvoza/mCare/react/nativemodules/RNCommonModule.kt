/*
 * Exposes a React Native bridge module that lets JavaScript screens drive the hosting native app:
 * closing or replacing activities, following deep links, opening PDFs, renewing the session,
 * reading text and config values, tracking analytics and toggling a loading indicator. Most calls
 * act on the bridge's currentActivity, cast to ActivityBase, ReactActivity or ClickDelegate, so
 * they depend on the JS screen being hosted by such an activity when invoked. Several paths share
 * one pattern: an Intent to HomeActivity with CLEAR_TOP and SINGLE_TOP plus a marker extra
 * (goToHomeScreen, service_unavailable, login or deeplink) naming the reason. Methods marked
 * blocking synchronous return their value straight to JavaScript; the rest are fire-and-forget or
 * answer through a Promise, with UI work posted through MainThreadUtils.
 */
package com.ixvoza.mCare.react.nativemodules

import android.content.Intent
import android.net.Uri
import android.os.Bundle

import androidx.lifecycle.ViewModelProviders

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.google.gson.Gson
import com.ixvoza.mCare.R
import com.ixvoza.mCare.Session
import com.ixvoza.mCare.analytics.AnalyticsTracker2
import com.ixvoza.mCare.analytics.AnalyticsTracker2.ScreenEvent
import com.ixvoza.mCare.extensions.showOperationResultOverlay
import com.ixvoza.mCare.links.Link
import com.ixvoza.mCare.model.ActionButton
import com.ixvoza.mCare.model.GenericText
import com.ixvoza.mCare.model.ScreenContent
import com.ixvoza.mCare.model.requests.AccessTokenRefreshRequest
import com.ixvoza.mCare.model.types.OperationResultType
import com.ixvoza.mCare.model.Product
import com.ixvoza.mCare.model.ProductSubscriptionCheckoutInfo
import com.ixvoza.mCare.network.ServiceStatus
import com.ixvoza.mCare.network.HeaderProvider
import com.ixvoza.mCare.react.ReactActivity
import com.ixvoza.mCare.ui.HomeActivity
import com.ixvoza.mCare.ui.MenuActivity
import com.ixvoza.mCare.ui.base.ActivityBase
import com.ixvoza.mCare.ui.delegate.ClickDelegate
import com.ixvoza.mCare.ui.fragments.OperationResultFragment
import com.ixvoza.mCare.ui.fragments.TariffChangeSwapYornFormOverlayFragment
import com.ixvoza.mCare.ui.models.PdfViewModel
import com.ixvoza.mCare.utils.debug.AppLogger
import com.ixvoza.mCare.utils.NetworkUtils
import com.ixvoza.mCare.utils.SerializableHolder
import com.ixvoza.mCare.utils.DeepLinkManager
import com.ixvoza.mCare.utils.StringUtils
import com.ixvoza.mCare.utils.MainThreadUtils
import com.ixvoza.mCare.utils.json.JsonMapper

import org.koin.java.KoinJavaComponent

class RNCommonModule(context: ReactApplicationContext) : ReactContextBaseJavaModule(context) {

    /**
     * Analytics tracker resolved from Koin once, when the module is constructed; trackView,
     * trackEvent and the PDF success path all report through it.
     */
    private val udlService: AnalyticsTracker2 = KoinJavaComponent.get(AnalyticsTracker2::class.java)

    /**
     * React Native registers the module under this string, so JavaScript reaches it as
     * NativeModules.RNCommonModule; renaming it breaks every JS caller.
     */
    override fun getName(): String {
        return "RNCommonModule"
    }

    @ReactMethod
    fun goBack() {
        AppLogger.logDebug(AppLogger.LogCategory.REACT, "goBack Called")

        // Bridge methods run off the UI thread, so finishing is posted to the main thread; it
        // closes whichever activity hosts the React screen.
        MainThreadUtils.runOnMainThread {
           (currentActivity as ActivityBase).finish()
        }
    }

    @ReactMethod
    fun goToHome() {
        AppLogger.logDebug(AppLogger.LogCategory.REACT, "goToHome Called")

        if(currentActivity != null) {
            val intent = Intent(currentActivity, HomeActivity::class.java)
            // CLEAR_TOP with SINGLE_TOP finishes every activity above an existing HomeActivity and
            // hands this intent to that instance instead of creating a second one; the extra marks
            // this as a plain return home.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            intent.putExtra("goToHomeScreen", "goToHomeScreen")
            currentActivity!!.startActivity(intent)
        } else {
            AppLogger.logDebug(AppLogger.LogCategory.UI, "cant goToHome, current activity null")
        }
    }

    @ReactMethod
    fun handleUnrecoverableError(statusCode: String, errorMessage: String? = null) {
        AppLogger.logDebug(AppLogger.LogCategory.REACT, "handleUnrecoverableError Called StatusCode[$statusCode] errorMessage[$errorMessage]")

        // A non-numeric code maps to 0: "503" becomes 503, while "abc" or "" become 0; any code
        // that ServiceStatus doesn't resolve to one of the two handled statuses falls to the else
        // branch and is ignored.
        val statusCodeInt = if (statusCode.toIntOrNull() == null) 0 else statusCode.toInt()

        when (ServiceStatus.fromCode(statusCodeInt.toInt())) {
            // The current Session is replaced with a fresh one before HomeActivity is brought
            // back, and the optional message travels as service_unavailable_message.
            ServiceStatus.SRV_SYSTEM_UNAVAILABLE -> {
                // Resetting the Session.
                Session.setCurrent(Session.createNew())

                if(currentActivity != null) {
                    val intent = Intent(currentActivity, HomeActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                    intent.putExtra("service_unavailable", "service_unavailable")
                    intent.putExtra("service_unavailable_message", errorMessage)
                    currentActivity!!.startActivity(intent)
                } else {
                    AppLogger.logDebug(AppLogger.LogCategory.UI, "cant handleUnrecoverableError, current activity null")
                }
            }
            // Unlike the unavailable case, the session is not reset here; this only routes to
            // HomeActivity with the login marker, the same intent renewSession sends when renewal
            // fails.
            ServiceStatus.SRV_NOT_AUTHENTICATED ->{
                if(currentActivity != null) {
                    val intent = Intent(currentActivity, HomeActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                    intent.putExtra("login", "login")
                    currentActivity!!.startActivity(intent)
                } else {
                    AppLogger.logDebug(AppLogger.LogCategory.UI, "cant handleUnrecoverableError at Home, current activity null")
                }
            }
            else -> {
                // do nothing
            }
        }
    }

    /**
     * One-argument form for native callers that send no message; it forwards a null message.
     */
    fun handleUnrecoverableError(statusCode: String) {
        handleUnrecoverableError(statusCode, null)
    }

    /**
     * Blocking synchronous, so JavaScript gets the resolved text as the return value and waits
     * until StringUtils.getText returns.
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    fun getTextKey(textKey: String): String{
        AppLogger.logDebug(AppLogger.LogCategory.REACT, "getTextKey Called")
        AppLogger.logDebug(AppLogger.LogCategory.REACT, "textKey received: $textKey")

        val text = StringUtils.getText(textKey)

        AppLogger.logDebug(AppLogger.LogCategory.REACT, "textKey found with text: $text")

        return text
    }

    @ReactMethod
    fun openPdf(relativeUrl: String, pdfName:String, errorContent: String? = null){
        AppLogger.logDebug(AppLogger.LogCategory.REACT, "openPdf Called")

        MainThreadUtils.runOnMainThread {
            val reactActivity = currentActivity as ReactActivity
            val pdfViewModel = ViewModelProviders.of(reactActivity).get(PdfViewModel::class.java)
            // The relative URL is prefixed, so "docs/terms.pdf" is loaded as "mva/docs/terms.pdf";
            // the view model is scoped to the hosting ReactActivity through ViewModelProviders.
            pdfViewModel.loadPdf(reactActivity, "mva/$relativeUrl", pdfName)
            // Loading state drives the same calls as showLoading and hideLoading: true calls
            // onPrimaryClick, false calls onSecondaryClick.
            pdfViewModel.loading.observe(reactActivity) { inLoading ->
                if (inLoading) (currentActivity as ReactActivity).onPrimaryClick()
                else (currentActivity as ReactActivity).onSecondaryClick()
            }
            // Each result first hides the loading state. On success the PDF page view is tracked
            // and the intent carried by the result is started, with any exception from that start
            // logged and dropped.
            pdfViewModel.result.observe(reactActivity) {
                (currentActivity as ReactActivity).onSecondaryClick()
                if (it.success) {
                    try {
                        AppLogger.logDebug(AppLogger.LogCategory.REACT, " Opening PDF in External App")
                        udlService.trackScreen(udlService.createScreenContextFromEvent(ScreenEvent.PAGE_VIEW_PDF_SCREEN))
                        (currentActivity as ReactActivity).startActivity(it.intent)
                    } catch (e : Exception) {
                        AppLogger.logDebugWithThrowable(AppLogger.LogCategory.REACT, " Error Opening PDF in External App", e)
                    }
                } else {
                    try{
                        // A null or empty errorContent builds a default error screen from text
                        // keys with one go-back button; otherwise the JSON sent by JavaScript is
                        // parsed into ScreenContent, and a parse failure is caught below and only
                        // logged.
                        if(errorContent.isNullOrEmpty()) {
                            val defaultErrorScreen = ScreenContent().apply {
                                this.title = GenericText("texts.mva10.pdf.error.title.text")
                                this.description = GenericText("texts.mva10.pdf.error.description.text")
                                buttons = arrayListOf(ActionButton().apply {
                                    this.label = GenericText("texts.mva10.pdf.error.button.text")
                                    action = ActionButton.ACTION_GO_BACK
                                })

                                type = OperationResultType.ERROR
                            }
                            showPdfScreenError(defaultErrorScreen)
                        } else {
                            val errorScreenContent = JsonMapper.getInstance()
                                    .fromJson<ScreenContent>(errorContent, ScreenContent::class.java)
                            showPdfScreenError(errorScreenContent)
                        }
                    } catch (e:Exception){
                        AppLogger.logDebugWithThrowable(AppLogger.LogCategory.REACT, "Error processing Operation Result", e)
                    }
                }
            }
        }
    }

    private fun showPdfScreenError(operationResult: ScreenContent) {
        // Title and subtitle are resolved from the keys of the ScreenContent texts through
        // StringUtils.getText, and the overlay is tracked as the PDF error page view.
        showOperationResultOverlay(currentActivity as ReactActivity, "OperationResultOverlay", operationResult,
                OperationResultFragment.UdlContextFactory.analytics
                        .createScreenContextFromEvent(ScreenEvent.PAGE_VIEW_PDF_SCREEN_ERROR)) {
            setTitle(StringUtils.getText(operationResult.title?.key))
            setSubtitle(StringUtils.getText(operationResult.description?.key))
            setContentStyle(R.style.Mva10ChangePlanResultOverlayContentStyle)
        }
    }

    @ReactMethod
    fun renewSession(promise: Promise?) {
        AppLogger.logDebug(AppLogger.LogCategory.REACT, "renewSession Called")
        //Forcing renewing session.
        val res = try {
            AccessTokenRefreshRequest(currentActivity as ReactActivity).renewSession()
        } catch (e: Exception) {
            AppLogger.logDebugWithThrowable(AppLogger.LogCategory.REACT, "Failed at forcing renewing session at React renewSession",e)
            false
        }
        if (res) {
            val gson = Gson()

            val headers = KoinJavaComponent.get<HeaderProvider>(HeaderProvider::class.java).buildHeaders()

            // Header pairs become a name-to-value map serialised to JSON, e.g.
            // [("A","1"),("B","2")] gives {"A":"1","B":"2"}; if a name repeats, toMap keeps its
            // last value.
            val headersHashMap : Map<String, String?> = headers.map { it.first!! to it.second!! }.toMap()

            val value = gson.toJson(headersHashMap)

            // Only the header names are logged, the values may hold session tokens
            AppLogger.logDebug(AppLogger.LogCategory.UI, "renewSession ${headersHashMap.keys}" )

            // The promise is nullable; with a null promise neither the headers nor a failure are
            // reported back to JavaScript.
            promise?.resolve(value)
        } else {
            // On failure JavaScript gets the RENEW_SESSION_FAILED rejection first, then the user
            // is sent to HomeActivity with the login marker.
            promise?.reject("RENEW_SESSION_FAILED", "Session renewal failed")
            if(currentActivity != null) {
                val intent = Intent(currentActivity, HomeActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                intent.putExtra("login", "login")
                currentActivity!!.startActivity(intent)
            } else {
                AppLogger.logDebug(AppLogger.LogCategory.UI, "cant handle renewSession fail, current activity null")
            }
        }
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    fun getRoamingHeader() : Boolean{
        AppLogger.logDebug(AppLogger.LogCategory.REACT, "getRoamingHeader Called")

        // Blocking synchronous; the Boolean from NetworkUtils.isMobileDataUsable is returned to
        // JavaScript as is.
        return  NetworkUtils.isMobileDataUsable()
    }

    @ReactMethod
    fun getIsFavourite() {
        AppLogger.logDebug(AppLogger.LogCategory.REACT, "getIsFavourite Called")
    }

    @ReactMethod
    fun trackView(action: String, map : ReadableMap?) {
        AppLogger.logDebug(AppLogger.LogCategory.REACT, "trackView Called $action")

        // Map values are stringified and nulls become empty strings, e.g. {screen: "plans", flag:
        // null} is sent as {"screen":"plans","flag":""}; a null map passes null on to
        // createScreenContext.
        udlService.trackScreen(udlService.createScreenContext(action, map?.toHashMap()?.mapValues { it.value?.toString() ?: "" }))
    }

    @ReactMethod
    fun trackEvent(action: String, map : ReadableMap?) {
        AppLogger.logDebug(AppLogger.LogCategory.REACT, "trackEvent Called $action")

        // Same value conversion as trackView, but reported as a click through createClickContext
        // and trackClick.
        udlService.trackClick(udlService.createClickContext(action, map?.toHashMap()?.mapValues { it.value?.toString() ?: "" }))
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    fun getRefDataKey(key: String): String {
        // Blocking synchronous lookup of a session config value, returned to JavaScript unchanged;
        // both key and value go to the log.
        val value = Session.getInstance().getConfigValue(key)
        AppLogger.logDebug(AppLogger.LogCategory.REACT, "getRefDataKey Called key:[$key] val:[$value]")
        return value
    }

    @ReactMethod
    fun navigateTo(deeplink: String?, terminateJourney: Boolean?) {
        AppLogger.logDebug(AppLogger.LogCategory.REACT, "navigateTo Called [$deeplink] terminateJourney $terminateJourney")

        // Three cases: a null link is only logged; terminateJourney true clears back to
        // HomeActivity; false or null navigates from the current activity and leaves the back
        // stack intact.
        if (deeplink == null) {
            AppLogger.logDebug(AppLogger.LogCategory.REACT, "cannot execute deeplink, null content")
        } else if(terminateJourney == true) {
            AppLogger.logDebug(AppLogger.LogCategory.UI, "Execute deeplink button action clearing stack/journey [$deeplink]")

            // Submit new intent with deeplink
            DeepLinkManager.setPendingLink(Uri.parse(deeplink))

            // The link is stored as pending in DeepLinkManager and also sent as the deeplink
            // extra, while CLEAR_TOP with SINGLE_TOP drops every activity above HomeActivity,
            // ending the current journey.
            val intent = Intent(currentActivity, HomeActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            intent.putExtra("deeplink", deeplink)

            if(currentActivity != null) {
                currentActivity!!.startActivity(intent)
            }
        } else {
            // Link.fromUrl parses the deep link and navigates from the current activity without
            // clearing the stack.
            Link.fromUrl(deeplink).navigate(currentActivity as ActivityBase)
        }
    }

    @ReactMethod
    fun showLoading() {
        AppLogger.logDebug(AppLogger.LogCategory.REACT, "showLoading Called")

        // The as? cast makes this a no-op when there is no current activity or it isn't a
        // ClickDelegate; onPrimaryClick is what this module uses to show the loading state.
        MainThreadUtils.runOnMainThread {
            (currentActivity as? ClickDelegate)?.onPrimaryClick()
        }
    }

    @ReactMethod
    fun hideLoading() {
        AppLogger.logDebug(AppLogger.LogCategory.REACT, "hideLoading Called")

        // Mirror of showLoading: onSecondaryClick hides the loading state, again doing nothing
        // without a ClickDelegate activity.
        MainThreadUtils.runOnMainThread {
            (currentActivity as? ClickDelegate)?.onSecondaryClick()
        }
    }

    @ReactMethod
    fun logDebug(journey : String, event : String){
        // Lets JavaScript write to the native log under the REACT category, prefixed with the
        // journey, e.g. "[checkout]: step 2".
        AppLogger.logDebug(AppLogger.LogCategory.REACT, "[$journey]: $event")
    }

    @ReactMethod
    fun logError(journey : String, event : String){
        // Same format as logDebug, but written at error level.
        AppLogger.logError(AppLogger.LogCategory.REACT, "[$journey]: $event")
    }

    @ReactMethod
    fun openSwapToYornForm(checkoutInfo : String) {
        AppLogger.logDebug(AppLogger.LogCategory.REACT, "openSwapToYornForm Called")

        try {
            AppLogger.logDebug(AppLogger.LogCategory.REACT, "Handling Checkout Information Received From React. CheckoutInfo: $checkoutInfo")
            // The checkout JSON is parsed into ProductSubscriptionCheckoutInfo, and only its
            // product name and ID are copied into a new Product for the form.
            val productSubscriptionCheckoutInfo = JsonMapper.getInstance().fromJson(checkoutInfo, ProductSubscriptionCheckoutInfo::class.java)
            val product = Product().also {
                it.productName = productSubscriptionCheckoutInfo.productName
                it.productID = productSubscriptionCheckoutInfo.productID
            }

            val overlayData = Bundle().also {
                // A missing checkout or fisId becomes an empty FIS_ID; the Product is wrapped in
                // SerializableHolder so it can travel in the Bundle.
                val fisId = productSubscriptionCheckoutInfo?.checkout?.fisId ?: ""
                it.putString("FIS_ID", fisId)
                it.putSerializable("EXTRA_PRODUCT", SerializableHolder(product))
            }

            // MenuActivity is started from the hosting ReactActivity with
            // TariffChangeSwapYornFormOverlayFragment and this bundle; malformed JSON or any other
            // exception in the block is logged and the form is not opened.
            MenuActivity.start(currentActivity as ReactActivity, null, TariffChangeSwapYornFormOverlayFragment::class.java,
                    overlayData)
        } catch (e: Exception) {
            AppLogger.logDebugWithThrowable(AppLogger.LogCategory.REACT, " Error Processing Request to Open Yorn Form", e)
        }
    }
}
