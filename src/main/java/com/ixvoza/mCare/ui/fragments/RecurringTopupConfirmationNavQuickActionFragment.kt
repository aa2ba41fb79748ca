/*
 * Shows a confirmation screen for a recurring top-up change, using the amount, target number,
 * operation and disclaimer passed in the fragment arguments, and submits the change when Continue
 * is tapped. onCreateView fills the fields and records a page view. onViewCreated then gets the
 * OperationChangeViewModel and observes its reset and results streams. A Continue tap logs a click
 * and calls submitOperationChange. A reset emission shows the loading state, and a results
 * emission leaves this screen and opens the operation-result screen. The amount and operation set
 * in onCreateView are reused by all three tracking calls and by the submission.
 */
package com.ixvoza.mCare.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.ixvoza.mCare.R
import com.ixvoza.mCare.analytics.AnalyticsTracker2.ScreenEvent
import com.ixvoza.mCare.analytics.AnalyticsTracker2.TrackingKey
import com.ixvoza.mCare.model.GenericText
import com.ixvoza.mCare.model.ScreenContent
import com.ixvoza.mCare.model.types.RecurringTopupOperationType
import com.ixvoza.mCare.ui.base.MCareButton
import com.ixvoza.mCare.ui.base.MCareTextView
import com.ixvoza.mCare.ui.models.OperationChangeViewModel
import com.ixvoza.mCare.utils.StringUtils

class RecurringTopupConfirmationNavQuickActionFragment : NavQuickActionFragment() {

    private lateinit var recurringTopupsViewModel: OperationChangeViewModel

    /**
     * Stays 0 when the arguments bundle is null or lacks PAYMENT_AMOUNT, and that 0 is then shown,
     * tracked and submitted as is.
     */
    private var amount: Int = 0
    private lateinit var operation: RecurringTopupOperationType
    /**
     * Nullable because the arguments may lack the key, but the screen requires it: the text lookup
     * below asserts it with !!.
     */
    private var targetMsisdn: String? = null

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.mva10_nav_quick_action_recurring_topup_confirmation_fragment, container, false)

        val arguments: Bundle? = arguments

        // Bundle.getInt already returns 0 for an absent key, so the elvis operator only matters
        // when the whole arguments bundle is null.
        amount = arguments?.getInt("PAYMENT_AMOUNT") ?: 0

        targetMsisdn = arguments?.getString("TOPUP_TARGET_MSISDN")

        // If mapping fails here, then the UI flow was probably modified and the bug will be noticed ASAP.
        // So crash here in order to be noticed.
        operation = RecurringTopupOperationType.fromString(arguments?.getString("RECURRING_TOPUP_OPERATION"))

        val disclaimer: GenericText? = arguments?.getParcelable("RECURRING_TOPUP_ACCOUNT_TEXT")

        // Throws NullPointerException when TOPUP_TARGET_MSISDN was not passed, so every caller
        // must supply it.
        view?.findViewById<MCareTextView>(R.id.recurring_topup_confirmation_target_msisdn)?.setText(targetMsisdn!!)

        view.findViewById<MCareTextView>(R.id.recurring_topup_confirmation_amount)
                .setText(StringUtils.formatAmount(amount, true))

        // The disclaimer is null when RECURRING_TOPUP_ACCOUNT_TEXT is absent, and it is handed to
        // setModelText unchanged.
        view.findViewById<MCareTextView>(R.id.recurring_topup_confirmation_disclaimer)?.setModelText(disclaimer)

        view.findViewById<MCareButton>(R.id.recurring_topup_confirmation_continue_btn).setOnClickListener {
            onContinueClicked(it)
        }

        // Runs inside view creation, so a page view is recorded each time this fragment's view is
        // built, with the amount and operation as context.
        getUdlService().trackScreen(
                getUdlService().createScreenContextWithData(
                        ScreenEvent.PAGE_VIEW_RECURRING_TOPUP_CONFIRMATION,
                        mapOf(
                                TrackingKey.AMOUNT to amount.toString(),
                                TrackingKey.CONTEXT_OPERATION to operation.toString()
                        )
                ), this
        )

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Scoped to this fragment, so the view model outlives view recreation. It is assigned here
        // before any click can reach onContinueClicked, because clicks only arrive once the view
        // is shown.
        recurringTopupsViewModel = ViewModelProviders.of(this).get(OperationChangeViewModel::class.java)

        // Observing with viewLifecycleOwner detaches both observers when the view is destroyed, so
        // no callback touches a dead view.
        recurringTopupsViewModel.reset.observe(viewLifecycleOwner, Observer(::onDataChanged))

        recurringTopupsViewModel.results.observe(viewLifecycleOwner, Observer(::onOperationResult))
    }

    /**
     * The emitted value is ignored: any reset emission only switches the screen to its loading
     * state.
     */
    private fun onDataChanged(n: Any?) {
        hideKeyboardAndShowLoading()
    }

    private fun onOperationResult(operationResult: ScreenContent?) {
        // Leaves this screen first. When the result is null, nothing else happens.
        goBack()

        operationResult?.let { result ->
            navController.navigate(
                    R.id.action_to_OperationResultNavQuickActionFragment,
                    Bundle().apply {
                        // Copies this fragment's own arguments (amount, target number, operation,
                        // disclaimer) so the result screen gets the same inputs, and then adds the
                        // result and its tracking context.
                        arguments?.let { putAll(it) }

                        putParcelable("OPERATION_RESULT", result)

                        putParcelable(
                                "ARG_UDL_OPERATION_RESULT",
                                OperationResultNavQuickActionFragment.UdlContextFactory.createContext(
                                        pageViewActionSuccess = ScreenEvent.PAGE_VIEW_RECURRING_TOPUP_OPERATIONRESULT_SUCCESS,
                                        pageViewActionError = ScreenEvent.PAGE_VIEW_RECURRING_TOPUP_OPERATIONRESULT_ERROR,
                                        operationResult = result,
                                        trackingContextData = hashMapOf(
                                                TrackingKey.AMOUNT to amount.toString(),
                                                TrackingKey.CONTEXT_OPERATION to operation.toString()
                                        )
                                )
                        )

                        // Enables going back to this screen
                        putBoolean("nav_quick_action_back_enabled", true)
                    }
            )
        }
    }

    private fun onContinueClicked(v: View) {

        getUdlService().trackClickOnly(
                getUdlService().createClickContextWithData(
                        action = ScreenEvent.EVENT_CLICK_CONTINUE_AT_RECURRING_TOPUP_CONFIRMATION,
                        context = mapOf(
                                TrackingKey.AMOUNT to amount.toString(),
                                TrackingKey.CONTEXT_OPERATION to operation.toString()
                        )
                )
        )

        // Passes targetMsisdn as stored. The outcome arrives later through the results stream
        // observed in onViewCreated.
        recurringTopupsViewModel.submitOperationChange(amount, operation, targetMsisdn)
    }

}
