/*
 * Asks the user to confirm deleting a recurring top-up, showing the target number and amount from
 * the fragment arguments and offering confirm or keep. onCreateView fills the description, wires
 * both buttons and records a page view. onViewCreated observes the OperationChangeViewModel.
 * Confirm logs a click and submits a DELETE operation. A reset emission then shows loading, and a
 * results emission leaves this screen for the operation-result screen. Keep logs a click and
 * navigates up without submitting. Unlike the confirmation screen, the operation here is fixed and
 * tracking carries only the amount.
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
import com.ixvoza.mCare.model.ScreenContent
import com.ixvoza.mCare.model.types.RecurringTopupOperationType
import com.ixvoza.mCare.ui.base.MCareButton
import com.ixvoza.mCare.ui.base.MCareTextView
import com.ixvoza.mCare.ui.models.OperationChangeViewModel
import com.ixvoza.mCare.utils.StringUtils

class RecurringTopupDeleteNavQuickActionFragment : NavQuickActionFragment() {

    private lateinit var recurringTopupsViewModel: OperationChangeViewModel

    /**
     * Stays 0 when the arguments bundle is null or lacks PAYMENT_AMOUNT, and that 0 is still
     * shown, tracked and submitted.
     */
    private var amount: Int = 0

    private var targetMsisdn: String? = null

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        val view = inflater.inflate(
                R.layout.mva10_nav_quick_action_delete_recurring_topup_fragment,
                container,
                false
        )

        val arguments: Bundle? = arguments

        amount = arguments?.getInt("PAYMENT_AMOUNT") ?: 0

        targetMsisdn = arguments?.getString("TOPUP_TARGET_MSISDN")

        // Replaces the {{number}} and {{eur}} placeholders in the text key with the target number
        // and formatted amount. targetMsisdn!! throws if TOPUP_TARGET_MSISDN was not passed.
        view?.findViewById<MCareTextView>(R.id.recurring_topup_delete_disclaimer)?.apply {
            setTextWithReplacements(
                    "texts.mva10.payments.recurring.topup.delete.description",
                    mapOf(
                            "{{number}}" to targetMsisdn!!,
                            "{{eur}}" to StringUtils.formatAmount(amount, true)
                    )
            )
        }

        view.findViewById<MCareButton>(R.id.recurring_topup_delete_confirm_btn).setOnClickListener {
            onConfirmClicked(it)
        }

        view.findViewById<MCareButton>(R.id.recurring_topup_delete_keep_btn).setOnClickListener {
            onKeepClicked(it)
        }

        // Records the page view once each time this fragment's view is built, with only the amount
        // as context.
        getUdlService().trackScreen(
                getUdlService().createScreenContextWithData(
                        ScreenEvent.PAGE_VIEW_REMOVE_MONTHLY_TOPUP,
                        mapOf(TrackingKey.AMOUNT to amount.toString())
                ), this
        )

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Scoped to this fragment and assigned before either button can be clicked, since clicks
        // only arrive once the view is shown.
        recurringTopupsViewModel = ViewModelProviders.of(this).get(OperationChangeViewModel::class.java)

        // Both observers are tied to viewLifecycleOwner, so they stop when the view is destroyed.
        recurringTopupsViewModel.reset.observe(viewLifecycleOwner, Observer(::onDataChanged))

        recurringTopupsViewModel.results.observe(viewLifecycleOwner, Observer(::onOperationResult))
    }

    /**
     * Ignores the emitted value and only shows the loading state.
     */
    private fun onDataChanged(n: Any?) {
        hideKeyboardAndShowLoading()
    }

    private fun onOperationResult(operationResult: ScreenContent?) {

        // Leaves this screen first. A null result ends here with no further navigation.
        goBack()

        operationResult?.let { result ->
            navController.navigate(
                    R.id.action_to_OperationResultNavQuickActionFragment,
                    Bundle().apply {
                        // Forwards this fragment's arguments, including the amount and target
                        // number, so the result screen gets the same inputs plus the result and
                        // its tracking context.
                        arguments?.let { putAll(it) }

                        putParcelable("OPERATION_RESULT", result)

                        putParcelable(
                                "ARG_UDL_OPERATION_RESULT",
                                OperationResultNavQuickActionFragment.UdlContextFactory.createContext(
                                        pageViewActionSuccess = ScreenEvent.PAGE_VIEW_REMOVE_RECURRING_TOPUP_OPERATIONRESULT_SUCCESS,
                                        pageViewActionError = ScreenEvent.PAGE_VIEW_REMOVE_RECURRING_TOPUP_OPERATIONRESULT_ERROR,
                                        operationResult = result,
                                        trackingContextData = hashMapOf(TrackingKey.AMOUNT to amount.toString())
                                )
                        )

                        // Enables going back to this screen
                        putBoolean("nav_quick_action_back_enabled", true)
                    }
            )
        }
    }

    private fun onConfirmClicked(v: View) {
        getUdlService().trackClickOnly(
                getUdlService().createClickContextWithData(
                        ScreenEvent.EVENT_CLICK_CONFIRM_AT_REMOVE_MONTHLY_TOPUP,
                        mapOf(TrackingKey.AMOUNT to amount.toString())
                )
        )
        // The operation type is fixed, so this screen never reads RECURRING_TOPUP_OPERATION from
        // its arguments.
        recurringTopupsViewModel.submitOperationChange(amount, RecurringTopupOperationType.DELETE, targetMsisdn)
    }

    private fun onKeepClicked(v: View) {
        getUdlService().trackClickOnly(
                getUdlService().createClickContextWithData(
                        ScreenEvent.EVENT_CLICK_KEEP_AT_REMOVE_MONTHLY_TOPUP,
                        mapOf(TrackingKey.AMOUNT to amount.toString())
                )
        )
        // Goes back without calling the view model, so no loading state or result navigation
        // follows.
        navController.navigateUp()
    }
}
