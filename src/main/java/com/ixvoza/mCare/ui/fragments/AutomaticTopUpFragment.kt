/*
 * Shows the user's stored payment cards for automatic top-up and lets them add or delete cards.
 * Card data, errors, loading signals and delete results come from an activity-scoped
 * CreditCardViewModel, while a fragment-scoped AdyenPaymentViewModel drives the add-card flow
 * through Adyen drop-in. The screen switches between a loading state, a warning state and a card
 * list by toggling three containers. The list reloads on resume, when the menu becomes visible and
 * on every EmptyEvent from the EventBus. Adding a card runs in order: the start payload is kept in
 * Session, drop-in launches, its activity result comes back through dropInHelper to the view
 * model, and the view model's result shows an overlay.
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
import com.ixvoza.mCare.analytics.UdlScreenContext
import com.ixvoza.mCare.events.EmptyEvent
import com.ixvoza.mCare.events.EventBus
import com.ixvoza.mCare.extensions.showDialogFragment
import com.ixvoza.mCare.extensions.showOperationResultOverlay
import com.ixvoza.mCare.links.Link
import com.ixvoza.mCare.links.LinkDestination
import com.ixvoza.mCare.model.CreditCard
import com.ixvoza.mCare.model.ScreenContent
import com.ixvoza.mCare.model.responses.AutoTopupResponse
import com.ixvoza.mCare.model.types.PaymentType2
import com.ixvoza.mCare.ui.base.BaseFragment
import com.ixvoza.mCare.ui.base.ActivityBase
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
import com.ixvoza.mCare.ui.models.CreditCardViewModel
import com.ixvoza.mCare.utils.StringUtils
import com.ixvoza.mCare.utils.debug.AppLogger
import io.reactivex.disposables.Disposable

/**
 * Passed to StoredCardsAdapter as both its card listener and its automatic top-up listener, so
 * every row click lands in one of the overrides at the bottom of this class.
 */
class AutomaticTopUpFragment : BaseFragment(), StoredCardsAdapter.StoredCardsListener, StoredCardsAdapter.AutomaticTopupListener {

    /**
     * The view fields below are assigned in onCreateView. Touching them before that, or after the
     * view is gone, throws.
     */
    private lateinit var recyclerView: RecyclerView
    private lateinit var warningViewContainer: ViewGroup
    private lateinit var loadingContainer: ViewGroup
    private lateinit var warningViewText: MCareTextView
    private lateinit var warningViewButton: MCareButton
    /**
     * Assigned in onViewCreated, so the click handlers that use it only work once the view exists.
     */
    private lateinit var adyenViewModel: AdyenPaymentViewModel
    // Starts drop-in; onActivityResult hands every result back to it.
    private val dropInHelper by lazy { ExternalActivityRequestFragmentAdapter(this) }
    /**
     * Nullable fields stay null until onCreateView or onViewCreated. The safe calls on them are
     * therefore no-ops before that.
     */
    private var adapter: StoredCardsAdapter? = null
    private var cardsViewModel: CreditCardViewModel? = null
    /**
     * Bus subscription tied to the view's lifetime: created in onViewCreated and disposed in
     * onDestroyView.
     */
    private var eventSubscription: Disposable? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.mva10_stored_cards_page, container, false)
        recyclerView = root.findViewById(R.id.page_recycler_view)
        warningViewContainer = root.findViewById(R.id.warning_view_container)
        loadingContainer = root.findViewById(R.id.loading_container)
        warningViewText = root.findViewById(R.id.warning_view_text)
        warningViewButton = root.findViewById(R.id.warning_view_button)

        // All three containers start hidden. The first loading, error or data signal from the view
        // model picks which one appears.
        loadingContainer.visibility = View.GONE
        warningViewContainer.visibility = View.GONE
        recyclerView.visibility = View.GONE

        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        // Starts with no rows. onCardsResult supplies the real list.
        adapter = StoredCardsAdapter(listOf(), this, this)
        recyclerView.adapter = adapter

        return root
    }

    override fun onDestroyView() {
        // Disposing here stops bus events from triggering reloads after the view is destroyed. A
        // new subscription is made if the view is recreated.
        eventSubscription?.dispose()
        super.onDestroyView()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result is forwarded whatever its requestCode. This is how the drop-in callback
        // registered in onAdyenPaymentStart gets its data.
        dropInHelper.handleActivityResult(requestCode, resultCode, data, requireActivity())
    }

    override fun onResume() {
        super.onResume()
        // Reloads cards each time the fragment resumes, so changes made on other screens show up
        // on return.
        cardsViewModel?.loadCreditCards()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Fragment scope: this payment state lives only as long as this fragment.
        adyenViewModel = ViewModelProvider(this).get(AdyenPaymentViewModel::class.java)
        adyenViewModel.events.observe(viewLifecycleOwner, { onAdyenRefresh(it) })
        adyenViewModel.result.observe(viewLifecycleOwner, { onAddCardResult(it) })
        adyenViewModel.start.observe(viewLifecycleOwner, { onAdyenPaymentStart(it) })

        // Activity scope: any fragment that gets CreditCardViewModel from the same activity shares
        // these LiveData streams. A load started elsewhere also updates this list.
        cardsViewModel = ViewModelProvider(requireActivity()).get(CreditCardViewModel::class.java)
        cardsViewModel?.creditCards?.observe(viewLifecycleOwner, { onCardsResult(it) })
        cardsViewModel?.result?.observe(viewLifecycleOwner, { onCardsError(it) })
        cardsViewModel?.loadingStatus?.observe(viewLifecycleOwner, { onLoadingRequested(it) })

        // Guards against holding two live subscriptions, which would reload twice per event.
        eventSubscription?.dispose()
        // Any EmptyEvent triggers a reload, whatever posted it.
        eventSubscription = EventBus.observeEvents(EmptyEvent::class.java)
                .subscribe {
                    AppLogger.logDebug(AppLogger.LogCategory.UI, "Got an AutomaticTopupsChanged event, will refresh list")
                    cardsViewModel?.loadCreditCards()// Refresh
                }

        // Fires after deleteCreditCard. It hides the loading dialog shown when the delete was
        // confirmed, then opens the operation-result quick action. The host activity must be an
        // ActivityBase or the cast throws.
        cardsViewModel?.mutableDeleteResult?.observe(viewLifecycleOwner, {
            (activity as ActivityBase).hideLoadingDialog()//Stop loading in active screen
            val host = requireActivity()
            NavQuickActionHelper.showNavQuickAction(host, "", R.navigation.mva10_operation_result_nav_quick_action_graph, Bundle().apply {
                putParcelable("OPERATION_RESULT", it)
                // The analytics context receives both the success and the error page-view events
                // together with the result itself.
                putParcelable(
                    "ARG_UDL_OPERATION_RESULT",
                    OperationResultNavQuickActionFragment.UdlContextFactory.createContext(
                        AnalyticsTracker2.ScreenEvent.PAGE_VIEW_DELETE_MEMORIZE_CARD_OPERATIONRESULT_SUCCESS,
                        AnalyticsTracker2.ScreenEvent.PAGE_VIEW_DELETE_MEMORIZE_CARD_OPERATIONRESULT_ERROR,
                        it
                    )
                )
                putBoolean("nav_quick_action_back_enabled", true)
            })
        })
    }

    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        // Pagers use menu visibility to mark the current page, so this reloads the list when the
        // page becomes visible.
        if (menuVisible) cardsViewModel?.loadCreditCards()
    }

    /**
     * Builds the rows. A CARD_CREATE header carrying autoTopupConfigured and a DIVIDER always come
     * first. Example: two cards give create, divider, card, card, add-button, which is five rows.
     * An empty or null list gives only the first two rows.
     */
    private fun onCardsResult(payload: AutoTopupResponse) {

        val items = mutableListOf<StoredCardListItem>()

        items.add(StoredCardListItem(type = CardType.CARD_CREATE, autoTopupConfigured =  payload.autoTopupConfigured))

        items.add(StoredCardListItem(type = CardType.DIVIDER))

        // The comparison is true both when the list is null and when it is empty.
        if (payload.creditCards?.isEmpty() != false) {
            AppLogger.logDebug(AppLogger.LogCategory.UI, "Credit Card list - Is empty, showing warning message")
            showWarning(
                "texts.mva10.storedcards.automatic.empty",
                "texts.mva10.storedcards.automatic.button.create"
            ) {
                onAddButtonClick()
            }
            // showWarning leaves the recycler's visibility alone. Making it visible keeps the
            // header rows on screen beside the empty-state warning.
            recyclerView.visibility = View.VISIBLE
            analyticsTracker.trackScreen(
                createPageEvent(AnalyticsTracker2.ScreenEvent.PAGE_VIEW_MEMORIZE_CREDIT_CARDS_HOME_EMPTY),
                this
            )
        } else {
            AppLogger.logDebug(AppLogger.LogCategory.UI, "Credit Card list - Has data, updating UI")
            showCardsList()
            payload.creditCards?.forEach { creditCard ->
                items.add(StoredCardListItem(type = CardType.CARD, itemData = creditCard))
            }
            items.add(StoredCardListItem(type = CardType.ADD_BUTTON))

            analyticsTracker.trackScreen(
                createPageEvent(AnalyticsTracker2.ScreenEvent.PAGE_VIEW_MEMORIZE_CREDIT_CARDS_HOME),
                this
            )
        }

        // This runs after the branch because showWarning clears the adapter. Setting items before
        // it would lose the header rows.
        adapter?.setItems(items)
    }

    /**
     * Screen events and click events both carry the same CONTEXT_TAB value, so analytics can
     * attribute them to this tab.
     */
    private fun createPageEvent(event: AnalyticsTracker2.ScreenEvent): UdlScreenContext {
        return analyticsTracker.createScreenContextWithData(
            event,
            mapOf(AnalyticsTracker2.TrackingKey.CONTEXT_TAB to "automatic topup")
        )
    }

    /**
     * A null error or description shows an empty message. The recycler's visibility is left
     * unchanged, but its items are cleared by showWarning.
     */
    private fun onCardsError(error: ScreenContent?) {
        AppLogger.logDebug(AppLogger.LogCategory.UI, "Credit Card list - Error, showing warning message")
        showWarning(error?.description?.toString() ?: "",
            "texts.mva10.storedcards.automatic.error.button.retry"
        ) {
            onErrorRetryClick()
        }
        analyticsTracker.trackScreen(
            createPageEvent(AnalyticsTracker2.ScreenEvent.PAGE_VIEW_MEMORIZE_CREDIT_CARDS_HOME_ERROR),
            this
        )
    }

    /**
     * Shown when a card is marked not removable. The single button dismisses the dialog and
     * navigates to the automatic top-up list.
     */
    private fun showRemoveCardAlert() {

        val dialog = ConfirmationDialogBuilder()
            .setTitle("texts.mva10.storedcards.remove.alert.title")
            .setDescription("texts.mva10.storedcards.remove.alert.description")
            .setPrimaryButton("texts.mva10.storedcards.remove.alert.confirmbutton")// single primary button
            .setPrimaryAction(object : ButtonListener {
                override fun onClick(dialog: ConfirmationDialogFragment) {
                    trackEvent(AnalyticsTracker2.ScreenEvent.EVENT_CLICK_CONFIRM_AT_STORED_AUTOMATIC_TOPUP_CARD_REMOVE_ALERT)
                    dialog.dismiss()
                    Link.fromLinkDescriptor(LinkDestination.AUTOMATIC_TOPUP_LIST)
                        .navigateFragment(this@AutomaticTopUpFragment)
                }
            })
            .setPageView(createPageEvent(AnalyticsTracker2.ScreenEvent.PAGE_VIEW_STORED_AUTOMATIC_TOPUP_CARD_REMOVE_ALERT))
            .build()

        dialog.showDialogFragment(activity, "showAlertDialog")
    }

    /**
     * The description template has its {{creditCardLastDigits}} placeholder replaced by the card's
     * last four digits. For example, 1234 turns "ending {{creditCardLastDigits}}" into "ending
     * 1234".
     */
    private fun showDeleteCardDialog(creditCard: CreditCard) {

        val dialog = ConfirmationDialogBuilder()
            .setTitle("texts.mva10.storedcards.remove.confirmation.title")
            .setDescription(
                StringUtils.getText("texts.mva10.storedcards.remove.confirmation.description")
                        .replace("{{creditCardLastDigits}}", "" + creditCard.lastFourDigits, false) as CharSequence
            )
            .setPrimaryButton("texts.mva10.storedcards.remove.confirmation.confirmbutton")
            .setSecondaryButton("texts.mva10.storedcards.remove.confirmation.cancelbutton")
            .setPrimaryAction(object : ButtonListener {
                override fun onClick(dialog: ConfirmationDialogFragment) {
                    trackEvent(AnalyticsTracker2.ScreenEvent.EVENT_CLICK_CONFIRM_DELETE_AT_DELETE_MEMORIZE_CARD)
                    dialog.dismiss()
                    (activity as ActivityBase).showLoadingDialog()//Start loading in active screen
                    // The loading dialog stays up until the mutableDeleteResult observer hides it.
                    cardsViewModel?.deleteCreditCard(creditCard.id)
                }
            })
            .setSecondaryAction(object : ButtonListener {
                override fun onClick(dialog: ConfirmationDialogFragment) {
                    trackEvent(AnalyticsTracker2.ScreenEvent.EVENT_CLICK_CANCEL_DELETE_AT_DELETE_MEMORIZE_CARD)
                    dialog.dismiss()
                }
            })
            .setPageView(createPageEvent(AnalyticsTracker2.ScreenEvent.PAGE_VIEW_DELETE_MEMORIZE_CARD))
            .build()

        dialog.showDialogFragment(activity, "showConfirmationDialog")
    }

    /**
     * These three helpers each leave exactly one of loading, warning or list visible. The
     * exception is showWarning, which does not change the recycler's visibility.
     */
    private fun showCardsList() {
        loadingContainer.visibility = View.GONE
        warningViewContainer.visibility = View.GONE
        recyclerView.visibility = View.VISIBLE
    }

    private fun showLoadingState() {
        loadingContainer.visibility = View.VISIBLE
        warningViewContainer.visibility = View.GONE
        recyclerView.visibility = View.GONE

        // Clearing rows here keeps stale cards from reappearing once loading ends.
        adapter?.clearItems()
    }

    /**
     * A null buttonTextKey hides the button. The listener is still attached.
     */
    private fun showWarning(text: String, buttonTextKey: String?, listener: View.OnClickListener) {
        loadingContainer.visibility = View.GONE

        warningViewText.setSanitizedText(text)

        if (buttonTextKey != null) {
            warningViewButton.setTranslatedText(buttonTextKey)
            warningViewButton.visibility = View.VISIBLE
        } else {
            warningViewButton.visibility = View.GONE
        }

        // Each call replaces the previous listener, so the button runs the action of the most
        // recent warning: create or retry.
        warningViewButton.setOnClickListener(listener)

        adapter?.clearItems()
        warningViewContainer.visibility = View.VISIBLE
    }


    /**
     * Retry only re-requests the list. The loading and result observers then update the screen.
     */
    private fun onErrorRetryClick() {
        trackEvent(AnalyticsTracker2.ScreenEvent.EVENT_CLICK_RETRY_REQUEST_AT_MEMORIZE_CREDIT_CARDS_HOME)
        cardsViewModel?.loadCreditCards()
    }

    /**
     * Any event shows the loading dialog, whatever its content. It is hidden again by
     * onAdyenPaymentStart or onAddCardResult, and a host that is not an ActivityBase is skipped.
     */
    private fun onAdyenRefresh(item: Any?) {
        (requireActivity() as? ActivityBase)?.showLoadingDialog()
    }

    /**
     * Always hides the loading dialog. An overlay appears only when the payload has an
     * operationResult, and isSuccess picks the success or error page event.
     */
    private fun onAddCardResult(payload: AdyenPaymentViewModel.DropInResultPayload?) {
        (requireActivity() as? ActivityBase)?.hideLoadingDialog()
        payload?.operationResult?.let {
            val event = if (payload.isSuccess) {
                createPageEvent(AnalyticsTracker2.ScreenEvent.PAGE_VIEW_ADD_CARD_AT_MEMORIZE_CARDS_OPERATIONRESULT_SUCCESS)
            } else {
                createPageEvent(AnalyticsTracker2.ScreenEvent.PAGE_VIEW_ADD_CARD_AT_MEMORIZE_CARDS_OPERATIONRESULT_ERROR)
            }
            showOperationResultOverlay(requireActivity(), null, it, event, null)
        }
    }

    /**
     * A null payload only hides the loading dialog. Otherwise the payload is stored in Session for
     * the length of the drop-in and then drop-in starts.
     */
    private fun onAdyenPaymentStart(payload: AdyenPaymentViewModel.StartDropInPayload?) {
        (requireActivity() as? ActivityBase)?.hideLoadingDialog()
        payload?.let {
            AppLogger.logDebug(AppLogger.LogCategory.MCARE, "Will call startPayment at Adyen DropIn")
            //Save payment payload
            Session.getInstance().uiState = it.adyenPayload

            val helper = dropInHelper
            // The lambda captures this payload, so the result handler gets the same adyenPayload
            // that was stored in Session.
            helper.startAdyenDropInFragment(this, it.paymentMethodsResponse, it.configuration) { requestCode, resultCode, data ->
                onAdyenDropInResult(it, requestCode, resultCode, data)
            }
        }
    }

    /**
     * The stored payload is cleared first, even when the result turns out to be null. A null
     * result from DropIn is ignored.
     */
    private fun onAdyenDropInResult(payload: AdyenPaymentViewModel.StartDropInPayload, requestCode: Int, resultCode: Int, data: Intent?) {
        Session.getInstance().uiState = null //Clear payment payload
        val result = DropIn.handleActivityResult(requestCode, resultCode, data)
        if (result != null) {
            AppLogger.logDebug(AppLogger.LogCategory.MCARE, "onAdyenDropInResult $resultCode $data $result")
            adyenViewModel.handleDropInResult(result, payload.adyenPayload)
        }
    }

    /**
     * Any emission, whatever its value, switches to the loading state.
     */
    private fun onLoadingRequested(event: Any?) {
        showLoadingState()
    }

    override fun onAddButtonClick() {
        trackEvent(AnalyticsTracker2.ScreenEvent.EVENT_CLICK_CREATE_CARD_AT_MEMORIZE_CREDIT_CARDS_HOME)
        // Starts the save-card flow. Its events, start payload and result come back through the
        // three adyenViewModel observers.
        adyenViewModel.startSaveCardFlow(requireActivity())
    }

    override fun onTopupClick() {
        trackEvent(AnalyticsTracker2.ScreenEvent.EVENT_CLICK_AUTOMATIC_TOPUPS_LIST)
        // The host must be an ActivityBase for this navigation cast to succeed.
        Link.fromLinkDescriptor(LinkDestination.AUTOMATIC_TOPUP_LIST).navigate(activity as ActivityBase)
    }

    override fun onDeleteAllClick() {}

    /**
     * The click is tracked in every case. true opens the delete confirmation, false opens the
     * not-removable alert, and null shows nothing.
     */
    override fun onCardRemove(data: CreditCard) {
        trackEvent(AnalyticsTracker2.ScreenEvent.EVENT_CLICK_DELETE_CARD_AT_MEMORIZE_CREDIT_CARDS_HOME)
        if (data.removable == true) {
            showDeleteCardDialog(data)
        } else if (data.removable == false) {
            showRemoveCardAlert()
        }
    }

    override fun onCreateClick() {
        trackEvent(AnalyticsTracker2.ScreenEvent.EVENT_CLICK_CREATE_AUTOMATIC_TOPUP)

        Link.fromLinkDescriptor(LinkDestination.TOPUP_HOME)
            .navigateWithBundle(activity as ActivityBase,
            Bundle().apply {
                // Tells the top-up home screen to open in automatic top-up mode, passed as the
                // enum's int value.
                putInt("PAYMENT_TYPE", PaymentType2.AUTOMATIC_TOPUP.value)
            })
    }

    /**
     * Wraps the click event with the same tab context as createPageEvent and sends it as a click.
     */
    private fun trackEvent(event: AnalyticsTracker2.ScreenEvent) {
        val eventMessage = analyticsTracker.createClickContextWithData(
                event,
                mapOf(AnalyticsTracker2.TrackingKey.CONTEXT_TAB to "automatic topup")
        )
        analyticsTracker.trackClick(eventMessage, this)
    }
}
