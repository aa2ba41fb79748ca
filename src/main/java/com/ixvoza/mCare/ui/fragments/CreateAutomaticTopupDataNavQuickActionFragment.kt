/*
 * Builds the screen where a user sets up an automatic top-up: a contact number, an amount picked
 * from a pager or typed in, an optional NIF and a stored card, which are then sent as a
 * threshold-balance request. The flow starts when the view is created and the stored-card list is
 * requested. Card results can prefill the number. Each text change on the number runs validation
 * and, once it passes, requests the allowed amounts, and their answer decides whether the amount
 * and NIF controls appear. Each view model pairs a loading observer with a result observer that
 * navigates to a result screen, and frequency and trigger from the arguments are attached to every
 * tracking event.
 */
package com.ixvoza.mCare.ui.fragments

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.adyen.checkout.dropin.DropIn
import com.google.android.material.textfield.TextInputEditText
import com.lorvolix.mva10.foundation.ui.mva10layout.MVA10TextInputLayout
import com.ixvoza.mCare.R
import com.ixvoza.mCare.analytics.AnalyticsTracker2.ScreenEvent
import com.ixvoza.mCare.analytics.AnalyticsTracker2.TrackingKey
import com.ixvoza.mCare.extensions.addDecimalInputFilter
import com.ixvoza.mCare.extensions.parseCents
import com.ixvoza.mCare.extensions.setAmountFromCents
import com.ixvoza.mCare.events.EmptyEvent
import com.ixvoza.mCare.events.EventBus
import com.ixvoza.mCare.ui.custom.CreditCardsAdapter
import com.ixvoza.mCare.ui.custom.SpacingItemDecoration
import com.ixvoza.mCare.ui.custom.TopupAmountsPagerAdapter
import com.ixvoza.mCare.ui.custom.TopupAmountsViewPager
import com.ixvoza.mCare.ui.custom.AutoScaleTextDrawable
import com.ixvoza.mCare.ui.base.MCareButton
import com.ixvoza.mCare.ui.base.MCareTextView
import com.ixvoza.mCare.ui.helpers.ExternalActivityRequestAdapter
import com.ixvoza.mCare.ui.helpers.ExternalActivityRequestFragmentAdapter
import com.ixvoza.mCare.ui.models.AdyenPaymentViewModel
import com.ixvoza.mCare.ui.models.AutomaticPaymentViewModel
import com.ixvoza.mCare.ui.models.CreditCardViewModel
import com.ixvoza.mCare.ui.models.TopupAmountsViewModel
import com.ixvoza.mCare.model.CreditCard
import com.ixvoza.mCare.model.GenericText
import com.ixvoza.mCare.model.ScreenContent
import com.ixvoza.mCare.model.types.OperationResultType
import com.ixvoza.mCare.model.types.TopupPeriodicity
import com.ixvoza.mCare.model.responses.AutoTopupResponse
import com.ixvoza.mCare.utils.StringUtils
import com.ixvoza.mCare.utils.ValidationUtils
import com.ixvoza.mCare.utils.KeyboardUtils
import com.ixvoza.mCare.utils.debug.AppLogger
import com.ixvoza.mCare.utils.debug.AppLogger.LogCategory
import com.ixvoza.mCare.Session

class CreateAutomaticTopupDataNavQuickActionFragment : NavQuickActionFragment(), CreditCardsAdapter.CreditCardClickListener
{
    private lateinit var adyenViewModel: AdyenPaymentViewModel
    private lateinit var automaticTopupViewModel: AutomaticPaymentViewModel
    private lateinit var storedAutomaticCardsViewModel: CreditCardViewModel
    private lateinit var topupAmountsViewModel: TopupAmountsViewModel
    private lateinit var contactNumberEditText: TextInputEditText
    private lateinit var contactNumberLayout: MVA10TextInputLayout
    private lateinit var customAmountEditText: TextInputEditText
    private lateinit var customAmountLayout: MVA10TextInputLayout
    private lateinit var customAmountTitle: MCareTextView
    private lateinit var nifEditText: TextInputEditText
    private lateinit var nifLayout: MVA10TextInputLayout
    private lateinit var nifTitle: MCareTextView
    private lateinit var amountTitle: MCareTextView
    private lateinit var amountsViewPager: TopupAmountsViewPager
    private lateinit var cardsErrorLabel: MCareTextView
    private lateinit var cardsRecyclerView: RecyclerView

    // False until the first card list has arrived for this view, so the contact number is
    // prefilled from the session only on that first load and not again when cards reload after
    // adding one.
    private var cardsLoaded = false
    // Set by validateNif: null when the field is empty, otherwise the raw text; passed as-is to
    // submitThresholdBalance.
    private var nif: String? = null
    // Filled on each continue press and reused in the result screen's tracking data, where a null
    // value is written as "null".
    private var selectedAmount: Int? = null
    // Must be assigned in onCreateView before any tracking call reads it; falls back to _UNKNOWN
    // when the argument is missing.
    private lateinit var frequency: TopupPeriodicity
    private var trigger = 0
    // Three states: null while the current number has not been checked, true after an eligible
    // amounts answer, false after an ineligible one. validateContactNumber leaves the not-eligible
    // error alone while this is false.
    private var numberEligible: Boolean? = null

    // Created on first use through getHelper(), so the adapter is not built during field
    // initialisation.
    private val helperLazy = lazy {
        ExternalActivityRequestFragmentAdapter(this)
    }

    // Tracks which amount input is showing; only setAmountState writes it, and getSelectedAmount
    // reads it to decide where the amount comes from.
    private var amountState = AmountState.HIDDEN

    // HIDDEN hides every amount control, PICKER shows the swipeable preset amounts, CUSTOM shows
    // the typed amount field and disables the pager.
    enum class AmountState {
        HIDDEN, PICKER, CUSTOM
    }

    // Tapping a preset in picker mode scrolls the pager to it; from any other mode the tap only
    // switches back to the picker without opening the keyboard.
    private fun onAmountSelected(index: Int) {
        if (amountState == AmountState.PICKER) {
            amountsViewPager.setCurrentItem(index, true)
        } else {
            setAmountState(AmountState.PICKER, false)
        }
    }

    // Handed to each TopupAmountsPagerAdapter so page taps come back to onAmountSelected.
    private val amountClickListener = TopupAmountsPagerAdapter.OnAmountSelectedListener { index -> onAmountSelected(index) }

    // Tapping around the pager while the custom field is open goes back to the picker; in the
    // other modes the tap does nothing.
    private fun onAmountsContainerClick(view: View) {
        if (amountState == AmountState.CUSTOM) {
            setAmountState(AmountState.PICKER, false)
        }
    }

    // Toggles between CUSTOM and PICKER and asks for the keyboard when entering CUSTOM; from
    // HIDDEN it would also enter CUSTOM, but the title is invisible in that state.
    private fun onCustomAmountTitleClick(view: View) =
        setAmountState(if (amountState == AmountState.CUSTOM) AmountState.PICKER else AmountState.CUSTOM, true)

    // Expands or collapses the NIF field and swaps the arrow icon to match; collapsing also drops
    // focus and the keyboard, expanding opens the keyboard on the field.
    private fun onNifTitleClick(view: View) =
        if (nifLayout.visibility == View.VISIBLE) {
            nifLayout.visibility = View.GONE
            nifTitle.setCompoundDrawables(null,
                null,
                ContextCompat.getDrawable(requireContext(), R.drawable.ic_arrow_simple_down_red),
                null)
            nifEditText.clearFocus()
            KeyboardUtils.hideKeyboard(this.view)
        } else {
            nifLayout.visibility = View.VISIBLE
            nifTitle.setCompoundDrawables(null,
                null,
                ContextCompat.getDrawable(requireContext(), R.drawable.ic_arrow_simple_up_red),
                null)
            KeyboardUtils.showKeyboard(context, nifEditText)
        }

    // Receives the number chosen from the contacts picker.
    private val contactPickerListener: ExternalActivityRequestAdapter.PhoneNumberListener = object : ExternalActivityRequestAdapter.PhoneNumberListener
    {
        override fun onPhoneNumberPicked(resultCode: Int, contactNumber: String)
        {
            // Only a result code of 0 fills the field. Setting the text fires the number watcher,
            // so verifyContactNumber runs and may request amounts right away.
            if (resultCode == 0)
            {
                AppLogger.logDebug(LogCategory.UI, "ContactNumber received from picker $contactNumber")
                contactNumberEditText.setText(contactNumber)
                // Places the cursor after the last digit.
                contactNumberEditText.setSelection(contactNumber.length)
            }
        }
    }

    // Starts the contacts picker through the helper; the result reaches contactPickerListener by
    // way of onActivityResult.
    private fun onContactsButtonClick(view: View) = getHelper().pickMobileNumber(contactPickerListener)

    private fun onContinueClick(view: View){

        // All four checks run before the condition below, so every invalid field shows its own
        // error at once instead of stopping at the first failure.
        val contactNumber = getContactNumber()
        selectedAmount = getSelectedAmount()
        val nifValid = validateNif()
        nifEditText.clearFocus()
        val selectedCard = getSelectedCard()

        // The request is sent only when an amount, a valid number, a valid or empty NIF and a card
        // are all present; otherwise the error states set by the checks are all the user sees.
        if (selectedAmount != null && !contactNumber.isNullOrEmpty() && nifValid && selectedCard != null) {

            // Logs the continue tap with the amount, whether it was typed, and the frequency and
            // trigger.
            getUdlService().trackClick(getUdlService().createClickContextWithData(ScreenEvent.EVENT_CLICK_CONTINUE_AT_CREATE_AUTOMATIC_TOPUP_DATA, mapOf(TrackingKey.AMOUNT to selectedAmount!!.toString(), TrackingKey.IS_CUSTOM_AMOUNT to (amountState == AmountState.CUSTOM).toString(), TrackingKey.CONTEXT_FREQUENCY to frequency.toString(), TrackingKey.CONTEXT_TRIGGER to trigger.toString())))

            // The answer arrives on thresholdLiveData and is handled by onAutomaticTopupResult.
            automaticTopupViewModel.submitThresholdBalance(frequency,
                trigger,
                contactNumber,
                selectedAmount!!,
                selectedCard,
                nif)

        }
    }

    // Observes the card view model's result; goBack() runs first, and a null result leads to no
    // navigation.
    private fun onCreditCardsError(result: ScreenContent?) {
        goBack()

        if (result != null) {
            AppLogger.logDebug(LogCategory.MCARE, "Got Error at get list of cards! Will launch operationresult")
            val navController = this.navController

            val newConfiguration = Bundle()
            // The current arguments are copied first so the result screen also receives frequency,
            // trigger and any amount passed to this one.
            arguments?.let {
                newConfiguration.putAll(it)
            }

            // Both the card-list success and error page events are the same error event here,
            // since this path only handles a failed card load.
            newConfiguration.putParcelable("OPERATION_RESULT", result)
            newConfiguration.putParcelable("ARG_UDL_OPERATION_RESULT", OperationResultNavQuickActionFragment.UdlContextFactory.createContext(ScreenEvent.PAGE_VIEW_CREATE_AUTOMATIC_TOPUP_DATA_LIST_CARDS_OPERATIONRESULT_ERROR, ScreenEvent.PAGE_VIEW_CREATE_AUTOMATIC_TOPUP_DATA_LIST_CARDS_OPERATIONRESULT_ERROR, result, mapOf(TrackingKey.CONTEXT_FREQUENCY to frequency.toString(), TrackingKey.CONTEXT_TRIGGER to trigger.toString())))
            newConfiguration.putBoolean("nav_quick_action_back_enabled", true)

            navController.navigate(R.id.action_createAutomaticTopupData_to_ListErrorOperationResultNavQuickActionFragment, newConfiguration)
        }
    }

    // Runs for every card list, including the reload after a card is added; the list always
    // replaces the adapter, whereas the number prefill is limited to the first load.
    private fun onCreditCardsLoaded(creditCards : AutoTopupResponse) {
        goBack()

        val userInfo = Session.getInstance()

        // Prefill needs all of: first load, a session number that passes mobile validation,
        // non-null billSettings and a prepaid user. Setting the text fires the number watcher,
        // which then requests amounts for that number.
        if(!cardsLoaded && ValidationUtils.isValidMobileNumber(userInfo.msisdn)) {
            userInfo.billSettings?.let {
                if (userInfo.isPrepaid)
                {
                    AppLogger.logDebug(LogCategory.MCARE, "Got cards List! prefill contactnumber and therefore topup amounts")
                    contactNumberEditText.setText(userInfo.msisdn)
                }
                else {
                    AppLogger.logDebug(LogCategory.MCARE, "Got cards List! User will input contactnumber manually")
                }
            } ?: {
                // The elvis branch is a lambda invoked at once, so it runs only when billSettings
                // is null.
                AppLogger.logDebug(LogCategory.MCARE, "Got cards List! User will input contactnumber manually")
            }()
        } else {
            AppLogger.logDebug(LogCategory.MCARE, "Got cards List! User will input contactnumber manually")
        }

        // Set after the check above, so a later reload skips the prefill.
        cardsLoaded = true
        // A null card list becomes an empty one; the adapter keeps the selection that
        // getSelectedCard reads and calls back into onCardSelected and onAddCardClicked.
        cardsRecyclerView.adapter = CreditCardsAdapter(creditCards.creditCards ?: emptyList(), null, this)
    }

    // Each refresh observer here shows the loading state with the keyboard hidden, and each result
    // observer starts with goBack().
    private fun onAutomaticTopupRefresh(any: Any?) = hideKeyboardAndShowLoading()

    // Handles the answer to submitThresholdBalance; a null result only runs goBack().
    private fun onAutomaticTopupResult(result: ScreenContent?) {
        goBack()

        if (result != null) {
            // On success an EmptyEvent is posted on the bus before navigating.
            if (result.type == OperationResultType.SUCCESS) {
                AppLogger.logDebug(LogCategory.MCARE, "Will signal AutomaticTopupsChanged event to refresh")
                EventBus.post(EmptyEvent())
            }
            AppLogger.logDebug(LogCategory.MCARE, "Got Result at create automatic topup! Will launch operationresult")
            val navController = this.navController

            val newConfiguration = Bundle()
            arguments?.let {
                newConfiguration.putAll(it)
            }

            newConfiguration.putParcelable("OPERATION_RESULT", result)
            // Both the success and the error page events are passed along with the result, and the
            // tracking data reuses the amount and custom flag from the last continue press.
            newConfiguration.putParcelable("ARG_UDL_OPERATION_RESULT", OperationResultNavQuickActionFragment.UdlContextFactory.createContext(ScreenEvent.PAGE_VIEW_CREATE_AUTOMATIC_TOPUP_DATA_OPERATIONRESULT_SUCCESS, ScreenEvent.PAGE_VIEW_CREATE_AUTOMATIC_TOPUP_DATA_OPERATIONRESULT_ERROR, result, mapOf(TrackingKey.AMOUNT to selectedAmount.toString(), TrackingKey.IS_CUSTOM_AMOUNT to (amountState == AmountState.CUSTOM).toString(), TrackingKey.CONTEXT_FREQUENCY to frequency.toString(), TrackingKey.CONTEXT_TRIGGER to trigger.toString())))
            newConfiguration.putBoolean("nav_quick_action_back_enabled", true)

            navController.navigate(R.id.action_to_OperationResultNavQuickActionFragment, newConfiguration)
        }
    }

    // Shown while the card-saving flow is busy.
    private fun onAdyenRefresh(any: Any?) = hideKeyboardAndShowLoading()

    // Three outcomes: success reloads the card list, failure with an operation result opens the
    // result screen, failure with no result (or a null payload) only runs goBack().
    private fun onAddCardResult(result: AdyenPaymentViewModel.DropInResultPayload?) {
        goBack()

        // A null payload counts as failure.
        val success = result?.isSuccess ?: false

        if (success) {
            AppLogger.logDebug(LogCategory.MCARE, "Successfully added card, requesting cards list")
            // The reload returns through onCreditCardsLoaded with cardsLoaded already true, so
            // only the card list is rebuilt.
            storedAutomaticCardsViewModel.loadCreditCards()
        } else if (result?.operationResult != null) {
            AppLogger.logDebug(LogCategory.MCARE, "Failed to add card, will present operationresult")
            val navController = this.navController

            val newConfiguration = Bundle()
            arguments?.let {
                newConfiguration.putAll(it)
            }

            newConfiguration.putParcelable("OPERATION_RESULT", result.operationResult)
            newConfiguration.putParcelable("ARG_UDL_OPERATION_RESULT", OperationResultNavQuickActionFragment.UdlContextFactory.createContext(ScreenEvent.PAGE_VIEW_CREATE_AUTOMATIC_TOPUP_DATA_ADD_CARD_OPERATIONRESULT_ERROR, ScreenEvent.PAGE_VIEW_CREATE_AUTOMATIC_TOPUP_DATA_ADD_CARD_OPERATIONRESULT_ERROR, result.operationResult!!, mapOf(TrackingKey.CONTEXT_FREQUENCY to frequency.toString(), TrackingKey.CONTEXT_TRIGGER to trigger.toString())))
            newConfiguration.putBoolean("nav_quick_action_back_enabled", true)


            navController.navigate(R.id.action_to_OperationResultNavQuickActionFragment, newConfiguration)
        }
    }

    // Launches the payment-method screen once the view model has its start data; a null payload
    // does nothing after goBack().
    private fun onAdyenPaymentStart(payload: AdyenPaymentViewModel.StartDropInPayload?) {
        goBack()
        payload?.let {
            AppLogger.logDebug(LogCategory.MCARE, "Will call startPayment at Adyen DropIn")

            // The payload is parked in the session while the external screen is open and cleared
            // in onAdyenDropInResult.
            Session.getInstance().uiState = it.adyenPayload

            // The callback captures this same payload, so the result is handled with the
            // adyenPayload that started it.
            getHelper().startAdyenDropInFragment(this,
                it.paymentMethodsResponse,
                it.configuration) { requestCode, resultCode, intent ->
                    onAdyenDropInResult(it, requestCode, resultCode, intent)
                }
        }
    }

    // Called with the raw activity result from the helper.
    private fun onAdyenDropInResult(payload: AdyenPaymentViewModel.StartDropInPayload,
                                    requestCode: Int,
                                    resultCode: Int,
                                    intent: Intent?) {
        Session.getInstance().uiState = null
        // DropIn.handleActivityResult may return null, and then nothing is passed on to the view
        // model.
        val dropInResult = DropIn.handleActivityResult(requestCode, resultCode, intent)
        dropInResult?.let {
            AppLogger.logDebug(LogCategory.MCARE, "onAdyenDropInResult $resultCode $intent $it")
            adyenViewModel.handleDropInResult(it,
                payload.adyenPayload)
        }
    }

    // Shown while the allowed amounts for a number are being fetched.
    private fun onTopupAmountsRefresh(any: Any?) = hideKeyboardAndShowLoading()

    // Decides whether the amount controls appear for the number entered; a null payload is treated
    // as not eligible.
    private fun onTopupAmountsLoaded(payload: TopupAmountsViewModel.TopupAmountsPayload?) {

        goBack()

        if (payload != null && payload.eligible) {
            AppLogger.logDebug(LogCategory.UI, "topupAmounts number is eligible. prefilling amounts")

            numberEligible = true

            // When eligible, amounts must be non-null; the adapter is rebuilt on every answer with
            // amountClickListener.
            amountsViewPager.adapter = TopupAmountsPagerAdapter(requireContext(), payload.amounts!!, amountClickListener)
            // Starts on the middle page: 5 amounts give 5 / 2 = 2, the third page; 4 amounts also
            // give page 2; no adapter gives 0.
            val middlePosition = (amountsViewPager.adapter?.count ?: 0) / 2
            amountsViewPager.currentItem = middlePosition

            // The message is filled with the formatted limits, and a missing limit becomes an
            // empty string; it is shown only when getSelectedAmount enables the error.
            val customMessage = StringUtils.getText("texts.mva10.payments.automatic.topup.invalid.amount")
                .replace("{{minValue}}", payload.formattedMinimum ?: "")
                .replace("{{maxValue}}", payload.formattedMaximum ?: "")
            customAmountLayout.setError(customMessage)

            // A typed amount, such as one prefilled from PAYMENT_AMOUNT, opens the custom field;
            // otherwise the picker is shown.
            if (customAmountEditText.text.isNullOrEmpty()) {
                setAmountState(AmountState.PICKER, false)
            } else {
                setAmountState(AmountState.CUSTOM, false)
            }
        } else {
            // Not eligible: the amount controls are hidden and the number field shows the
            // not-eligible message instead of the invalid-number one.
            AppLogger.logDebug(LogCategory.UI, "topupAmounts not eligible")

            // Set before the error text so validateContactNumber will not overwrite this message
            // until the number changes.
            numberEligible = false

            setAmountState(AmountState.HIDDEN, false)
            contactNumberLayout.error = StringUtils.getText("texts.mva10.payments.automatic.topup.number.not.eligible")
            contactNumberLayout.isErrorEnabled = true

            // Logs that the number could not use automatic top-up.
            getUdlService().trackScreen(getUdlService().createScreenContextWithData(ScreenEvent.PAGE_VIEW_NUMBER_INELIBIGLE_FOR_AUTOMATIC_TOPUP, mapOf(TrackingKey.CONTEXT_FREQUENCY to frequency.toString(), TrackingKey.CONTEXT_TRIGGER to trigger.toString())))
        }
    }

    // Shown while the stored card list is loading.
    private fun onStoredCardsRefresh(any: Any?) = hideKeyboardAndShowLoading()

    // Picking a card clears the missing-card error that getSelectedCard may have shown.
    override fun onCardSelected(creditCard: CreditCard) {
        AppLogger.logDebug(LogCategory.UI, "Card item clicked on the recyclerview, will hide error label")
        cardsErrorLabel.visibility = View.GONE
    }

    // Logs the tap, then starts the card-saving flow; its progress and result come back through
    // adyenViewModel's events, result and start observers.
    override fun onAddCardClicked() {
        AppLogger.logDebug(LogCategory.UI, "Add card clicked on the recyclerview, will launch adyen flow")
        getUdlService().trackClick(getUdlService().createClickContextWithData(ScreenEvent.EVENT_CLICK_ADD_CARD_AT_CREATE_AUTOMATIC_TOPUP_DATA, mapOf(TrackingKey.CONTEXT_FREQUENCY to frequency.toString(), TrackingKey.CONTEXT_TRIGGER to trigger.toString())))

        val activity = requireActivity()
        adyenViewModel.startSaveCardFlow(activity)
    }

    // Every activity result goes to the helper, which both the contacts picker and the
    // payment-method screen launch through, so their callbacks depend on this forwarding.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        getHelper().handleActivityResult(requestCode, resultCode, data, requireActivity())
    }

    // Reads the arguments, binds the views, sets up listeners and error texts, and logs the page
    // view; view models are wired later in onViewCreated.
    override fun onCreateView(layoutInflater: LayoutInflater, viewGroup: ViewGroup?, bundle: Bundle?): View
    {
        val view = layoutInflater.inflate(R.layout.mva10_nav_quick_action_create_automatic_topup_data_fragment, viewGroup, false)

        // Missing amount gives 0, and only a value above 0 prefills the custom field.
        val amount = arguments?.getInt("PAYMENT_AMOUNT") ?: 0

        // The frequency is parsed from its string argument, with _UNKNOWN for a missing value.
        val frequencyString = arguments?.getString("AUTOMATIC_TOPUP_FREQUENCY")
        frequency = frequencyString?.let {
            TopupPeriodicity.fromString(it)
        } ?: TopupPeriodicity._UNKNOWN

        // A missing trigger becomes 0.
        trigger = arguments?.getInt("AUTOMATIC_TOPUP_TRIGGER") ?: 0

        amountTitle = view.findViewById(R.id.automatic_topup_amount_title)
        amountsViewPager = view.findViewById(R.id.automatic_topup_amounts_viewpager)
        contactNumberEditText = view.findViewById(R.id.automatic_topup_number_edittext)
        contactNumberLayout = view.findViewById(R.id.automatic_topup_number_inputlayout)
        customAmountLayout = view.findViewById(R.id.automatic_topup_custom_amount_inputlayout)
        customAmountTitle = view.findViewById(R.id.automatic_topup_custom_amount_title)
        customAmountEditText = view.findViewById(R.id.automatic_topup_custom_amount_edittext)
        nifLayout = view.findViewById(R.id.automatic_topup_nif_inputlayout)
        nifTitle = view.findViewById(R.id.automatic_topup_nif_title)
        nifEditText = view.findViewById(R.id.automatic_topup_nif_edittext)
        cardsErrorLabel = view.findViewById(R.id.automatic_topup_cards_validation_label)
        cardsRecyclerView = view.findViewById(R.id.automatic_topup_cards_rv)

        // The NIF title text is a key resolved by the custom text view.
        nifTitle.setModelText(GenericText("texts.mva10.payments.automatic.topup.nif.title"))

        // Puts a euro sign at the start of the amount field.
        customAmountEditText.setCompoundDrawables(AutoScaleTextDrawable(customAmountEditText, "\u20AC", false, true), null, null, null)
        // Focusing the field hides its error until the next continue press checks it again.
        customAmountEditText.onFocusChangeListener = View.OnFocusChangeListener { _, focused ->
            if (focused)
                customAmountLayout.isErrorEnabled = false
        }
        (view.findViewById<LinearLayout>(R.id.automatic_topup_amounts_viewpager_container)).setOnClickListener(this::onAmountsContainerClick)
        customAmountTitle.setOnClickListener(this::onCustomAmountTitleClick)
        // The NIF error text is set once here; validateNif and the focus and text listeners only
        // switch it on and off.
        nifLayout.setError(StringUtils.getText("texts.mva10.payments.automatic.topup.invalid.nif"))
        nifTitle.setOnClickListener(this::onNifTitleClick)
        // Focus and any text edit both hide the NIF error.
        nifEditText.onFocusChangeListener = View.OnFocusChangeListener { _, focused -> if (focused) nifLayout.isErrorEnabled = false }

        // Restricts the field to decimal input so parseCents can read it.
        customAmountEditText.addDecimalInputFilter()

        nifEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(str: Editable) {
                nifLayout.isErrorEnabled = false
            }

            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {}
        })

        // Prefills before the state is set, so onTopupAmountsLoaded later finds text and opens the
        // custom field.
        if (amount > 0) {
            customAmountEditText.setAmountFromCents(amount)
        }

        // Amount controls stay hidden until an eligible amounts answer arrives.
        setAmountState(AmountState.HIDDEN, false)
        contactNumberLayout.hint = StringUtils.getText("texts.mva10.payments.automatic.topup.number.input.title")
        // Default error text, restored by validateContactNumber while eligibility is not false.
        contactNumberLayout.error = StringUtils.getText("texts.mva10.payments.automatic.topup.invalid.number")
        // Each edit of the number re-runs verifyContactNumber, including text set by the picker or
        // the session prefill.
        contactNumberEditText.addTextChangedListener(object : TextWatcher
        {
            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {}

            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {}

            override fun afterTextChanged(str: Editable) { verifyContactNumber() }
        })

        (view.findViewById<View>(R.id.automatic_topup_contacts_btn)).setOnClickListener(this::onContactsButtonClick)
        // Cards scroll sideways, with separate spacing for outer and inner items.
        val layoutManager = LinearLayoutManager(layoutInflater.context, RecyclerView.HORIZONTAL, false)
        cardsRecyclerView.layoutManager = layoutManager
        val outerMargin = layoutInflater.context.resources.getDimensionPixelSize(R.dimen.payment_methods_recycler_view_outer_item_margin)
        val innerMargin = layoutInflater.context.resources.getDimensionPixelSize(R.dimen.payment_methods_recycler_view_inner_item_margin)
        cardsRecyclerView.addItemDecoration(SpacingItemDecoration(outerMargin,
            innerMargin))
        (view.findViewById<MCareButton>(R.id.automatic_topup_continue_btn)).setOnClickListener(this::onContinueClick)

        // Logs the page view with frequency and trigger; frequency is already assigned above.
        getUdlService().trackScreen(getUdlService().createScreenContextWithData(ScreenEvent.PAGE_VIEW_CREATE_AUTOMATIC_TOPUP_DATA, mapOf(TrackingKey.CONTEXT_FREQUENCY to frequency.toString(), TrackingKey.CONTEXT_TRIGGER to trigger.toString())), this)

        return view
    }

    // Creates the four view models scoped to this fragment, observes them with the view's
    // lifecycle, then starts the first card load.
    override fun onViewCreated(view: View, bundle: Bundle?)
    {
        super.onViewCreated(view, bundle)

        // Amount loading and answers, triggered by verifyContactNumber.
        topupAmountsViewModel = ViewModelProviders.of(this).get(TopupAmountsViewModel::class.java)

        topupAmountsViewModel.requestEvents.observe(viewLifecycleOwner, this::onTopupAmountsRefresh)

        topupAmountsViewModel.topupAmountsEvents.observe(
            viewLifecycleOwner,
            this::onTopupAmountsLoaded)

        // Card list: loading, error result and loaded list each have their own observer.
        storedAutomaticCardsViewModel = ViewModelProvider(this).get(CreditCardViewModel::class.java)

        storedAutomaticCardsViewModel.loadingStatus.observe(viewLifecycleOwner,
            this::onStoredCardsRefresh)

        storedAutomaticCardsViewModel.result.observe(viewLifecycleOwner, this::onCreditCardsError)
        storedAutomaticCardsViewModel.creditCards.observe(viewLifecycleOwner, this::onCreditCardsLoaded)

        automaticTopupViewModel = ViewModelProvider(this).get(AutomaticPaymentViewModel::class.java)

        automaticTopupViewModel.objectLiveData.observe(viewLifecycleOwner, this::onAutomaticTopupRefresh)

        automaticTopupViewModel.thresholdLiveData.observe(viewLifecycleOwner, this::onAutomaticTopupResult)

        adyenViewModel = ViewModelProvider(this).get(AdyenPaymentViewModel::class.java)

        adyenViewModel.events.observe(viewLifecycleOwner, this::onAdyenRefresh)
        adyenViewModel.result.observe(viewLifecycleOwner, this::onAddCardResult)
        adyenViewModel.start.observe(viewLifecycleOwner, this::onAdyenPaymentStart)

        // Reset so the first list after a new view may prefill the number again.
        cardsLoaded = false
        // Loaded only after all observers are attached, so the answer is not missed.
        storedAutomaticCardsViewModel.loadCreditCards()
    }

    // Returns the chosen amount for the current mode, or null in HIDDEN or when a typed amount
    // fails the checks.
    private fun getSelectedAmount(): Int? =
        when (amountState)
        {
            // Relies on the pager holding a TopupAmountsPagerAdapter, which is set when eligible
            // amounts load.
            AmountState.PICKER ->
                (amountsViewPager.adapter as TopupAmountsPagerAdapter).getAmount(amountsViewPager.currentItem)
            AmountState.CUSTOM ->
            {
                // The typed value as read by parseCents.
                val customAmount = customAmountEditText.parseCents()
                // Must be above 0, within the loaded minimum and maximum and a multiple of 50.
                // With limits 500 and 10000, 1500 passes and 1525 fails (remainder 25). With no
                // amounts loaded both limits are 0, so nothing passes.
                val customAmountValid = customAmount > 0
                        && customAmount >= (topupAmountsViewModel.topupAmountsEvents.value?.minimum ?: 0)
                        && customAmount <= (topupAmountsViewModel.topupAmountsEvents.value?.maximum ?: 0)
                        && customAmount.mod(50) == 0
                // Shows or hides the range message set in onTopupAmountsLoaded.
                customAmountLayout.isErrorEnabled = !customAmountValid
                customAmount.takeIf { customAmountValid }
            }
            else -> null
        }

    // Returns the card held by the adapter and shows the missing-card label when there is none,
    // which includes the case where no card list has loaded yet.
    private fun getSelectedCard(): CreditCard? {
        val cardAdapter = cardsRecyclerView.adapter as? CreditCardsAdapter
        val selectedCard = cardAdapter?.selectedCard

        cardsErrorLabel.visibility = if (selectedCard == null) View.VISIBLE else View.GONE

        return selectedCard
    }

    // Validates without the report flag and returns the text only when it passes.
    private fun getContactNumber(): String? =
        if (validateContactNumber(false))
            contactNumberEditText.text.toString()
        else
            null

    // First call creates the adapter.
    private fun getHelper(): ExternalActivityRequestAdapter = helperLazy.value

    // Sets which amount controls are visible and enabled for the given state, manages focus and
    // keyboard, then records the state.
    private fun setAmountState(state: AmountState, focus: Boolean) {
        AppLogger.logDebug(LogCategory.UI, "setAmountInputUIState state ordinal ${state.ordinal}")

        // The NIF title is only offered once amounts are available.
        nifTitle.visibility = if (state == AmountState.HIDDEN) View.GONE else View.VISIBLE
        if (state == AmountState.HIDDEN) { // Hide NIF dropdown
            nifLayout.isErrorEnabled = false
            nifLayout.visibility = View.GONE
            nifTitle.setCompoundDrawables(null,
                null,
                ContextCompat.getDrawable(requireContext(), R.drawable.ic_arrow_simple_down_red),
                null)
            nifEditText.clearFocus()
        }
        // INVISIBLE rather than GONE keeps the amount area's space, so the layout does not jump
        // when amounts load.
        amountTitle.visibility = if (state == AmountState.HIDDEN) View.INVISIBLE else View.VISIBLE
        amountsViewPager.visibility = if (state == AmountState.HIDDEN) View.INVISIBLE else View.VISIBLE
        // In CUSTOM the pager is shown but disabled.
        amountsViewPager.isEnabled = state != AmountState.CUSTOM
        customAmountTitle.visibility = if (state == AmountState.HIDDEN) View.INVISIBLE else View.VISIBLE
        // The custom field appears only in CUSTOM.
        customAmountLayout.visibility = if (state == AmountState.CUSTOM) View.VISIBLE else View.INVISIBLE
        // Entering CUSTOM clears any leftover range error; the keyboard opens only when focus is
        // true, which is the title-tap case.
        if (state == AmountState.CUSTOM) {
            if (focus) {
                KeyboardUtils.showKeyboard(context, customAmountEditText)
            }
            customAmountLayout.isErrorEnabled = false
        }
        // The picker drops focus from all three fields and hides the keyboard.
        if (state == AmountState.PICKER) {
            nifEditText.clearFocus()
            customAmountEditText.clearFocus()
            contactNumberEditText.clearFocus()
            KeyboardUtils.hideKeyboard(view)
        }
        // Written last, after all views match the new state.
        amountState = state
    }

    // Returns whether the number passes mobile validation. The report flag is passed to
    // ValidationUtils unchanged.
    private fun validateContactNumber(report: Boolean): Boolean {
        val isValid = ValidationUtils.isValidMobileNumber(contactNumberEditText.text.toString(), report)
        // Only touches the layout when eligibility is not false, so a not-eligible message stays
        // visible.
        if (numberEligible != false) {
            contactNumberLayout.error = StringUtils.getText("texts.mva10.payments.automatic.topup.invalid.number")
            contactNumberLayout.isErrorEnabled = !isValid
        }

        AppLogger.logDebug(LogCategory.UI, "validateContactNumber $isValid")

        return isValid
    }

    // An empty NIF is allowed and stored as null; otherwise it must pass isValidNif.
    private fun validateNif(): Boolean {
        // The field text is stored before checking, so a rejected NIF is still left in this field.
        nif = nifEditText.text.toString()
        if (nif!!.isEmpty())
        {
            nif = null
        }
        // Empty or valid passes; only a non-empty invalid value fails.
        val nifValid = nif.isNullOrEmpty() || ValidationUtils.isValidNif(nif)
        nifLayout.isErrorEnabled = !nifValid
        // A failed NIF expands the dropdown and turns the arrow up so the error is visible, even
        // if the user had collapsed it.
        if (!nifValid)
        {
            nifLayout.visibility = View.VISIBLE
            nifTitle.setCompoundDrawables(null,
                null,
                ContextCompat.getDrawable(requireContext(),
                    R.drawable.ic_arrow_simple_up_red),
                null)
        }
        return nifValid
    }

    // Runs on every edit of the number; eligibility is cleared first because the number has
    // changed.
    private fun verifyContactNumber()
    {
        numberEligible = null

        // Amounts are requested only when the number is valid and has at least 9 characters, so
        // each edit that leaves a valid 9-character number starts a new request.
        if (validateContactNumber(true) && contactNumberEditText.text?.length?:0 >= 9) {
            AppLogger.logDebug(LogCategory.UI, "verifyContactNumber clearing focus")
            this.contactNumberEditText.clearFocus()
            // The answer comes back through onTopupAmountsLoaded.
            topupAmountsViewModel.loadTopupAmounts(contactNumberEditText.text.toString())
        } else {
            // Any number that is incomplete or invalid hides the amount controls again.
            setAmountState(AmountState.HIDDEN, false)
        }
    }
}
