/*
 * Lets the user pick a stored bank card for an automatic payment, or add a new card through Adyen
 * Drop-in, and then submit that card. onViewCreated attaches observers to three fragment-scoped
 * view models and starts loading the stored cards. Each loading emission calls
 * hideKeyboardAndShowLoading, and each result handler calls goBack first. The handler then either
 * fills the card list or shows an operation-result screen. Adding a card runs startSaveCardFlow,
 * then the start emission, then the Drop-in launch, then handleDropInResult, then onAddCardResult,
 * and a successful add reloads the list. Continue sends the selected card with the automatic
 * payment id and max amount read from Session.
 */
package com.ixvoza.mCare.ui.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.adyen.checkout.dropin.DropIn
import com.ixvoza.mCare.R
import com.ixvoza.mCare.Session
import com.ixvoza.mCare.analytics.AnalyticsTracker2.ScreenEvent
import com.ixvoza.mCare.extensions.showOperationResultOverlay
import com.ixvoza.mCare.model.BillingSettingsAutomaticPayment
import com.ixvoza.mCare.model.CreditCard
import com.ixvoza.mCare.model.ScreenContent
import com.ixvoza.mCare.model.responses.AutoTopupResponse
import com.ixvoza.mCare.model.types.MenuType
import com.ixvoza.mCare.ui.base.MCareButton
import com.ixvoza.mCare.ui.base.MCareTextView
import com.ixvoza.mCare.ui.custom.CreditCardsAdapter
import com.ixvoza.mCare.ui.custom.SpacingItemDecoration
import com.ixvoza.mCare.ui.helpers.ExternalActivityRequestAdapter
import com.ixvoza.mCare.ui.helpers.ExternalActivityRequestFragmentAdapter
import com.ixvoza.mCare.ui.models.AdyenPaymentViewModel
import com.ixvoza.mCare.ui.models.AdyenPaymentViewModel.DropInResultPayload
import com.ixvoza.mCare.ui.models.AdyenPaymentViewModel.StartDropInPayload
import com.ixvoza.mCare.ui.models.CardPaymentViewModel
import com.ixvoza.mCare.ui.models.CardPaymentViewModel.ResultPayload
import com.ixvoza.mCare.ui.models.CreditCardViewModel
import com.ixvoza.mCare.utils.DeepLinkManager
import com.ixvoza.mCare.utils.StringUtils
import com.ixvoza.mCare.utils.debug.AppLogger
import com.ixvoza.mCare.utils.debug.AppLogger.LogCategory

/**
 * Implements CreditCardClickListener and passes itself to CreditCardsAdapter, so taps on a card or
 * on the add-card item come back to onCardSelected and onAddCardClicked.
 */
class EditAutomaticPaymentCardNavQuickActionFragment : NavQuickActionFragment(), CreditCardsAdapter.CreditCardClickListener {
    private lateinit var mCardsRV: RecyclerView
    private lateinit var cardsErrorLabel: MCareTextView
    private lateinit var continueBtn: MCareButton
    private lateinit var storedCardsViewModel: CreditCardViewModel
    private var automaticPaymentDetails: BillingSettingsAutomaticPayment? = null

    private lateinit var automaticPaymentViewModel: CardPaymentViewModel
    private lateinit var adyenViewModel: AdyenPaymentViewModel

    /**
     * Created on first use. The same instance launches Drop-in in startAdyenPayment and receives
     * activity results in onActivityResult.
     */
    private val resultOverlayHelper: ExternalActivityRequestAdapter by lazy { ExternalActivityRequestFragmentAdapter(this) }


    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(
                R.layout.mva10_nav_quick_action_edit_automatic_payment_card_fragment,
                container,
                false
        ).apply {
            // These lateinit views exist only once onCreateView has run. Any handler that touches
            // them before that throws.
            continueBtn = findViewById(R.id.edit_automatic_payment_continue_btn)
            mCardsRV = findViewById(R.id.edit_automatic_payment_cards_rv)
            cardsErrorLabel = findViewById(R.id.edit_automatic_payment_cards_validation_label)

            // This is read once when the view is created. Continue sends its automaticPaymentId
            // and maxAmount, and passes nulls if creditCardInfo was null.
            automaticPaymentDetails = Session.getInstance().creditCardInfo

            // A horizontal list, so the cards scroll sideways.
            val layoutManager = LinearLayoutManager(inflater.context, LinearLayoutManager.HORIZONTAL, false)
            mCardsRV.layoutManager = layoutManager

            // The edge and inner spacing come from dimension resources, converted to pixels for
            // the current display.
            val decoration = SpacingItemDecoration(
                    edgeSpacing = inflater.context.resources.getDimensionPixelSize(R.dimen.payment_methods_recycler_view_outer_item_margin),
                    innerSpacing = inflater.context.resources.getDimensionPixelSize(R.dimen.payment_methods_recycler_view_inner_item_margin)
            )

            mCardsRV.addItemDecoration(decoration)

            continueBtn.setOnClickListener { onContinueClicked(it) }

            // A page view is tracked each time the view is created, not once per fragment
            // instance.
            getUdlService().trackScreen(
                    getUdlService().createScreenContextFromEvent(
                            ScreenEvent.PAGE_VIEW_EDIT_BANK_CARD_AUTOMATIC_PAYMENT_CARD),
                    this@EditAutomaticPaymentCardNavQuickActionFragment)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // ViewModelProvider(this) scopes the view model to the fragment, so it outlives view
        // recreation. The observers use viewLifecycleOwner, so they are removed when the view is
        // destroyed and are not stacked up again.
        storedCardsViewModel = ViewModelProvider(this).get(CreditCardViewModel::class.java)

        storedCardsViewModel.loadingStatus.observe(viewLifecycleOwner) {
            onStoredCardsChanged(it)
        }
        storedCardsViewModel.result.observe(viewLifecycleOwner) {
            onCardsListError(it)
        }
        storedCardsViewModel.creditCards.observe(viewLifecycleOwner) {
            onCreditCardsLoaded(it)
        }


        automaticPaymentViewModel = ViewModelProvider(this).get(CardPaymentViewModel::class.java)
        automaticPaymentViewModel.getAction().observe(viewLifecycleOwner) {
            onAutomaticPaymentChanged(it)
        }
        automaticPaymentViewModel.getResult().observe(viewLifecycleOwner) {
            onAutomaticPaymentResult(it)
        }

        adyenViewModel = ViewModelProvider(this).get(AdyenPaymentViewModel::class.java)
        adyenViewModel.events.observe(viewLifecycleOwner) {
            onAdyenStateChanged(it)
        }
        adyenViewModel.result.observe(viewLifecycleOwner) {
            onAddCardResult(it)
        }
        adyenViewModel.start.observe(viewLifecycleOwner) {
            startAdyenPayment(it)
        }

        // Runs after every observer is attached, so each new view asks for a fresh card list.
        storedCardsViewModel.loadCreditCards()
    }

    /**
     * Any emission, whatever its value, runs hideKeyboardAndShowLoading.
     */
    private fun onStoredCardsChanged(action: Any?) {
        hideKeyboardAndShowLoading()
    }

    /**
     * Called with the error screen content. When it is null, only goBack runs and no overlay is
     * shown.
     */
    private fun onCardsListError(screen :ScreenContent?) {
        goBack()

        screen?.also {

            AppLogger.logDebug(LogCategory.MCARE, "Got Error at get list of cards! Will launch operationresult")

            val activity = requireActivity()

            // Point the result buttons at the back-to-link target when one was passed
            arguments?.getString("BACK_TO_LINK")?.let { backToLink ->
                it.buttons?.forEach { button ->
                    button.action = DeepLinkManager.buildDeepLink(MenuType.VDF_MOBILE_SITE, backToLink)
                    // The buttons are changed in place on the ScreenContent object before it
                    // reaches the overlay.
                    AppLogger.logDebug(LogCategory.UI, "BackToLink overrides operationResult button action to [$button.action]")
                }
            }

            showOperationResultOverlay(
                    activity,
                    operationResult = it,
                    screenContext = getUdlService().createScreenContextFromEvent(ScreenEvent.PAGE_VIEW_EDIT_BANK_CARD_AUTOMATIC_PAYMENT_CARD_LIST_CARDS_ERROR)
            )

            // Runs only after an error overlay has been shown, not in the null case.
            resetNavQuickAction()
        }
    }

    /**
     * Builds a new adapter each time a card list arrives, so any earlier selection in the list is
     * replaced.
     */
    private fun onCreditCardsLoaded(cardsResponse: AutoTopupResponse) {
        goBack()

        // the recycler view and cards will be shown whether there's result or not
        mCardsRV.adapter = (cardsResponse.creditCards ?: emptyList())
                .let {
                    // Marks the card whose token matches the Session card, or none. For example,
                    // with tokens [A, B, C] and Session token B the index is 1. With no match it
                    // is -1, and when creditCards is null it is null while the adapter gets an
                    // empty list.
                    val selectedIndex = cardsResponse.creditCards?.indexOfFirst { creditCard ->
                        creditCard.token == Session.getInstance().creditCardInfo?.paymentMethodDetails?.token
                    }

                    CreditCardsAdapter(it, selectedIndex, this)
                }
    }

    /**
     * Any emission, whatever its value, runs hideKeyboardAndShowLoading.
     */
    private fun onAutomaticPaymentChanged(action: Any?) {
        hideKeyboardAndShowLoading()
    }

    /**
     * Handles the outcome of payWithAutomaticPayment. A null payload only calls goBack.
     */
    private fun onAutomaticPaymentResult(result: ResultPayload?) {
        goBack()

        result?.also { payload ->

            val activity = requireActivity()
            val screen = payload.operationResult

            // Point the result buttons at the back-to-link target when one was passed
            arguments?.getString("BACK_TO_LINK")?.let { backToLink ->
                screen.buttons?.forEach { button ->
                    button.action = DeepLinkManager.buildDeepLink(MenuType.VDF_MOBILE_SITE, backToLink)
                    AppLogger.logDebug(LogCategory.UI, "BackToLink overrides operationResult button action to [$button.action]")
                }
            }


            // The screen context is tracked as either the success or the error event, depending on
            // payload.success.
            showOperationResultOverlay(
                    activity,
                    operationResult = screen,
                    screenContext = getUdlService().createScreenContextFromEvent(if (payload.success) ScreenEvent.PAGE_VIEW_EDIT_BANK_CARD_AUTOMATIC_PAYMENT_CARD_SUCCESS else ScreenEvent.PAGE_VIEW_EDIT_BANK_CARD_AUTOMATIC_PAYMENT_CARD_ERROR)
            ) {
                // Render success bank card details
                if (payload.success) {
                    // Only on success, the default description is turned off and replaced by an
                    // HTML summary. The summary lists the card's mask and last four digits, then
                    // its expiry date, then the max amount. When maxAmount is null, the
                    // not-defined text is shown in place of a formatted amount.
                    setDefaultDescriptionEnabled(false)
                    setHtmlDescription(
                            "<b>" + StringUtils.getText("texts.mva10.billing.automatic.payments.creditcard.result.bankcard") +
                                    "</b><br/>" + payload.card.mask + " " + payload.card.lastFourDigits +
                                    "<br/><b>" +
                                    StringUtils.getText("texts.mva10.billing.automatic.payments.creditcard.result.expirationdate") +
                                    "</b><br/>" +
                                    payload.card.expirationDate +
                                    "<br/><b>" + StringUtils.getText("texts.mva10.billing.automatic.payments.creditcard.result.maxamount") +
                                    "</b><br/>" +
                                    (payload.maxAmount?.let { StringUtils.formatAmount(it, true) }
                                            ?: StringUtils.getText("texts.mva10.billing.automatic.payments.creditcard.detail.notdefined"))
                    )
                }
            }
        }

    }

    /**
     * Any emission, whatever its value, runs hideKeyboardAndShowLoading.
     */
    private fun onAdyenStateChanged(state: Any?) {
        hideKeyboardAndShowLoading()
    }

    /**
     * Receives the Drop-in outcome after handleDropInResult has processed it.
     */
    private fun onAddCardResult(result: DropInResultPayload?) {
        goBack()

        // Success reloads the cards so the new card appears. A failure with an operationResult
        // opens the result screen. A null result, or a failure without an operationResult, leaves
        // nothing shown but what goBack did.
        when {
            result?.isSuccess == true      -> {
                AppLogger.logDebug(LogCategory.MCARE, "Successfully added card, requesting cards list")
                storedCardsViewModel.loadCreditCards()
            }
            result?.operationResult != null -> {
                AppLogger.logDebug(LogCategory.MCARE, "Failed to add card, will present operationresult")
                val navController = navController
                val bundle = Bundle()
                // keep arguments
                this.arguments?.also { args -> bundle.putAll(args) }
                bundle.putParcelable(
                        "OPERATION_RESULT",
                        result.operationResult
                )
                bundle.putParcelable(
                        "ARG_UDL_OPERATION_RESULT",
                        OperationResultNavQuickActionFragment.UdlContextFactory.buildContext(
                                ScreenEvent.PAGE_VIEW_EDIT_BANK_CARD_AUTOMATIC_PAYMENT_CARD_ADD_CARD_ERROR, result.operationResult
                        )
                )

                // Turns on back navigation on the result screen so the user can return here.
                bundle.putBoolean(
                        "nav_quick_action_back_enabled",
                        true
                )
                navController.navigate(
                        R.id.action_to_OperationResultNavQuickActionFragment, bundle
                )
            }
        }
    }

    /**
     * Called for each start emission. A null payload only calls goBack.
     */
    private fun startAdyenPayment(adyenCheckoutPayload: StartDropInPayload?) {

        goBack()
        adyenCheckoutPayload?.also {

            AppLogger.logDebug(LogCategory.MCARE, "Will call startPayment at Adyen DropIn")

            // The Adyen payload is kept in Session while Drop-in is open. It is cleared again in
            // onAdyenDropInResult.
            Session.getInstance().uiState = it.adyenPayload

            // The callback keeps this payload and passes it to onAdyenDropInResult, so the result
            // is matched with the payload that started it.
            resultOverlayHelper.startAdyenDropInFragment(
                    this@EditAutomaticPaymentCardNavQuickActionFragment,
                    it.paymentMethodsResponse,
                    it.configuration
            ) { reqCode,  resCode,  data ->

                onAdyenDropInResult(it, reqCode, resCode, data)
            }

        }
    }

    private fun onAdyenDropInResult(adyenCheckoutPayload: StartDropInPayload, requestCode: Int, resultCode: Int, data: Intent?) {
        // uiState is cleared first, whether or not Drop-in returns a result.
        Session.getInstance().uiState = null


        // When handleActivityResult returns null, nothing is forwarded to the view model and no
        // result emission follows from this call.
        DropIn.handleActivityResult(requestCode, resultCode, data)?.also { result ->

            AppLogger.logDebug(LogCategory.MCARE, "onAdyenDropInResult $resultCode $data $result")

            adyenViewModel.handleDropInResult(result, adyenCheckoutPayload.adyenPayload)
        }
    }

    /**
     * The click is tracked even when no card is selected. In that case getSelectedCard shows the
     * error label and no payment request is sent.
     */
    private fun onContinueClicked(it: View) {
        val selectedCard = getSelectedCard()
        // UDL

        getUdlService().trackClick(getUdlService().createClickContextFromAction(
                ScreenEvent.EVENT_CLICK_CONTINUE_AT_EDIT_BANK_CARD_AUTOMATIC_PAYMENT_CARD))


        selectedCard?.also {
            // The id and maxAmount are null when Session had no creditCardInfo at view creation.
            automaticPaymentViewModel.payWithAutomaticPayment(
                    automaticPaymentDetails?.automaticPaymentId,
                    automaticPaymentDetails?.maxAmount, it
            )
        }
    }

    /**
     * Has a side effect: it shows the error label when no card is selected and hides it otherwise.
     * The result is also null before the first card list has set an adapter.
     */
    private fun getSelectedCard(): CreditCard? = (mCardsRV.adapter as? CreditCardsAdapter)?.selectedCard.also {
        cardsErrorLabel.visibility = if (it == null) View.VISIBLE else View.GONE
    }

    /**
     * Only hides the error label. The selected card itself is read from the adapter in
     * getSelectedCard.
     */
    override fun onCardSelected(card: CreditCard) {
        AppLogger.logDebug(LogCategory.UI, "Card item clicked on the recyclerview, will hide error label")
        cardsErrorLabel.visibility = View.GONE
    }

    override fun onAddCardClicked() {
        AppLogger.logDebug(LogCategory.UI, "Add card clicked on the recyclerview, will launch adyen flow")

        // UDL
        getUdlService().trackClick(getUdlService().createClickContextFromAction(ScreenEvent.EVENT_CLICK_ADD_CARD_AT_EDIT_BANK_CARD_AUTOMATIC_PAYMENT_CARD))

        // This does not launch Drop-in directly. Drop-in opens when adyenViewModel emits on start,
        // which runs startAdyenPayment.
        adyenViewModel.startSaveCardFlow(requireActivity())

    }

    /**
     * Activity results are passed to resultOverlayHelper, the same object that launched Drop-in in
     * startAdyenPayment.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        resultOverlayHelper.handleActivityResult(requestCode, resultCode, data, requireActivity())
    }
}
