/*
 * Lets the user set up an automatic card payment by choosing a stored card and an optional maximum
 * amount, then passes both to CardPaymentViewModel and shows its outcome as an operation-result
 * overlay. onViewCreated binds three view models and then requests the stored card list. Adding a
 * card goes through AdyenPaymentViewModel: its start emission opens Drop-In through paymentHelper,
 * the activity result comes back through onActivityResult into that helper, and a successful save
 * reloads the card list. Every loading or action emission calls hideKeyboardAndShowLoading, and
 * every result emission first calls goBack.
 */
package com.ixvoza.mCare.ui.fragments

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.adyen.checkout.dropin.DropIn
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.ixvoza.mCare.R
import com.ixvoza.mCare.Session
import com.ixvoza.mCare.analytics.AnalyticsTracker2
import com.ixvoza.mCare.extensions.addDecimalInputFilter
import com.ixvoza.mCare.extensions.parseCents
import com.ixvoza.mCare.extensions.showOperationResultOverlay
import com.ixvoza.mCare.model.CreditCard
import com.ixvoza.mCare.model.types.MenuType
import com.ixvoza.mCare.ui.base.MCareButton
import com.ixvoza.mCare.ui.base.MCareTextView
import com.ixvoza.mCare.ui.custom.AutoScaleTextDrawable
import com.ixvoza.mCare.ui.custom.CreditCardsAdapter
import com.ixvoza.mCare.ui.custom.SpacingItemDecoration
import com.ixvoza.mCare.ui.helpers.ExternalActivityRequestAdapter
import com.ixvoza.mCare.ui.helpers.ExternalActivityRequestFragmentAdapter
import com.ixvoza.mCare.ui.models.AdyenPaymentViewModel
import com.ixvoza.mCare.ui.models.CardPaymentViewModel
import com.ixvoza.mCare.ui.models.CreditCardViewModel
import com.ixvoza.mCare.utils.DeepLinkManager
import com.ixvoza.mCare.utils.StringUtils
import com.ixvoza.mCare.utils.debug.AppLogger

class CreateAutomaticPaymentNavQuickActionFragment : NavQuickActionFragment(),
                                                      CreditCardsAdapter.CreditCardClickListener {
    private lateinit var continueBtn: MCareButton
    private lateinit var mCardsRV: RecyclerView
    private lateinit var amountInputLayout: TextInputLayout
    private lateinit var amountInputEditText: TextInputEditText
    private lateinit var cardsErrorLabel: MCareTextView
    /**
     * Assigned in onViewCreated, not onCreateView, so the continue click listener set in
     * onCreateView reads it only once the view exists.
     */
    private lateinit var createViewModel: CardPaymentViewModel
    private lateinit var storedCardsViewModel: CreditCardViewModel
    private lateinit var adyenViewModel: AdyenPaymentViewModel

    /**
     * Built lazily on first use and bound to this fragment, so the Drop-In launch and the activity
     * result forwarded by onActivityResult go through the same instance.
     */
    private
    val paymentHelper: ExternalActivityRequestAdapter by lazy { ExternalActivityRequestFragmentAdapter(
        this
    ) }

    private fun getSelectedCard(): CreditCard? {
        // Before the card list arrives the RecyclerView has no adapter, so this yields null and
        // the error label is shown.
        val selectedCard = (mCardsRV.adapter as? CreditCardsAdapter)?.selectedCard
        // Setting the label here means one continue tap shows or clears the card error as a side
        // effect, even when only the amount is invalid.
        cardsErrorLabel.visibility = if (selectedCard == null) View.VISIBLE else View.GONE
        return selectedCard
    }

    // Returns -1 when no amount was entered and null when the entered amount is invalid.
    private fun validateAmount(): Int? {
        // Empty input is allowed and returns the -1 sentinel, which the continue handler turns
        // into a null maximum amount.
        return if (amountInputEditText.text.isNullOrEmpty()) {
            amountInputLayout.error = null
            amountInputLayout.isErrorEnabled = false
            -1
        } else {
            // Only a strictly positive value passes; zero or a negative parse falls through to the
            // error branch and returns null, which blocks the request.
            val amount = amountInputEditText.parseCents()
            if (amount > 0) {
                amountInputLayout.error = null
                amountInputLayout.isErrorEnabled = false
                amount
            } else {
                amountInputLayout.error = StringUtils.getText("texts.mva10.billing.automatic.payments.creditcard.create.maxamount.error")
                amountInputLayout.isErrorEnabled = true
                null
            }
        }
    }

    override fun onCardSelected(card: CreditCard) {
        AppLogger.logDebug(AppLogger.LogCategory.UI, "Card item clicked on the recyclerview, will hide error label")
        // Hides the label that getSelectedCard showed after a continue tap made without a
        // selection.
        cardsErrorLabel.visibility = View.GONE
    }

    override fun onAddCardClicked() {
        AppLogger.logDebug(AppLogger.LogCategory.UI, "Add card clicked on the recyclerview, will launch adyen flow")
        getUdlService().trackClick(getUdlService().createClickContextFromAction(AnalyticsTracker2.ScreenEvent.EVENT_CLICK_ADD_CARD_AT_CREATE_BANK_CARD_AUTOMATIC_PAYMENT))
        // The flow's progress comes back through adyenViewModel.start and result, which
        // onViewCreated observes.
        adyenViewModel.startSaveCardFlow(requireActivity())
    }

    override
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Hands the result to paymentHelper so it can reach the callback given to
        // startAdyenDropInFragment in the start observer.
        paymentHelper.handleActivityResult(requestCode, resultCode, data, requireActivity())
    }

    override
    fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.mva10_nav_quick_action_create_automatic_payment_fragment, container, false)
        continueBtn = view.findViewById(R.id.create_automatic_payment_continue_btn)
        mCardsRV = view.findViewById(R.id.create_automatic_payment_cards_rv)
        cardsErrorLabel = view.findViewById(R.id.create_automatic_payment_cards_validation_label)

        amountInputLayout = view.findViewById(R.id.create_automatic_payment_amount_layout)
        amountInputEditText = view.findViewById(R.id.create_automatic_payment_amount_edittext)
        amountInputLayout.hint = StringUtils.getText("texts.mva10.billing.automatic.payments.creditcard.create.maxamount.hint")
        amountInputLayout.isErrorEnabled = false
        // setCompoundDrawables takes start, top, end and bottom, so the euro text drawable sits
        // before the amount and the savings icon after it.
        amountInputEditText.setCompoundDrawables(AutoScaleTextDrawable(amountInputEditText, "€", false, true),
                                                 null,
                                                 ContextCompat.getDrawable(requireContext(), R.drawable.ic_saving),
                                                 null)
        amountInputEditText.addDecimalInputFilter()
        // Any edit hides the error shown by validateAmount; it comes back only on the next
        // continue tap.
        amountInputEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                amountInputLayout.isErrorEnabled = false
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }
        })
        // Cards scroll horizontally; the adapter is attached later, when the creditCards observer
        // fires.
        mCardsRV.layoutManager = LinearLayoutManager(inflater.context, RecyclerView.HORIZONTAL, false)
        val outerItemMargin = inflater.context.resources.getDimensionPixelSize(R.dimen.payment_methods_recycler_view_outer_item_margin)
        val innerItemMargin = inflater.context.resources.getDimensionPixelSize(R.dimen.payment_methods_recycler_view_inner_item_margin)
        val spacingItemDecoration = SpacingItemDecoration(outerItemMargin, innerItemMargin)
        mCardsRV.addItemDecoration(spacingItemDecoration)
        // Both validations run before the check so that amount and card errors can appear together
        // on one tap.
        continueBtn.setOnClickListener {
            amountInputEditText.clearFocus()
            val amount = validateAmount()
            val selectedCard = getSelectedCard()
            getUdlService().trackClick(getUdlService().createClickContextFromAction(AnalyticsTracker2.ScreenEvent.EVENT_CLICK_CONTINUE_AT_CREATE_BANK_CARD_AUTOMATIC_PAYMENT))
            if (amount != null && selectedCard != null) {
                // With an empty field, amount is -1, so null is sent as the maximum; a positive
                // value such as 500 is sent unchanged.
                createViewModel.payWithCardMaxAmount(if (amount > 0) amount else null, selectedCard)
            }
        }
        getUdlService().trackScreen(getUdlService().createScreenContextFromEvent(AnalyticsTracker2.ScreenEvent.PAGE_VIEW_CREATE_BANK_CARD_AUTOMATIC_PAYMENT), this)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        storedCardsViewModel = ViewModelProvider(this).get(CreditCardViewModel::class.java)
        storedCardsViewModel.loadingStatus.observe(viewLifecycleOwner) {
            hideKeyboardAndShowLoading()
        }
        // Only a non-null error leads to the overlay; a null emission just runs goBack.
        storedCardsViewModel.result.observe(viewLifecycleOwner) { error ->
            goBack()
            if (error != null) {
                AppLogger.logDebug(AppLogger.LogCategory.MCARE, "Got Error at get list of cards! Will launch operationresult")
                val activity = requireActivity()
                // When BACK_TO_LINK is present, every overlay button's action is replaced by a
                // deep link built from that link, so any button leads there.
                arguments?.getString("BACK_TO_LINK")?.let { backToLink ->
                    error.buttons?.forEach { button ->
                        button.action = DeepLinkManager.buildDeepLink(MenuType.VDF_MOBILE_SITE, backToLink)
                        AppLogger.logDebug(AppLogger.LogCategory.UI, "BackToLink overrides operationResult button action to [$button.action]")
                    }
                }
                showOperationResultOverlay(activity, operationResult = error, screenContext = getUdlService().createScreenContextFromEvent(
                    AnalyticsTracker2.ScreenEvent.PAGE_VIEW_CREATE_BANK_CARD_AUTOMATIC_PAYMENT_LIST_CARDS_ERROR))
                // Runs after the overlay is shown, since the card list could not be loaded.
                resetNavQuickAction()
            }
        }
        storedCardsViewModel.creditCards.observe(viewLifecycleOwner) { creditCardsResponse ->
            goBack()
            val cards = creditCardsResponse.creditCards
            // A null list becomes an empty adapter. Each reload, such as after a card is added,
            // swaps in a new adapter, so getSelectedCard reads whatever that new adapter holds.
            mCardsRV.adapter = CreditCardsAdapter(cards ?: emptyList(), null, this)
        }
        createViewModel = ViewModelProvider(this).get(CardPaymentViewModel::class.java)
        createViewModel.getAction().observe(viewLifecycleOwner) {
            hideKeyboardAndShowLoading()
        }
        createViewModel.getResult().observe(viewLifecycleOwner) { resultAction ->
            goBack()
            // Same BACK_TO_LINK rewrite as for the card-list error, applied to the payment
            // outcome's buttons.
            if (resultAction != null) {
                val activity = requireActivity()
                val operationResult = resultAction.operationResult
                arguments?.getString("BACK_TO_LINK")?.let { backToLink ->
                    operationResult.buttons?.forEach { button ->
                        button.action = DeepLinkManager.buildDeepLink(MenuType.VDF_MOBILE_SITE, backToLink)
                        AppLogger.logDebug(AppLogger.LogCategory.UI, "BackToLink overrides operationResult button action to [$button.action]")
                    }
                }
                // The screen context sent to analytics depends on resultAction.success, so success
                // and error overlays are tracked as separate page views.
                showOperationResultOverlay(activity, operationResult = operationResult,
                                           screenContext = getUdlService().createScreenContextFromEvent(if (resultAction.success)
                                                   AnalyticsTracker2.ScreenEvent.PAGE_VIEW_CREATE_BANK_CARD_AUTOMATIC_PAYMENT_SUCCESS
                                               else
                                                   AnalyticsTracker2.ScreenEvent.PAGE_VIEW_CREATE_BANK_CARD_AUTOMATIC_PAYMENT_ERROR),
                                           configure = {
                                               if (resultAction.success) {
                                                   // On success the default description is replaced by
                                                   // HTML listing the card mask and last four digits,
                                                   // its expiry date and the maximum amount.
                                                   this.setDefaultDescriptionEnabled(false)
                                                   this.setHtmlDescription(StringBuilder().apply {
                                                       append("<b>").append(StringUtils.getText("texts.mva10.billing.automatic.payments.creditcard.result.bankcard")).append("</b><br/>")
                                                       append(resultAction.card.mask).append(' ')
                                                       append(resultAction.card.lastFourDigits).append("<br/>")
                                                       append("<b>").append(StringUtils.getText("texts.mva10.billing.automatic.payments.creditcard.result.expirationdate")).append("</b><br/>")
                                                       append(resultAction.card.expirationDate).append("<br/>")
                                                       append("<b>").append(StringUtils.getText("texts.mva10.billing.automatic.payments.creditcard.result.maxamount")).append("</b><br/>")
                                                       // A null maxAmount, which is what an empty amount
                                                       // field sends, is shown as the "not defined" text
                                                       // rather than as a formatted amount.
                                                       append(resultAction.maxAmount?.let { StringUtils.formatAmount(it, true) }
                                                                  ?: StringUtils.getText("texts.mva10.billing.automatic.payments.creditcard.detail.notdefined"))
                                                   }.toString())
                                               }
                                           })
            }
        }
        adyenViewModel = ViewModelProvider(this).get(AdyenPaymentViewModel::class.java)
        adyenViewModel.events.observe(viewLifecycleOwner) {
            hideKeyboardAndShowLoading()
        }
        adyenViewModel.result.observe(viewLifecycleOwner) { resultAction ->
            goBack()

            // A null result, or a failure without an operationResult, leads to nothing beyond
            // goBack.
            val addedCreditCard = resultAction?.isSuccess == true
            if (addedCreditCard) {
                AppLogger.logDebug(AppLogger.LogCategory.MCARE, "Successfully added card, requesting cards list")
                // A saved card is not added locally; the whole list is fetched again, and the
                // creditCards observer replaces the adapter.
                storedCardsViewModel.loadCreditCards()
            } else if (resultAction?.operationResult != null) {
                AppLogger.logDebug(AppLogger.LogCategory.MCARE, "Failed to add card, will present operationresult")
                navController.navigate(R.id.action_to_OperationResultNavQuickActionFragment, Bundle().apply {
                    // Copies this fragment's arguments, BACK_TO_LINK included, so the result
                    // screen receives them too.
                    arguments?.let { putAll(it) }
                    putParcelable("OPERATION_RESULT", resultAction.operationResult)
                    putParcelable("ARG_UDL_OPERATION_RESULT", OperationResultNavQuickActionFragment.UdlContextFactory
                            .buildContext(AnalyticsTracker2.ScreenEvent.PAGE_VIEW_CREATE_BANK_CARD_AUTOMATIC_PAYMENT_ADD_CARD_ERROR,
                                          resultAction.operationResult))
                    putBoolean("nav_quick_action_back_enabled", true)
                })
            }
        }
        adyenViewModel.start.observe(viewLifecycleOwner) { startAction ->
            goBack()
            if (startAction != null) {
                AppLogger.logDebug(AppLogger.LogCategory.MCARE, "Will call startPayment at Adyen DropIn")
                // The Adyen payload stays in the session while Drop-In is open and is cleared in
                // the callback before the result is handled.
                Session.getInstance().uiState = startAction.adyenPayload
                paymentHelper.startAdyenDropInFragment(this, startAction.paymentMethodsResponse, startAction.configuration) { requestCode, resultCode, data ->
                    Session.getInstance().uiState = null
                    // A null return, when the activity result is not a Drop-In result, leaves the
                    // view model untouched.
                    DropIn.handleActivityResult(requestCode, resultCode, data)?.also { dropInResult ->
                        AppLogger.logDebug(AppLogger.LogCategory.MCARE, "onAdyenDropInResult $resultCode $data $dropInResult")
                        adyenViewModel.handleDropInResult(dropInResult, startAction.adyenPayload)
                    }
                }
            }
        }

        // Called last so that every observer above is already registered when the list loads and
        // emits.
        storedCardsViewModel.loadCreditCards()
    }
}
