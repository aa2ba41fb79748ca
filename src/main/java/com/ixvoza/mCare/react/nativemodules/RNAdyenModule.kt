/*
 * Exposes createNewCard to JavaScript, which runs the Adyen add-card flow and settles the given
 * promise once the user dismisses the result overlay. The flow is driven by three LiveData streams
 * of an AdyenPaymentViewModel scoped to the current ReactActivity. The events stream shows the
 * activity, start launches Drop-In through the activity's external request adapter, and result
 * shows the operation result overlay. All observers are attached before startSaveCardFlow runs.
 */
package com.ixvoza.mCare.react.nativemodules

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.adyen.checkout.dropin.DropIn
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.ixvoza.mCare.Session
import com.ixvoza.mCare.analytics.AnalyticsTracker2
import com.ixvoza.mCare.extensions.showOperationResultOverlay
import com.ixvoza.mCare.model.ActionButton
import com.ixvoza.mCare.model.GenericText
import com.ixvoza.mCare.react.ReactActivity
import com.ixvoza.mCare.ui.models.AdyenPaymentViewModel
import com.ixvoza.mCare.utils.MainThreadUtils
import com.ixvoza.mCare.utils.debug.AppLogger
import org.koin.java.KoinJavaComponent

class RNAdyenModule(context: ReactApplicationContext) : ReactContextBaseJavaModule(context) {

    /**
     * Resolved from Koin when the module is built. It is used only to build the analytics screen
     * context for the result overlay.
     */
    private val udlService: AnalyticsTracker2 = KoinJavaComponent.get(AnalyticsTracker2::class.java)

    /**
     * Reassigned on every createNewCard call. The Drop-In result callback reads it, so that
     * callback talks to the view model of the latest call.
     */
    private lateinit var adyenViewModel: AdyenPaymentViewModel

    override fun getName(): String {
        return "RNAdyenModule"
    }

    @ReactMethod
    fun createNewCard(promise: Promise) {
        AppLogger.logDebug(AppLogger.LogCategory.REACT, "createNewCard Called")
        // The view model lookup and the LiveData observe calls run on the main thread.
        MainThreadUtils.runOnMainThread {
            // This cast throws if there is no current activity or it is not a ReactActivity.
            val activity = currentActivity as ReactActivity
            adyenViewModel = ViewModelProviders.of(activity).get(AdyenPaymentViewModel::class.java)
            // Removing old observers first keeps repeated createNewCard calls from stacking
            // observers on the same activity.
            adyenViewModel.events.removeObservers(activity)
            adyenViewModel.events.observe(activity, Observer {
                (currentActivity as ReactActivity).show()
            })
            adyenViewModel.result.removeObservers(currentActivity as ReactActivity)
            adyenViewModel.result.observe(activity, Observer { addCardResponse ->
                (currentActivity as ReactActivity).hide()
                // If the response or its operationResult is null, nothing else happens and the
                // promise stays pending.
                addCardResponse?.operationResult?.let { operationResult ->
                    adyenViewModel.events.removeObservers(currentActivity as ReactActivity)
                    adyenViewModel.result.removeObservers(currentActivity as ReactActivity)
                    adyenViewModel.start.removeObservers(currentActivity as ReactActivity)
                    AppLogger.logDebug(AppLogger.LogCategory.MCARE, "Adyen OperationResult: Invoking promise [${operationResult.type}][${operationResult.description}]")
                    showOperationResultOverlay(
                        currentActivity as? ReactActivity,
                        operationResult = operationResult.apply {
                            // Replaces any buttons in the result with a single main go-back
                            // button.
                            buttons = arrayListOf(ActionButton().apply {
                                label = GenericText("texts.error.main.button")
                                type = ActionButton.ButtonType.main
                                action = ActionButton.ACTION_GO_BACK
                            })
                        },
                        screenContext = udlService.createScreenContextFromEvent(if (addCardResponse.isSuccess) AnalyticsTracker2.ScreenEvent.PAGE_VIEW_ONBOARDING_ADD_CARD_OPERATIONRESULT_SUCCESS else AnalyticsTracker2.ScreenEvent.PAGE_VIEW_ONBOARDING_ADD_CARD_OPERATIONRESULT_ERROR)
                    ) {
                        setCloseAction(CloseButtonCallback())
                        // The promise is settled only on dismissal, through
                        // OperationDismissCallback.
                        setOverlayDismissListener(OperationDismissCallback(operationResult, promise))
                    }

                }
            })

            adyenViewModel.start.removeObservers(activity)
            adyenViewModel.start.observe(activity, Observer { response ->
                (currentActivity as ReactActivity).hide()
                response?.let {
                    AppLogger.logDebug(AppLogger.LogCategory.MCARE, "Will call startPayment at Adyen DropIn")
                    // The Adyen payload is kept in the session UI state while Drop-In is open and
                    // set back to null when its activity result arrives.
                    Session.getInstance().setUiState(response.adyenPayload)
                    (currentActivity as ReactActivity).externalRequestAdapter.startAdyenDropIn(
                        currentActivity as ReactActivity,
                        response.paymentMethodsResponse,
                        it.configuration,
                        { requestCode, resultCode, intent ->
                            Session.getInstance().setUiState(null)
                            // If handleActivityResult returns null, the view model is not told and
                            // no result is emitted.
                            val result = DropIn.handleActivityResult(requestCode, resultCode, intent)
                            result?.let {
                                AppLogger.logDebug(AppLogger.LogCategory.MCARE, "onAdyenDropInResult $resultCode $intent ${result}")
                                adyenViewModel.handleDropInResult(it, response.adyenPayload)
                            }
                        }
                    )
                }
            })

            // Called last so that every observer is already attached when the flow starts
            // emitting.
            adyenViewModel.startSaveCardFlow(activity)
        }
    }
}
