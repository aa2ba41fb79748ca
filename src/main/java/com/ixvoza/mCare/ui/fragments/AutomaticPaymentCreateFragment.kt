/*
 * Lets the user pick one of two automatic payment methods, direct debit or bank card, and then
 * continue into the matching creation flow. populateContent builds the screen, disables the
 * continue button and wires three click listeners. The two selection handlers act like a radio
 * group: each marks one option selected and the other not, and enables continue. onContinueClick
 * reads those selected flags to decide which click event to track and which quick-action graph to
 * open, passing a copy of the fragment arguments plus an extra boolean.
 */
package com.ixvoza.mCare.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ixvoza.mCare.R
import com.ixvoza.mCare.analytics.AnalyticsTracker2.ScreenEvent
import com.ixvoza.mCare.analytics.AnalyticsTracker2.TrackingKey
import com.ixvoza.mCare.model.GenericText
import com.ixvoza.mCare.ui.base.MCareButton
import com.ixvoza.mCare.ui.base.MCareTextView
import com.ixvoza.mCare.ui.helpers.NavQuickActionHelper

class AutomaticPaymentCreateFragment : BaseMenuFragment() {

    /**
     * Assigned only inside populateContent; reading it before the base class calls that hook
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var rootView: ViewGroup

    override fun hasBackButton(): Boolean {
        return true
    }

    override fun configureHeaderTitle(headerTitleView: MCareTextView) {
        headerTitleView.setSanitizedText("texts.mva10.billing.automatic.payment.create.title")
    }

    override fun populateSubheader(inflater: LayoutInflater, contentContainer: ViewGroup?) {
        // no subheader
    }

    override fun populateContent(
        inflater: LayoutInflater,
        contentContainer: ViewGroup,
        savedInstanceState: Bundle?
    ) {
        rootView = inflater.inflate(
            R.layout.mva10_fragment_menu_billing_automatic_payment_create,
            contentContainer,
            true
        ) as ViewGroup

        val directDebitView =
            rootView.findViewById<MCareTextView>(R.id.automatic_payment_create_direct_debit)
        val bankCardView =
            rootView.findViewById<MCareTextView>(R.id.automatic_payment_create_bank_card)
        val continueButtonView =
            rootView.findViewById<MCareButton>(R.id.automatic_payment_create_continue_button)
        // Continue starts disabled so it cannot be pressed before a method is chosen; if neither
        // option were selected, onContinueClick would do nothing.
        continueButtonView.isEnabled = false

        directDebitView.setModelText(GenericText("texts.mva10.billing.automatic.payment.create.method.directdebit"))
        directDebitView.setOnClickListener {
            selectDirectDebit(directDebitView, bankCardView, continueButtonView, it)
        }
        bankCardView.setModelText(GenericText("texts.mva10.billing.automatic.payment.create.method.creditcard"))
        bankCardView.setOnClickListener {
            selectBankCard(directDebitView, bankCardView, continueButtonView, it)
        }

        continueButtonView.setOnClickListener {
            onContinueClick(directDebitView, bankCardView, it)
        }
        // The page view is tracked each time content is built, so recreating the view tracks it
        // again.
        analyticsTracker.trackScreen(
            analyticsTracker.createScreenContextFromEvent(ScreenEvent.PAGE_VIEW_CREATE_AUTOMATIC_PAYMENT),
            this
        )
    }

    private fun selectDirectDebit(
        directDebitView: MCareTextView,
        bankCardView: MCareTextView,
        continueButtonView: MCareButton,
        view: View
    ) {
        // The selected flag is the only selection state; onContinueClick reads it back, so both
        // views must always be updated together.
        directDebitView.isSelected = true
        bankCardView.isSelected = false
        continueButtonView.isEnabled = true
    }

    private fun selectBankCard(
        directDebitView: MCareTextView,
        bankCardView: MCareTextView,
        continueButtonView: MCareButton,
        view: View
    ) {
        directDebitView.isSelected = false
        bankCardView.isSelected = true
        continueButtonView.isEnabled = true
    }

    private fun onContinueClick(
        directDebitView: MCareTextView,
        bankCardView: MCareTextView,
        view: View
    ) {
        // Direct debit is checked first; the selection handlers never leave both selected, so at
        // most one branch runs.
        if (directDebitView.isSelected) {
            analyticsTracker.trackClick(
                analyticsTracker.createClickContextWithData(
                    ScreenEvent.CLICK_EVENT_CONTINUE_AT_CREATE_AUTOMATIC_PAYMENT,
                    mapOf(TrackingKey.METHOD to "Direct Debit")
                ),
                this
            )
            // Bundle(arguments) copies the fragment arguments, so adding the flag does not change
            // this fragment's own arguments.
            NavQuickActionHelper.showNavQuickAction(
                requireActivity(),
                "texts.mva10.billing.settings.directdebit.create.title",
                R.navigation.mva10_direct_debit_form_nav_quick_action_graph,
                Bundle(arguments).apply {
                    putBoolean(
                        "IS_NEW_DIRECT_DEBIT",
                        true
                    )
                }
            )
        } else if (bankCardView.isSelected) {
            analyticsTracker.trackClick(
                analyticsTracker.createClickContextWithData(
                    ScreenEvent.CLICK_EVENT_CONTINUE_AT_CREATE_AUTOMATIC_PAYMENT,
                    mapOf(TrackingKey.METHOD to "Bank Card")
                ),
                this
            )
            // The bank card path opens a different title and graph but sets the same
            // IS_NEW_DIRECT_DEBIT key to true as the direct debit path.
            NavQuickActionHelper.showNavQuickAction(
                requireActivity(),
                "texts.mva10.billing.automatic.payments.creditcard.create.title",
                R.navigation.mva10_create_automatic_payment_nav_quick_action_graph,
                Bundle(arguments).apply {
                    putBoolean(
                        "IS_NEW_DIRECT_DEBIT",
                        true
                    )
                }
            )
        }
    }
}
