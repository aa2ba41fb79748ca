/*
 * Lets the user change which card pays an existing automatic top-up, which arrives in the
 * "AUTOMATIC_TOPUP" argument. onViewCreated connects the LiveData of three view models to handlers
 * and then asks for the stored cards; onCreditCardsLoaded fills a horizontal card list with the
 * top-up's current card preselected. Submitting sends the selected card and the original top-up to
 * AutomaticPaymentViewModel, and adding a card runs the Adyen drop-in, with activity results
 * routed through a helper adapter; a successful add reloads the list. Loading signals call
 * hideKeyboardAndShowLoading, and the result handlers call goBack before they show the list or
 * navigate to an operation result screen. Every analytics event carries the original top-up's
 * frequency, day and amount.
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
import com.ixvoza.mCare.analytics.AnalyticsTracker2
import com.ixvoza.mCare.events.EmptyEvent
import com.ixvoza.mCare.events.EventBus
import com.ixvoza.mCare.model.AutomaticTopup
import com.ixvoza.mCare.model.CreditCard
import com.ixvoza.mCare.model.ScreenContent
import com.ixvoza.mCare.model.responses.AutoTopupResponse
import com.ixvoza.mCare.model.types.OperationResultType
import com.ixvoza.mCare.ui.base.MCareButton
import com.ixvoza.mCare.ui.base.MCareTextView
import com.ixvoza.mCare.ui.custom.CreditCardsAdapter
import com.ixvoza.mCare.ui.custom.SpacingItemDecoration
import com.ixvoza.mCare.ui.helpers.ExternalActivityRequestAdapter
import com.ixvoza.mCare.ui.helpers.ExternalActivityRequestFragmentAdapter
import com.ixvoza.mCare.ui.models.AdyenPaymentViewModel
import com.ixvoza.mCare.ui.models.AutomaticPaymentViewModel
import com.ixvoza.mCare.ui.models.CreditCardViewModel
import com.ixvoza.mCare.utils.debug.AppLogger

class EditAutomaticTopupCardNavQuickActionFragment : NavQuickActionFragment(), CreditCardsAdapter.CreditCardClickListener {
    /**
     * Assigned in onCreateView from the fragment arguments, then read by every tracking map, by
     * the submit call and by the delete confirmation.
     */
    private lateinit var originalAutomaticTopup: AutomaticTopup
    private lateinit var automaticTopupViewModel: AutomaticPaymentViewModel
    private lateinit var storedAutomaticCardsViewModel: CreditCardViewModel
    private lateinit var adyenViewModel: AdyenPaymentViewModel

    private lateinit var cardsErrorLabel: MCareTextView
    private lateinit var mCardsRV: RecyclerView

    /**
     * Built lazily on the first getDropInHelper call. The same instance starts the drop-in in
     * startAdyenPayment and receives the results forwarded from onActivityResult.
     */
    private val dropInHelperLazy by lazy { ExternalActivityRequestFragmentAdapter(this) }

    /**
     * Receives the submit outcome. A null result only calls goBack. A SUCCESS result also posts an
     * EmptyEvent on EventBus, which the log line ties to refreshing automatic top-ups. Any
     * non-null result opens the operation result screen with back enabled, and the analytics
     * context names both a success and an error page view so that screen can pick one by result
     * type.
     */
    private fun showAutomaticTopupResult(result: ScreenContent?) {
        goBack()
        result?.let {
            if (it.type == OperationResultType.SUCCESS) {
                AppLogger.logDebug(AppLogger.LogCategory.MCARE, "Will signal AutomaticTopupsChanged event to refresh")
                EventBus.post(EmptyEvent())
            }
            AppLogger.logDebug(AppLogger.LogCategory.MCARE, "Got Result at edit automatic topup! Will launch operationresult")
            val bundle = Bundle().apply {
                // The fragment's own arguments are copied in first, so the keys put afterwards
                // replace any argument that has the same name.
                arguments?.also { putAll(it) }
                putParcelable("OPERATION_RESULT", it)
                putParcelable("ARG_UDL_OPERATION_RESULT",
                        OperationResultNavQuickActionFragment.UdlContextFactory.createContext(
                                pageViewActionSuccess = AnalyticsTracker2.ScreenEvent.PAGE_VIEW_EDIT_AUTOMATIC_TOPUP_CARD_OPERATIONRESULT_SUCCESS,
                                pageViewActionError = AnalyticsTracker2.ScreenEvent.PAGE_VIEW_EDIT_AUTOMATIC_TOPUP_CARD_OPERATIONRESULT_ERROR,
                                operationResult = it,
                                trackingContextData = mapOf(
                                        AnalyticsTracker2.TrackingKey.CONTEXT_FREQUENCY to originalAutomaticTopup.frequency.toString(),
                                        AnalyticsTracker2.TrackingKey.CONTEXT_TRIGGER to (originalAutomaticTopup.day?.toString() ?: ""),
                                        AnalyticsTracker2.TrackingKey.AMOUNT to (originalAutomaticTopup.amount?.toString() ?: "")
                                )
                        )
                )
                putBoolean("nav_quick_action_back_enabled", true)
            }
            navController.navigate(R.id.action_to_OperationResultNavQuickActionFragment, bundle)
        }
    }

    /**
     * Adyen's busy signal only switches to the loading state; its value is ignored.
     */
    private fun onAdyenRefresh(value: Any?) {
        hideKeyboardAndShowLoading()
    }

    /**
     * A successful add reloads the cards so the new one appears in the list. A failure that
     * carries an operationResult opens the error result screen. A null payload, or a failure with
     * no operationResult, ends after goBack with nothing else shown.
     */
    private fun handleAdyenAddCardResult(result: AdyenPaymentViewModel.DropInResultPayload?) {
        goBack()
        val errorResult = result?.operationResult
        if (result != null && result.isSuccess) {
            AppLogger.logDebug(AppLogger.LogCategory.MCARE, "Successfully added card, requesting cards list")
            storedAutomaticCardsViewModel.loadCreditCards()
        } else if (errorResult != null) {
            AppLogger.logDebug(AppLogger.LogCategory.MCARE, "Failed to add card, will present operationresult")
            val bundle = Bundle().apply {
                arguments?.also { putAll(it) }
                putParcelable("OPERATION_RESULT", errorResult)
                putParcelable("ARG_UDL_OPERATION_RESULT",
                        OperationResultNavQuickActionFragment.UdlContextFactory.buildContext(
                                pageViewAction = AnalyticsTracker2.ScreenEvent.PAGE_VIEW_EDIT_AUTOMATIC_TOPUP_CARD_ADD_CARD_OPERATIONRESULT_ERROR,
                                operationResult = errorResult,
                                trackingContextData = mapOf(
                                        AnalyticsTracker2.TrackingKey.CONTEXT_FREQUENCY to originalAutomaticTopup.frequency.toString(),
                                        AnalyticsTracker2.TrackingKey.CONTEXT_TRIGGER to (originalAutomaticTopup.day?.toString() ?: ""),
                                        AnalyticsTracker2.TrackingKey.AMOUNT to (originalAutomaticTopup.amount?.toString() ?: "")
                                )
                        )
                )
                putBoolean("nav_quick_action_back_enabled", true)
            }
            navController.navigate(R.id.action_to_OperationResultNavQuickActionFragment, bundle)
        }
    }

    /**
     * The adyenPayload is kept in Session's uiState while the drop-in is open, and
     * onAdyenDropInResult clears it. The callback captures this payload, so the result is handled
     * with the adyenPayload that started it. A null payload only calls goBack.
     */
    private fun startAdyenPayment(payload: AdyenPaymentViewModel.StartDropInPayload?) {
        goBack()
        payload?.let {
            AppLogger.logDebug(AppLogger.LogCategory.MCARE, "Will call startPayment at Adyen DropIn")
            Session.getInstance().uiState = it.adyenPayload
            getDropInHelper().startAdyenDropInFragment(this, it.paymentMethodsResponse, it.configuration) { requestCode, resultCode, data ->
                onAdyenDropInResult(it, requestCode, resultCode, data)
            }
        }
    }

    private fun onAdyenDropInResult(
            adyenCheckoutPayload: AdyenPaymentViewModel.StartDropInPayload,
            requestCode: Int, resultCode: Int, data: Intent?
    ) {
        // uiState is cleared before the result is parsed, so it is reset even when no drop-in
        // result is found.
        Session.getInstance().uiState = null
        // Only a non-null parsed drop-in result is passed on to the view model, together with the
        // payload that started this flow.
        DropIn.handleActivityResult(requestCode, resultCode, data)?.let {
            AppLogger.logDebug(AppLogger.LogCategory.MCARE, "onAdyenDropInResult $resultCode $data $it")
            adyenViewModel.handleDropInResult(it, adyenCheckoutPayload.adyenPayload)
        }
    }

    private fun onStoredCardsRefresh(value: Any?) {
        hideKeyboardAndShowLoading()
    }

    /**
     * A failure to load the cards opens a separate list-error destination. Unlike the other result
     * screens, back is disabled there, because this screen has no card list to return to.
     */
    private fun showCardsListError(result: ScreenContent?) {
        goBack()
        result?.let {
            AppLogger.logDebug(AppLogger.LogCategory.MCARE, "Got Error at get list of cards! Will launch operationresult")
            val bundle = Bundle().apply {
                arguments?.also { putAll(it) }
                putParcelable("OPERATION_RESULT", it)
                putParcelable("ARG_UDL_OPERATION_RESULT",
                        OperationResultNavQuickActionFragment.UdlContextFactory.buildContext(
                                pageViewAction = AnalyticsTracker2.ScreenEvent.PAGE_VIEW_EDIT_AUTOMATIC_TOPUP_CARD_LIST_CARDS_OPERATIONRESULT_ERROR,
                                operationResult = it,
                                trackingContextData = mapOf(
                                        AnalyticsTracker2.TrackingKey.CONTEXT_FREQUENCY to originalAutomaticTopup.frequency.toString(),
                                        AnalyticsTracker2.TrackingKey.CONTEXT_TRIGGER to (originalAutomaticTopup.day?.toString() ?: ""),
                                        AnalyticsTracker2.TrackingKey.AMOUNT to (originalAutomaticTopup.amount?.toString() ?: "")
                                )
                        )
                )
                putBoolean("nav_quick_action_back_enabled", false)
            }
            navController.navigate(R.id.action_editAutomaticTopupCard_to_ListErrorOperationResultNavQuickActionFragment, bundle)
        }
    }

    /**
     * Showing the validation label is a side effect of this call: it is shown when nothing is
     * selected and hidden otherwise. The plain let (not ?.let) lets a null selection reach the
     * block. A null selection also occurs when the adapter has not been set yet because the cards
     * have not loaded.
     */
    private fun getSelectedCard(): CreditCard? {
        (mCardsRV.adapter as? CreditCardsAdapter)?.selectedCard.let {
            cardsErrorLabel.visibility = if (it == null) View.VISIBLE else View.GONE
            return it
        }
    }

    private fun getDropInHelper(): ExternalActivityRequestAdapter {
        return dropInHelperLazy
    }

    /**
     * Records the click, then opens the remove confirmation with the original top-up and a title
     * given as a text key.
     */
    private fun onDeleteClicked(view: View) {
        getUdlService().trackClickOnly(
                getUdlService().createClickContextWithData(
                        action = AnalyticsTracker2.ScreenEvent.EVENT_CLICK_REMOVE_AT_EDIT_AUTOMATIC_TOPUP_CARD,
                        context = mapOf(
                                AnalyticsTracker2.TrackingKey.CONTEXT_FREQUENCY to originalAutomaticTopup.frequency.toString(),
                                AnalyticsTracker2.TrackingKey.CONTEXT_TRIGGER to (originalAutomaticTopup.day?.toString() ?: ""),
                                AnalyticsTracker2.TrackingKey.AMOUNT to (originalAutomaticTopup.amount?.toString() ?: "")
                        )))
        val bundle = Bundle().apply {
            arguments?.also { putAll(it) }
            putParcelable("AUTOMATIC_TOPUP", originalAutomaticTopup)
            putString("nav_quick_action_title", "texts.mva10.payments.automatic.topup.remove.confirmation.nav.quickaction.title")
            putBoolean("nav_quick_action_back_enabled", true)
        }
        navController.navigate(R.id.action_editAutomaticTopupData_to_RemoveAutomaticTopupConfirmationNavQuickActionFragment, bundle)
    }

    /**
     * With no card selected, getSelectedCard shows the label and nothing is tracked or submitted.
     * Otherwise the chosen card goes to the view model with the unchanged original top-up, and the
     * reply arrives in showAutomaticTopupResult.
     */
    private fun onSubmitClicked(view: View) {
        getSelectedCard()?.also {
            getUdlService().trackClickOnly(
                    getUdlService().createClickContextWithData(
                            action = AnalyticsTracker2.ScreenEvent.EVENT_CLICK_SUBMIT_AT_EDIT_AUTOMATIC_TOPUP_CARD,
                            context = mapOf(
                                    AnalyticsTracker2.TrackingKey.CONTEXT_FREQUENCY to originalAutomaticTopup.frequency.toString(),
                                    AnalyticsTracker2.TrackingKey.CONTEXT_TRIGGER to (originalAutomaticTopup.day?.toString() ?: ""),
                                    AnalyticsTracker2.TrackingKey.AMOUNT to (originalAutomaticTopup.amount?.toString() ?: "")
                            )))
            automaticTopupViewModel.submitAutomaticPaymentMethod(thresholdAutomaticPayment = originalAutomaticTopup, newPayment = it)
        }
    }

    /**
     * Worked example: for card tokens [A, B, C] and a top-up token of B, the position is 1. A
     * token of D gives -1, and so does a null top-up token, because the match also requires a
     * non-null token. A null creditCards list gives an empty adapter list and a null position.
     */
    private fun onCreditCardsLoaded(response: AutoTopupResponse) {
        goBack()
        val autoTopupCreditCards = response.creditCards ?: emptyList()
        // -1 when the current payment method is not among the cards, null when there is no list
        val selectedCardPosition: Int? = response.creditCards?.indexOfFirst { autoCard ->
            autoCard.token == originalAutomaticTopup.paymentMethodToken &&
                    originalAutomaticTopup.paymentMethodToken != null
        }
        // Each load replaces the adapter with a new one, so the preselection is worked out again
        // from the top-up token, for example after a card is added.
        mCardsRV.adapter = CreditCardsAdapter(autoTopupCreditCards, selectedCardPosition, this)
    }

    private fun onAutomaticTopupRefresh(value: Any?) {
        hideKeyboardAndShowLoading()
    }

    /**
     * Picking a card hides the label that getSelectedCard shows when the submit button is pressed
     * with no card chosen.
     */
    override fun onCardSelected(card: CreditCard) {
        AppLogger.logDebug(AppLogger.LogCategory.UI, "Card item clicked on the recyclerview, will hide error label")
        cardsErrorLabel.visibility = View.GONE
    }

    /**
     * The save-card flow reports back through the start, events and result LiveData observed in
     * onViewCreated. startAdyenPayment then opens the drop-in.
     */
    override fun onAddCardClicked() {
        AppLogger.logDebug(AppLogger.LogCategory.UI, "Add card clicked on the recyclerview, will launch adyen flow")
        getUdlService().trackClickOnly(
                getUdlService().createClickContextWithData(
                        action = AnalyticsTracker2.ScreenEvent.EVENT_CLICK_ADD_CARD_AT_EDIT_AUTOMATIC_TOPUP_CARD,
                        context = mapOf(
                                AnalyticsTracker2.TrackingKey.CONTEXT_FREQUENCY to originalAutomaticTopup.frequency.toString(),
                                AnalyticsTracker2.TrackingKey.CONTEXT_TRIGGER to (originalAutomaticTopup.day?.toString() ?: ""),
                                AnalyticsTracker2.TrackingKey.AMOUNT to (originalAutomaticTopup.amount?.toString() ?: "")
                        )))
        adyenViewModel.startSaveCardFlow(requireActivity())
    }

    /**
     * Results are forwarded to the same drop-in helper instance, so the callback given in
     * startAdyenPayment can receive them.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        getDropInHelper().handleActivityResult(requestCode, resultCode, data, requireActivity())
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.mva10_nav_quick_action_edit_automatic_topup_card_fragment, container, false)
        // If the argument is missing, the quick action is reset and the bare inflated view is
        // returned, before the views, listeners and page tracking are set up.
        arguments?.getParcelable<AutomaticTopup>("AUTOMATIC_TOPUP")?.let { originalAutomaticTopup = it } ?: run {
            AppLogger.logDebug(AppLogger.LogCategory.UI, "Invalid Automatic Topup provided! Closing quickaction")
            resetNavQuickAction()
            return view
        }

        cardsErrorLabel = view.findViewById(R.id.automatic_topup_cards_validation_label)
        mCardsRV = view.findViewById(R.id.automatic_topup_cards_rv)
        // The cards scroll horizontally. The decoration takes an outer and an inner margin from
        // the dimension resources.
        mCardsRV.layoutManager = LinearLayoutManager(inflater.context, RecyclerView.HORIZONTAL, false)
        val spacingItemDecoration = SpacingItemDecoration(
                inflater.context.resources.getDimensionPixelSize(R.dimen.payment_methods_recycler_view_outer_item_margin),
                inflater.context.resources.getDimensionPixelSize(R.dimen.payment_methods_recycler_view_inner_item_margin)
        )
        mCardsRV.addItemDecoration(spacingItemDecoration)
        view.findViewById<MCareButton>(R.id.automatic_topup_delete_btn).setOnClickListener { onDeleteClicked(it) }
        view.findViewById<MCareButton>(R.id.automatic_topup_submit_btn).setOnClickListener { onSubmitClicked(it) }
        // The page view is tracked once per view creation, with the same context keys as the click
        // events.
        getUdlService().trackScreen(
                getUdlService().createScreenContextWithData(
                        action = AnalyticsTracker2.ScreenEvent.PAGE_VIEW_EDIT_AUTOMATIC_TOPUP_CARD,
                        context = mapOf(
                                AnalyticsTracker2.TrackingKey.CONTEXT_FREQUENCY to originalAutomaticTopup.frequency.toString(),
                                AnalyticsTracker2.TrackingKey.CONTEXT_TRIGGER to (originalAutomaticTopup.day?.toString() ?: ""),
                                AnalyticsTracker2.TrackingKey.AMOUNT to (originalAutomaticTopup.amount?.toString() ?: "")
                        )), this)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view models are scoped to this fragment. The observers are bound to
        // viewLifecycleOwner, so they are dropped when the view is destroyed and added again when
        // it is recreated.
        storedAutomaticCardsViewModel = ViewModelProvider(this)[CreditCardViewModel::class.java]
        storedAutomaticCardsViewModel.loadingStatus.observe(viewLifecycleOwner) { onStoredCardsRefresh(it) }
        storedAutomaticCardsViewModel.result.observe(viewLifecycleOwner) { showCardsListError(it) }
        storedAutomaticCardsViewModel.creditCards.observe(viewLifecycleOwner) { onCreditCardsLoaded(it) }

        automaticTopupViewModel = ViewModelProvider(this)[AutomaticPaymentViewModel::class.java]
        automaticTopupViewModel.objectLiveData.observe(viewLifecycleOwner) { onAutomaticTopupRefresh(it) }
        automaticTopupViewModel.autoPaymentLiveData.observe(viewLifecycleOwner) { showAutomaticTopupResult(it) }

        adyenViewModel = ViewModelProvider(this)[AdyenPaymentViewModel::class.java]
        adyenViewModel.events.observe(viewLifecycleOwner) { onAdyenRefresh(it) }
        adyenViewModel.result.observe(viewLifecycleOwner) { handleAdyenAddCardResult(it) }
        adyenViewModel.start.observe(viewLifecycleOwner) { startAdyenPayment(it) }
        // The first card request is made only after every observer is registered, so its loading,
        // error and list emissions all reach their handlers.
        storedAutomaticCardsViewModel.loadCreditCards()
    }
}
