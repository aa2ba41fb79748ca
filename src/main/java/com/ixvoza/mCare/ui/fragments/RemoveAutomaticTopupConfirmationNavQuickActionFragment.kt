/*
 * Asks the user to confirm removing the AutomaticTopup passed as "AUTOMATIC_TOPUP", and then shows
 * the outcome on an operation result screen. onCreateView stores the top-up, and the topup type
 * parsed from the optional "AUTOMATIC_TOPUP_FREQUENCY" argument, in the view model. contextMap
 * reads them back for every tracking call, so onCreateView must run before any tracking happens.
 * Cancel pops the back stack, while confirm calls viewModel.loadStatus. Each value posted to
 * viewModel.result is observed in onViewCreated and forwarded as the result screen's arguments.
 * When the topup type is set, the icon and texts switch to the incompatible-frequency variant, and
 * a successful result's first button is pointed at automatic top-up creation.
 */
package com.ixvoza.mCare.ui.fragments

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import com.ixvoza.mCare.R
import com.ixvoza.mCare.analytics.AnalyticsTracker2.ScreenEvent
import com.ixvoza.mCare.analytics.AnalyticsTracker2.TrackingKey
import com.ixvoza.mCare.model.AutomaticTopup
import com.ixvoza.mCare.model.GenericText
import com.ixvoza.mCare.model.ScreenContent
import com.ixvoza.mCare.model.types.MenuType
import com.ixvoza.mCare.model.types.OperationResultType
import com.ixvoza.mCare.model.types.PaymentType2
import com.ixvoza.mCare.model.types.TopupPeriodicity
import com.ixvoza.mCare.links.LinkDestination
import com.ixvoza.mCare.ui.base.MCareButton
import com.ixvoza.mCare.ui.base.MCareImageView
import com.ixvoza.mCare.ui.base.MCareTextView
import com.ixvoza.mCare.ui.models.TopupViewModel
import com.ixvoza.mCare.utils.DeepLinkManager
import com.ixvoza.mCare.utils.debug.AppLogger

class RemoveAutomaticTopupConfirmationNavQuickActionFragment : NavQuickActionFragment() {

    /**
     * Scoped to this fragment, so the stored top-up and topup type are shared by every method
     * here.
     */
    private val viewModel: TopupViewModel by viewModels()

    private fun trackEvent(screenEvent: ScreenEvent) {
        getUdlService().trackClick(getUdlService().createClickContextWithData(screenEvent, contextMap))
    }

    // Built on each access from the view model's current state
    private val contextMap: Map<TrackingKey, String>
        get() {
            // A null topupType gives the plain "REMOVAL" operation; otherwise the
            // incompatible-frequency label is followed by the topupType's string form.
            val removalType = viewModel.topupType?.let { "REMOVAL DUE TO INCOMPATIBLE FREQUENCY $it" }
                    ?: "REMOVAL"
            // Reads viewModel.automaticTopup, so it depends on onCreateView having assigned that
            // value first.
            return mapOf(TrackingKey.AMOUNT to viewModel.automaticTopup.amount.toString(),
                    TrackingKey.CONTEXT_FREQUENCY to viewModel.automaticTopup.frequency.toString(),
                    TrackingKey.CONTEXT_TRIGGER to viewModel.automaticTopup.day.toString(),
                    TrackingKey.CONTEXT_OPERATION to removalType)
        }

    private fun cancelRemoval() {
        trackEvent(ScreenEvent.EVENT_CLICK_CANCEL_REMOVE_AUTOMATIC_TOPUP)
        navController.popBackStack()
    }

    private fun confirmRemoval() {
        trackEvent(ScreenEvent.EVENT_CLICK_CONFIRM_REMOVE_AUTOMATIC_TOPUP)
        hideKeyboardAndShowLoading()
        // No result is handled here; the outcome arrives through the observer registered in
        // onViewCreated.
        viewModel.loadStatus()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.mva10_nav_quick_action_remove_automatic_topup_confirmation_fragment, container, false)
        // Null when there are no arguments or the key is missing.
        val automaticTopup = arguments?.getParcelable<AutomaticTopup>("AUTOMATIC_TOPUP")

        if (automaticTopup != null) {
            viewModel.automaticTopup = automaticTopup
        } else {
            AppLogger.logDebug(AppLogger.LogCategory.UI, "Invalid Automatic Topup provided! Closing quickaction")
            resetNavQuickAction()
            // Returns the inflated layout early, before any button listener is attached.
            return root
        }

        // A frequency string that fromString cannot map to a value leaves topupType unset, and the
        // default removal texts stay in place.
        arguments?.getString("AUTOMATIC_TOPUP_FREQUENCY")?.let { topupType ->
            TopupPeriodicity.fromString(topupType)?.let {
                viewModel.topupType = it
                root.findViewById<MCareImageView>(R.id.remove_confirmation_icon)?.setImageResource(R.drawable.ic_top_up_red)
                root.findViewById<MCareTextView>(R.id.remove_confirmation_title)?.setModelText(GenericText("texts.mva10.payments.automatic.topup.remove.incompatibility"))
                root.findViewById<MCareTextView>(R.id.remove_confirmation_disclaimer)?.let { disclaimer ->
                    if (it == TopupPeriodicity.THRESHOLD) {
                        disclaimer.setModelText(GenericText("texts.mva10.payments.automatic.topup.remove.incompatibility.threshold"))
                    } else {
                        disclaimer.setModelText(GenericText("texts.mva10.payments.automatic.topup.remove.incompatibility.scheduled"))
                    }
                }
            }
        }

        root.findViewById<MCareButton>(R.id.remove_confirmation_cancel_button).setOnClickListener { cancelRemoval() }
        root.findViewById<MCareButton>(R.id.remove_confirmation_confirm_button).setOnClickListener { confirmRemoval() }

        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Track screen
        getUdlService().trackScreen(getUdlService().createScreenContextWithData(ScreenEvent.PAGE_VIEW_REMOVE_AUTOMATIC_TOPUP, contextMap))

        // Bound to the view lifecycle, so the observer is removed when the view is destroyed.
        viewModel.result.observe(viewLifecycleOwner, createResultObserver())
    }

    /**
     * Runs goBack first, then optionally rewrites the result's first button, and finally navigates
     * with the result and the tracking context.
     */
    private fun createResultObserver() = Observer<ScreenContent> { operationResult ->
        goBack()

        // When the removal was due to an incompatible frequency, point the first success button
        // to the automatic top-up creation page
        viewModel.topupType?.let {
            if (operationResult.type === OperationResultType.SUCCESS) {
                // Only the first button is changed, and only when the result has a button list.
                operationResult.buttons?.get(0)?.let { button ->
                    button.label = GenericText("texts.mva10.payments.automatic.topup.remove.incompatibility.success.button.create")
                    // The deep link targets the top-up home page, with a PAYMENT_TYPE query
                    // parameter set to the automatic top-up value.
                    button.action = Uri.parse(DeepLinkManager.buildDeepLink(MenuType.PAGE, LinkDestination.TOPUP_HOME.label))
                            .buildUpon()
                            .appendQueryParameter("PAYMENT_TYPE", PaymentType2.AUTOMATIC_TOPUP.value.toString())
                            .build().toString()
                }
            }
        }

        navController.navigate(R.id.action_to_OperationResultNavQuickActionFragment, Bundle().apply {
            // get arguments passed from previous Fragment
            arguments?.let { putAll(it) }
            putParcelable("OPERATION_RESULT", operationResult)
            // Both the success and error page events are handed to the factory, together with the
            // result and the current contextMap.
            putParcelable("ARG_UDL_OPERATION_RESULT",
                    OperationResultNavQuickActionFragment.UdlContextFactory.createContext(ScreenEvent.PAGE_VIEW_REMOVE_AUTOMATIC_TOPUP_OPERATIONRESULT_SUCCESS,
                            ScreenEvent.PAGE_VIEW_REMOVE_AUTOMATIC_TOPUP_OPERATIONRESULT_ERROR, operationResult, contextMap))
            // Back navigation on the result screen is enabled only for results that are not
            // SUCCESS.
            putBoolean("nav_quick_action_back_enabled", operationResult.type != OperationResultType.SUCCESS)
        })
    }
}
