/*
 * Shows the user's stored payment cards in a list and lets them add a card through Adyen drop-in,
 * remove one card, or open the remove-all flow. onViewCreated connects LiveData from an
 * activity-scoped CreditCardsViewModel, a fragment-scoped AdyenPaymentViewModel and an EventBus
 * subscription to static companion handlers that receive the fragment explicitly, then requests a
 * card load. The screen has three exclusive states (loading, warning, list), and each show method
 * makes one visible and hides the other two. Adding a card runs from the create button to the view
 * model's start LiveData, then to drop-in, onActivityResult, handleDropInResult and the result
 * LiveData.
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
import com.ixvoza.mCare.analytics.AnalyticsTracker2.TrackingKey
import com.ixvoza.mCare.events.EventBus
import com.ixvoza.mCare.events.EmptyEventP
import com.ixvoza.mCare.extensions.showDialogFragment
import com.ixvoza.mCare.extensions.showOperationResultOverlay
import com.ixvoza.mCare.model.CreditCard
import com.ixvoza.mCare.model.ScreenContent
import com.ixvoza.mCare.ui.base.ActivityBase
import com.ixvoza.mCare.ui.base.BaseFragment
import com.ixvoza.mCare.ui.base.MCareButton
import com.ixvoza.mCare.ui.base.MCareTextView
import com.ixvoza.mCare.ui.custom.CardType
import com.ixvoza.mCare.ui.custom.StoredCardListItem
import com.ixvoza.mCare.ui.custom.StoredCardsAdapter
import com.ixvoza.mCare.ui.custom.confirmationdialog.ButtonListener
import com.ixvoza.mCare.ui.custom.confirmationdialog.ConfirmationDialogBuilder
import com.ixvoza.mCare.ui.custom.confirmationdialog.ConfirmationDialogFragment
import com.ixvoza.mCare.ui.helpers.ExternalActivityRequestFragmentAdapter
import com.ixvoza.mCare.ui.helpers.NavQuickActionHelper
import com.ixvoza.mCare.ui.models.AdyenPaymentViewModel
import com.ixvoza.mCare.ui.models.CreditCardsViewModel
import com.ixvoza.mCare.utils.StringUtils
import com.ixvoza.mCare.utils.debug.AppLogger
import com.ixvoza.mCare.utils.debug.AppLogger.LogCategory
import io.reactivex.disposables.Disposable

/**
 * Receives the adapter's row callbacks (remove, add, delete all) through StoredCardsListener.
 */
class StoredCardsFragment : BaseFragment(), StoredCardsAdapter.StoredCardsListener {

    /**
     * Bound in onCreateView; reading these before that point throws because they are lateinit.
     */
    private lateinit var recyclerView: RecyclerView
    private lateinit var warningViewContainer: ViewGroup
    private lateinit var loadingContainer: ViewGroup
    private lateinit var warningViewText: MCareTextView
    private lateinit var warningViewButton: MCareButton

    /**
     * Scoped to the activity, so every caller of ViewModelProvider on the same activity gets this
     * instance; stays null until onViewCreated, which makes earlier ?. calls (e.g. from
     * setMenuVisibility) do nothing.
     */
    private var storedCardsViewModel: CreditCardsViewModel? = null
    /**
     * Assigned in onViewCreated and read by onCreateCardClick and onAdyenDropInResult.
     */
    private lateinit var adyenViewModel: AdyenPaymentViewModel
    // Starts drop-in; onActivityResult hands every result back to it.
    private val dropInHelper by lazy { ExternalActivityRequestFragmentAdapter(this) }

    /**
     * Held so the EventBus subscription can be disposed with the view and never doubled on
     * re-subscription.
     */
    private var deleteSubscription: Disposable? = null

    private var adapter: StoredCardsAdapter? = null

    /**
     * Adds the "oneclick" tab key to a screen context; used for page-view tracking, the
     * confirmation dialog and result overlays.
     */
    private fun buildPageViewEvent(screenEvent: ScreenEvent) =
        analyticsTracker.createScreenContextWithData(screenEvent, mapOf(TrackingKey.CONTEXT_TAB to "oneclick"))

    /**
     * Click counterpart of buildPageViewEvent, with the same "oneclick" tab key.
     */
    private fun sendTracking(screenEvent: ScreenEvent) {
        analyticsTracker.trackClickOnly(analyticsTracker.createClickContextWithData(screenEvent, mapOf(TrackingKey.CONTEXT_TAB to "oneclick")))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.mva10_stored_cards_page, container, false)
        recyclerView = view.findViewById(R.id.page_recycler_view)
        warningViewContainer = view.findViewById(R.id.warning_view_container)
        loadingContainer = view.findViewById(R.id.loading_container)
        warningViewText = view.findViewById(R.id.warning_view_text)
        warningViewButton = view.findViewById(R.id.warning_view_button)

        // All three state containers start hidden; the first LiveData emission picks which one to
        // show.
        loadingContainer.visibility = View.GONE
        warningViewContainer.visibility = View.GONE
        recyclerView.visibility = View.GONE

        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        // Starts empty; onCardListChanged fills it with setItems.
        adapter = StoredCardsAdapter(listOf(), this)
        recyclerView.adapter = adapter

        return view
    }

    /**
     * Every activity result is forwarded to dropInHelper, which calls the callback passed in
     * onAdyenPayment.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        dropInHelper.handleActivityResult(requestCode, resultCode, data, requireActivity())
    }

    override fun onDestroyView() {
        // Disposed before super so the subscription ends with the view; onViewCreated creates a
        // fresh one.
        deleteSubscription?.dispose()
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val dropInViewModel = ViewModelProvider(this)[AdyenPaymentViewModel::class.java].also {
            adyenViewModel = it
        }
        // Any emission on events shows the loading dialog; the value itself is ignored.
        dropInViewModel.events.observe(viewLifecycleOwner) {
            onAdyenPendingChanged(this, it)
        }
        val resultDropInData = dropInViewModel.result
        resultDropInData.observe(viewLifecycleOwner) {
            onAdyenOperationResult(this, it)
        }
        dropInViewModel.start.observe(viewLifecycleOwner) {
            onAdyenPayment(this, it)
        }

        // The activity, not the fragment, is the owner, so card data and operation results outlive
        // this view.
        storedCardsViewModel = requireActivity().let {
            ViewModelProvider(it)[CreditCardsViewModel::class.java]
        }
        storedCardsViewModel?.getCreditCards?.observe(viewLifecycleOwner) {
            onCardListChanged(this, it)
        }
        storedCardsViewModel?.getOperationResult?.observe(viewLifecycleOwner) {
            onCardListError(this, it)
        }
        storedCardsViewModel?.getActions?.observe(viewLifecycleOwner) {
            onCardsRefreshing(this, it)
        }
        // Drops any earlier subscription before subscribing, so at most one subscription per
        // fragment triggers reloads.
        deleteSubscription?.dispose()
        deleteSubscription = EventBus.observeEvents(EmptyEventP::class.java).subscribe {
            onUpdateCardListEvent(this, it)
        }
        val resultDeleteCardData = storedCardsViewModel?.getOperationResult2
        // A result already held before this view existed was shown by an earlier view.
        var staleDeleteResult = resultDeleteCardData?.value
        // LiveData delivers its current value to a new observer at once. Example: delete result R1
        // is held, the view is recreated, the observer gets R1, R1 === staleDeleteResult so it is
        // skipped, then the marker is cleared and a later result R2 opens the result screen. The
        // comparison is by reference, not equality.
        resultDeleteCardData?.observe(viewLifecycleOwner) {
            if (it !== staleDeleteResult) {
                onDeleteCardResult(this, it)
            }
            staleDeleteResult = null
        }

        // Initial load; setMenuVisibility also reloads whenever the fragment becomes visible.
        storedCardsViewModel?.loadCreditCards()
    }

    private fun showCardList() {
        loadingContainer.visibility = View.GONE
        warningViewContainer.visibility = View.GONE
        recyclerView.visibility = View.VISIBLE
    }

    /**
     * Clearing the items ensures no earlier rows are shown when the list comes back.
     */
    override fun showLoading() {
        loadingContainer.visibility = View.VISIBLE
        warningViewContainer.visibility = View.GONE
        recyclerView.visibility = View.GONE
        adapter?.clearItems()
    }

    /**
     * text goes through setSanitizedText while buttonKey is a translation key; the listener
     * replaces any earlier one, so the same button serves both create and retry.
     */
    private fun showWarning(text: String, buttonKey: String, listener: View.OnClickListener) {
        loadingContainer.visibility = View.GONE
        warningViewText.setSanitizedText(text)
        warningViewButton.setTranslatedText(buttonKey)
        warningViewButton.setOnClickListener(listener)
        adapter?.clearItems()
        warningViewContainer.visibility = View.VISIBLE
        recyclerView.visibility = View.GONE
    }

    /**
     * Opens a confirmation dialog whose description substitutes the card's last four digits for
     * the {{creditCardLastDigits}} placeholder; only the primary action deletes.
     */
    override fun onCardRemove(card: CreditCard) {
        this.sendTracking(ScreenEvent.EVENT_CLICK_DELETE_CARD_AT_MEMORIZE_CREDIT_CARDS_HOME)
        (ConfirmationDialogBuilder()
                .setTitle("texts.mva10.storedcards.remove.confirmation.title")
                .setDescription(StringUtils.getText("texts.mva10.storedcards.remove.confirmation.description").replace("{{creditCardLastDigits}}", "${card.lastFourDigits}"))
                .setPrimaryButton("texts.mva10.storedcards.remove.confirmation.confirmbutton")
                .setSecondaryButton("texts.mva10.storedcards.remove.confirmation.cancelbutton")
                .setPrimaryAction(object : ButtonListener {
                    // Shows the activity loading dialog before the delete call; onDeleteCardResult
                    // hides it when the result arrives.
                    override fun onClick(dialog: ConfirmationDialogFragment) {
                        sendTracking(ScreenEvent.EVENT_CLICK_CONFIRM_DELETE_AT_DELETE_MEMORIZE_CARD)
                        dialog.dismiss()
                        (activity as ActivityBase).showLoadingDialog()
                        storedCardsViewModel?.deleteCreditCard(card.id)
                    }
                })
                .setSecondaryAction(object : ButtonListener {
                    // Cancelling only tracks and dismisses; the list is left unchanged.
                    override fun onClick(dialog: ConfirmationDialogFragment) {
                        sendTracking(ScreenEvent.EVENT_CLICK_CANCEL_DELETE_AT_DELETE_MEMORIZE_CARD)
                        dialog.dismiss()
                    }
                })
                .setPageView(buildPageViewEvent(ScreenEvent.PAGE_VIEW_DELETE_MEMORIZE_CARD))
                .build()).showDialogFragment(
            activity,
            "showConfirmationDialog"
        )
    }

    override fun onAddButtonClick() {
    }

    override fun onDeleteAllClick() {
        this.sendTracking(ScreenEvent.EVENT_CLICK_DELETE_ALL_CARDS_AT_MEMORIZE_CREDIT_CARDS_HOME)
        // Opens the remove-all flow as a quick action, passing this fragment's own arguments
        // through unchanged.
        NavQuickActionHelper.showNavQuickAction(
            requireActivity(), "",
            R.navigation.mva10_credit_card_remove_all_nav_graph,
            arguments
        )
    }

    /**
     * Treated as a visibility signal: each time the fragment becomes visible the card list is
     * requested again.
     */
    override fun setMenuVisibility(isVisibleToUser: Boolean) {
        super.setMenuVisibility(isVisibleToUser)
        if (isVisibleToUser) {
            storedCardsViewModel?.loadCreditCards()
        }
    }

    /**
     * Handlers take the fragment as a parameter; the observers in onViewCreated pass this.
     */
    companion object {
        private fun onCardListChanged(fragment: StoredCardsFragment, cards: List<CreditCard>?) {
            // A null list and an empty list both lead to the empty-state warning, whose button
            // starts the save-card flow.
            if (cards.isNullOrEmpty()) {
                AppLogger.logDebug(LogCategory.UI, "Credit Card list - Is empty, showing warning message")
                fragment.showWarning(
                    "texts.mva10.memorizecreditcard.home.nocards",
                    "texts.mva10.memorizecreditcard.home.button.create"
                ) {
                    onCreateCardClick(fragment, it)
                }
                fragment.analyticsTracker.trackScreen(
                    fragment.buildPageViewEvent(ScreenEvent.PAGE_VIEW_MEMORIZE_CREDIT_CARDS_HOME_EMPTY),
                    fragment
                )
            } else {
                AppLogger.logDebug(LogCategory.UI, "Credit Card list - Has data, updating UI")
                fragment.showCardList()
                // Each card is wrapped as a StoredCardListItem of type CARD before being handed to
                // the adapter.
                fragment.adapter?.setItems(cards.map { StoredCardListItem(CardType.CARD, it) }.toMutableList())
                fragment.analyticsTracker.trackScreen(
                    fragment.buildPageViewEvent(ScreenEvent.PAGE_VIEW_MEMORIZE_CREDIT_CARDS_HOME),
                    fragment
                )
            }
        }

        /**
         * Starts the save-card flow; its result comes back through the start and result LiveData
         * observed in onViewCreated.
         */
        private fun onCreateCardClick(fragment: StoredCardsFragment, view: View) {
            fragment.sendTracking(ScreenEvent.EVENT_CLICK_CREATE_CARD_AT_MEMORIZE_CREDIT_CARDS_HOME)
            fragment.adyenViewModel.startSaveCardFlow(fragment.requireActivity())
        }

        private fun onAdyenPendingChanged(fragment: StoredCardsFragment, details: Any?) {
            (fragment.requireActivity() as? ActivityBase)?.showLoadingDialog()
        }

        /**
         * Always hides the loading dialog first. Success reloads the cards; a failure with an
         * operationResult shows an overlay; a null payload or a failure without operationResult
         * does nothing further.
         */
        private fun onAdyenOperationResult(fragment: StoredCardsFragment, payload: AdyenPaymentViewModel.DropInResultPayload?) {
            (fragment.requireActivity() as? ActivityBase)?.hideLoadingDialog()

            if (payload?.isSuccess == true) {
                AppLogger.logDebug(LogCategory.MCARE, "Will refresh StoredOneClick cards")
                fragment.storedCardsViewModel?.loadCreditCards()
            } else if (payload?.operationResult != null) {
                showOperationResultOverlay(
                    fragment.requireActivity(),
                    operationResult = payload.operationResult,
                    screenContext = if (payload.isSuccess) {
                        fragment.buildPageViewEvent(ScreenEvent.PAGE_VIEW_ADD_CARD_AT_MEMORIZE_CARDS_OPERATIONRESULT_SUCCESS)
                    } else {
                        fragment.buildPageViewEvent(ScreenEvent.PAGE_VIEW_ADD_CARD_AT_MEMORIZE_CARDS_OPERATIONRESULT_ERROR)
                    }
                )
            }
        }

        /**
         * Hides the loading dialog whatever the payload; for a non-null payload it stores
         * adyenPayload as the Session UI state, then launches drop-in with a callback that
         * receives the activity result.
         */
        private fun onAdyenPayment(fragment: StoredCardsFragment, payload: AdyenPaymentViewModel.StartDropInPayload?) {
            (fragment.requireActivity() as? ActivityBase)?.hideLoadingDialog()
            payload?.let { adyenCheckoutPayload ->
                AppLogger.logDebug(LogCategory.MCARE, "Will call startPayment at Adyen DropIn")
                Session.getInstance()!!.setUiState(adyenCheckoutPayload.adyenPayload)
                fragment.dropInHelper.startAdyenDropInFragment(
                    fragment,
                    adyenCheckoutPayload.paymentMethodsResponse,
                    adyenCheckoutPayload.configuration
                ) { requestCode: Int, resultCode: Int, data: Intent? ->
                    onAdyenDropInResult(fragment, adyenCheckoutPayload, requestCode, resultCode, data)
                }
            }
        }

        /**
         * Clears the UI state set in onAdyenPayment before parsing, so it is reset even when the
         * result is not a drop-in one.
         */
        private fun onAdyenDropInResult(
            fragment: StoredCardsFragment,
            adyenCheckoutPayload: AdyenPaymentViewModel.StartDropInPayload,
            requestCode: Int,
            resultCode: Int,
            data: Intent?
        ) {
            Session.getInstance()!!.setUiState(null)
            val dropInResult = DropIn.handleActivityResult(requestCode, resultCode, data)
            // A null DropInResult is ignored; otherwise the result and the original adyenPayload
            // go to the view model, whose result LiveData then reaches onAdyenOperationResult.
            if (dropInResult != null) {
                AppLogger.logDebug(LogCategory.MCARE, "onAdyenDropInResult ${resultCode} ${data} ${dropInResult}")
                fragment.adyenViewModel.handleDropInResult(dropInResult, adyenCheckoutPayload.adyenPayload)
            }
        }

        /**
         * A null operationResult or description yields an empty warning text; the button becomes a
         * retry.
         */
        private fun onCardListError(fragment: StoredCardsFragment, operationResult: ScreenContent?) {
            AppLogger.logDebug(LogCategory.UI, "Credit Card list - Error, showing warning message")

            fragment.showWarning(
                operationResult?.description?.toString() ?: "", "texts.mva10.memorizecreditcard.home.error.button.retry"
            ) {
                onRetryClick(fragment, it)
            }
            fragment.analyticsTracker.trackScreen(
                fragment.buildPageViewEvent(ScreenEvent.PAGE_VIEW_MEMORIZE_CREDIT_CARDS_HOME_ERROR),
                fragment
            )
        }

        private fun onRetryClick(fragment: StoredCardsFragment, view: View) {
            fragment.sendTracking(ScreenEvent.EVENT_CLICK_RETRY_REQUEST_AT_MEMORIZE_CREDIT_CARDS_HOME)
            fragment.storedCardsViewModel?.loadCreditCards()
        }

        /**
         * Any emission on the actions LiveData switches to the loading state and empties the list.
         */
        private fun onCardsRefreshing(fragment: StoredCardsFragment, details: Any?) {
            fragment.showLoading()
        }

        /**
         * Any EmptyEventP on the EventBus reloads the list, whatever its content.
         */
        private fun onUpdateCardListEvent(fragment: StoredCardsFragment, event: EmptyEventP?) {
            AppLogger.logDebug(LogCategory.UI, "Got an UpdateCreditCardList event, will refresh list")
            fragment.storedCardsViewModel?.loadCreditCards()
        }

        /**
         * Hides the loading dialog shown when deletion was confirmed, then opens the operation
         * result screen with the result and a tracking context that pairs the success and error
         * page events.
         */
        private fun onDeleteCardResult(fragment: StoredCardsFragment, operationResult: ScreenContent) {
            (fragment.activity as ActivityBase).hideLoadingDialog()
            NavQuickActionHelper.showNavQuickAction(
                fragment.requireActivity(),
                "",
                R.navigation.mva10_operation_result_nav_quick_action_graph,
                Bundle().also {
                    it.putParcelable("OPERATION_RESULT", operationResult)
                    it.putParcelable(
                        "ARG_UDL_OPERATION_RESULT",
                        OperationResultNavQuickActionFragment.UdlContextFactory.createContext(
                            ScreenEvent.PAGE_VIEW_DELETE_MEMORIZE_CARD_OPERATIONRESULT_SUCCESS,
                            ScreenEvent.PAGE_VIEW_DELETE_MEMORIZE_CARD_OPERATIONRESULT_ERROR,
                            operationResult,
                            mapOf(TrackingKey.CONTEXT_TAB to "oneclick")
                        )
                    )
                    // Lets the user go back from the result screen.
                    it.putBoolean("nav_quick_action_back_enabled", true)
                }
            )
        }
    }
}
