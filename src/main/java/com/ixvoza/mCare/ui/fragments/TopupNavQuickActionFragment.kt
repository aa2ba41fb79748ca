/*
 * Runs a mobile top-up screen: the user enters or picks a target number, and once that number
 * validates and has at least 9 characters, top-up limits are requested for it. An eligible number
 * reveals either a pager of preset amounts or a custom amount field, plus an optional NIF field.
 * The continue button validates number, amount, payment method and NIF together, tracks the click,
 * then hands off to a per-method flow. View models report each flow back through LiveData, start
 * events calling hideKeyboardAndShowLoading() and result events calling goBack() before
 * navigating. The shared viewState decides which amount source is read, and setViewState needs the
 * views bound in onCreateView first.
 */
package com.ixvoza.mCare.ui.fragments

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.adyen.checkout.dropin.DropIn
import com.google.android.material.textfield.TextInputEditText
import com.lorvolix.mva10.foundation.ui.mva10layout.MVA10TextInputLayout
import com.ixvoza.mCare.R
import com.ixvoza.mCare.Session
import com.ixvoza.mCare.analytics.AnalyticsTracker2.ScreenEvent
import com.ixvoza.mCare.analytics.AnalyticsTracker2.TrackingKey
import com.ixvoza.mCare.model.GenericText
import com.ixvoza.mCare.model.VisibilityEntry
import com.ixvoza.mCare.model.types.PaymentMethodType
import com.ixvoza.mCare.model.types.PaymentType
import com.ixvoza.mCare.ui.base.MCareButton
import com.ixvoza.mCare.ui.base.MCareTextView
import com.ixvoza.mCare.ui.custom.AutoScaleTextDrawable
import com.ixvoza.mCare.ui.custom.PaymentMethodAdapter
import com.ixvoza.mCare.ui.custom.SpacingItemDecoration
import com.ixvoza.mCare.ui.custom.TopupAmountsPagerAdapter
import com.ixvoza.mCare.ui.custom.TopupAmountsViewPager
import com.ixvoza.mCare.ui.helpers.ExternalActivityRequestAdapter
import com.ixvoza.mCare.ui.helpers.ExternalActivityRequestFragmentAdapter
import com.ixvoza.mCare.ui.models.AdyenPaymentViewModel
import com.ixvoza.mCare.ui.models.MbPhoneViewModel
import com.ixvoza.mCare.ui.models.PaypalViewModel
import com.ixvoza.mCare.ui.models.ReferenceViewModel
import com.ixvoza.mCare.ui.models.TopupAmountsViewModel
import com.ixvoza.mCare.utils.KeyboardUtils
import com.ixvoza.mCare.utils.StringUtils
import com.ixvoza.mCare.utils.ValidationUtils
import com.ixvoza.mCare.utils.debug.AppLogger
import com.ixvoza.mCare.utils.debug.AppLogger.LogCategory
import com.ixvoza.mCare.extensions.addDecimalInputFilter
import com.ixvoza.mCare.extensions.parseCents
import com.ixvoza.mCare.extensions.setAmountFromCents

/**
 * Quick-action fragment for top-ups; onCreateView binds views and listeners, onViewCreated wires
 * the view models, so observers and the account prefill only run after all lateinit views exist.
 */
class TopupNavQuickActionFragment : NavQuickActionFragment() {

    private lateinit var amountTitle: MCareTextView
    private lateinit var amountsViewPager: TopupAmountsViewPager

    private lateinit var contactNumberLayout: MVA10TextInputLayout
    private lateinit var contactNumberEditText: TextInputEditText

    /**
     * The custom amount widgets are only made visible in ViewState.CUSTOM; the layout's error text
     * holds the min/max message built from the loaded limits.
     */
    private lateinit var customAmountLayout: MVA10TextInputLayout
    private lateinit var customAmountTitle: MCareTextView
    private lateinit var customAmountEditText: TextInputEditText

    /**
     * NIF input is optional and collapsible; it is hidden whenever the view state is HIDDEN.
     */
    private lateinit var nifLayout: MVA10TextInputLayout
    private lateinit var nifTitle: MCareTextView
    private lateinit var nifEditText: TextInputEditText

    private lateinit var methodsErrorLabel: MCareTextView
    private lateinit var methodsRecyclerView: RecyclerView

    /**
     * Four of these are scoped to this fragment; paypalViewModel is scoped to the activity, so its
     * state outlives this fragment's instance.
     */
    private lateinit var adyenViewModel: AdyenPaymentViewModel
    private lateinit var paypalViewModel: PaypalViewModel
    private lateinit var mbReferenceViewModel: ReferenceViewModel
    private lateinit var mbPhoneViewModel: MbPhoneViewModel
    private lateinit var topupAmountsViewModel: TopupAmountsViewModel

    /**
     * Created on first use; routes contact picking and the Adyen drop-in launch, and receives
     * their results through onActivityResult.
     */
    private val helperLazy: ExternalActivityRequestAdapter by lazy { ExternalActivityRequestFragmentAdapter(this) }

    /**
     * Amount captured at each continue press and echoed into the tracking maps of every result
     * screen; stays 0 until the first press and becomes null if the amount was invalid.
     */
    private var selectedAmount: Int? = 0
    /**
     * Current amount mode; getSelectedAmount reads it to choose pager or custom field, and the
     * click tracking reports CUSTOM as a custom amount.
     */
    private var viewState = ViewState.HIDDEN
    /**
     * Tri-state: null while unknown or loading, true after an eligible limits result, false after
     * an ineligible one; false stops validateContactNumber from replacing the not-eligible error.
     */
    private var numberEligible: Boolean? = null
    /**
     * Written only by validateNif: null when the field is empty, otherwise the typed text, and
     * passed on to the payment flows.
     */
    private var nif: String? = null

    /**
     * HIDDEN shows no amount controls, PICKER reads the pager, CUSTOM reads the typed amount.
     */
    enum class ViewState {
        HIDDEN,
        PICKER,
        CUSTOM
    }

    /**
     * Results of activities started through helperLazy (contact picker, drop-in) must pass through
     * here or their callbacks never fire.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        helperLazy.handleActivityResult(requestCode, resultCode, data, requireActivity())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.mva10_nav_quick_action_topup_fragment, container, false)

        val args = arguments
        // getInt returns 0 when the key is absent, so a missing or non-positive amount leaves the
        // custom field empty.
        val initialAmount = args?.getInt("PAYMENT_AMOUNT") ?: 0

        amountTitle = view.findViewById(R.id.topup_amount_title)
        amountsViewPager = view.findViewById(R.id.topup_amounts_viewpager)

        contactNumberEditText = view.findViewById(R.id.topup_number_edittext)
        contactNumberLayout = view.findViewById(R.id.topup_number_inputlayout)

        customAmountLayout = view.findViewById(R.id.topup_custom_amount_inputlayout)
        customAmountTitle = view.findViewById(R.id.topup_custom_amount_title)
        customAmountEditText = view.findViewById(R.id.topup_custom_amount_edittext)

        nifLayout = view.findViewById(R.id.topup_nif_inputlayout)
        nifTitle = view.findViewById(R.id.topup_nif_title)
        nifEditText = view.findViewById(R.id.topup_nif_edittext)

        methodsErrorLabel = view.findViewById(R.id.topup_methods_validation_label)
        methodsRecyclerView = view.findViewById(R.id.topup_methods_rv)

        nifTitle.setModelText(GenericText("texts.mva10.payments.topup.nif.title"))

        // Draws the euro sign as a left compound drawable inside the amount field, so the typed
        // text stays purely numeric for parseCents.
        customAmountEditText.setCompoundDrawables(AutoScaleTextDrawable(customAmountEditText, "€", false, true), null,null, null)
        // Focusing the field hides a stale amount error while the user corrects it.
        customAmountEditText.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                customAmountLayout.isErrorEnabled = false
            }
        }
        // Tapping the pager area while typing a custom amount switches back to the preset picker.
        view.findViewById<View>(R.id.topup_amounts_viewpager_container).setOnClickListener {
            if (viewState == ViewState.CUSTOM) {
                setViewState(ViewState.PICKER)
            }
        }
        // Toggles between the two amount modes; requestFocus true opens the keyboard when entering
        // CUSTOM.
        customAmountTitle.setOnClickListener {
            setViewState(if (viewState == ViewState.CUSTOM) ViewState.PICKER else ViewState.CUSTOM, true)
        }
        // The message is assigned once here; later code only flips isErrorEnabled to show or hide
        // it.
        nifLayout.error = StringUtils.getText("texts.mva10.payments.topup.invalid.nif")
        // Expands or collapses the NIF field, swapping the arrow icon and moving the keyboard to
        // match.
        nifTitle.setOnClickListener {
            if (nifLayout.visibility == View.VISIBLE) {
                nifLayout.visibility = View.GONE
                nifTitle.setCompoundDrawables(null, null, ContextCompat.getDrawable(requireContext(), R.drawable.ic_arrow_simple_down_red), null)
                nifEditText.clearFocus()
                KeyboardUtils.hideKeyboard(this.view)
            } else {
                nifLayout.visibility = View.VISIBLE
                nifTitle.setCompoundDrawables(null, null, ContextCompat.getDrawable(requireContext(), R.drawable.ic_arrow_simple_up_red), null)
                KeyboardUtils.showKeyboard(context, nifEditText)
            }
        }
        nifEditText.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                nifLayout.isErrorEnabled = false
            }
        }

        customAmountEditText.addDecimalInputFilter()
        // Any edit to the NIF clears its error until the next validateNif call.
        nifEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                nifLayout.isErrorEnabled = false
            }
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })

        // A prefilled amount makes the eligibility observer pick CUSTOM instead of PICKER, because
        // that choice checks whether this field has text.
        if (initialAmount > 0) {
            customAmountEditText.setAmountFromCents(initialAmount)
        }
        // Amount controls stay hidden until a limits result marks the number eligible.
        setViewState(ViewState.HIDDEN)

        contactNumberLayout.error = StringUtils.getText("texts.mva10.payments.topup.invalid.number")
        // Every edit of the number re-validates it and may trigger a new limits request.
        contactNumberEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                refreshTopupAmounts()
            }
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })

        view.findViewById<View>(R.id.topup_contacts_btn).setOnClickListener {
            // Picked numbers come back through contactPickerListener.
            helperLazy.pickNationalNumber(contactPickerListener)
        }

        val mgr = LinearLayoutManager(inflater.context, LinearLayoutManager.HORIZONTAL, false)
        methodsRecyclerView.layoutManager = mgr
        val outerMargin = inflater.context.resources.getDimensionPixelSize(R.dimen.payment_methods_recycler_view_outer_item_margin)
        val innerMargin = inflater.context.resources.getDimensionPixelSize(R.dimen.payment_methods_recycler_view_inner_item_margin)
        methodsRecyclerView.addItemDecoration(SpacingItemDecoration(outerMargin, innerMargin))
        // The method list comes from the session's top-up payment methods.
        val methods = Session.getInstance().paymentMethods.topups
        val clickListener = object : PaymentMethodAdapter.OnPaymentMethodClickListener {
            override fun onItemSelected(item: VisibilityEntry) {
                // Any selection clears the "no method selected" label that getSelectedMethod
                // shows.
                methodsErrorLabel.visibility = View.GONE
            }
        }
        methodsRecyclerView.adapter = PaymentMethodAdapter(inflater.context, methods, clickListener)

        val continueBtn = view.findViewById<MCareButton>(R.id.topup_continue_btn)
        // Each getter runs before the combined check, so every invalid field shows its error on
        // the same press instead of only the first one failing.
        continueBtn.setOnClickListener {
            val msisdn = getContactNumber()
            val amount = getSelectedAmount()
            selectedAmount = amount
            val method = getSelectedMethod()
            // Besides validating, this call stores the NIF used by the payment helpers below.
            val nif = validateNif()
            nifEditText.clearFocus()
            // All four checks must pass; otherwise the errors shown by the getters above are the
            // only feedback.
            if (method != null && amount != null && !msisdn.isNullOrEmpty() && nif) {
                val clickContext = getUdlService().createClickContextWithData(ScreenEvent.EVENT_CLICK_CONTINUE_AT_TOPUP_START,
                    mapOf(
                        TrackingKey.AMOUNT to amount.toString(),
                        TrackingKey.IS_CUSTOM_AMOUNT to (viewState == ViewState.CUSTOM).toString(),
                        TrackingKey.METHOD to method.type.toString()
                    )
                )
                getUdlService().trackClick(clickContext)
                // Each method type starts its own flow; unlisted types do nothing after the click
                // is tracked.
                when (method.type) {
                    PaymentMethodType.CREDIT_CARD -> payWithCreditCard(amount, msisdn)
                    PaymentMethodType.MB_WAY -> payWithMbWay(amount, msisdn)
                    PaymentMethodType.MB_REF -> payWithMbReference(amount, msisdn)
                    PaymentMethodType.PAYPAL -> payWithPayPal(amount, msisdn)
                    PaymentMethodType.MB_PHONE -> payWithMbPhone(amount, msisdn)
                    PaymentMethodType.GOOGLE_PAY_FIX -> payWithGooglePay(amount, msisdn)
                    else -> {}
                }
            }
        }

        // Records the page view once per view creation.
        val screenContext = getUdlService().createScreenContextFromEvent(ScreenEvent.PAGE_VIEW_TOPUP_START)
        getUdlService().trackScreen(screenContext, this)
        return view
    }

    /**
     * Only a result with request code 0 fills the field; setText fires the number watcher, which
     * then reloads limits, and the caret is moved to the end.
     */
    private val contactPickerListener = object : ExternalActivityRequestAdapter.PhoneNumberListener {
        override fun onPhoneNumberPicked(requestCode: Int, contactNumber: String) {
            if (requestCode == 0) {
                contactNumberEditText.setText(contactNumber)
                contactNumberEditText.setSelection(contactNumber.length)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        super.onViewCreated(view, savedInstanceState)

        // Limits flow: requestEvents marks the start of a request, topupAmountsEvents delivers its
        // result.
        topupAmountsViewModel = ViewModelProviders.of(this).get(TopupAmountsViewModel::class.java)
        topupAmountsViewModel.requestEvents.observe(viewLifecycleOwner, Observer {
            // Eligibility is unknown again while a request is in flight.
            numberEligible = null
            hideKeyboardAndShowLoading()
        })
        // Each result observer calls goBack() first, pairing with hideKeyboardAndShowLoading()
        // from the matching start event.
        topupAmountsViewModel.topupAmountsEvents.observe(viewLifecycleOwner, Observer {
            goBack()
            if (it != null && it.eligible) {
                numberEligible = true
                amountsViewPager.adapter = TopupAmountsPagerAdapter(requireContext(), it.amounts!!, amountSelectionListener)
                // Opens on the middle amount: with 5 amounts the count 5 / 2 gives index 2;
                // integer division picks the upper middle for even counts, e.g. 4 / 2 = 2.
                amountsViewPager.currentItem = (amountsViewPager.adapter?.count ?: 0) / 2

                // Fills the range placeholders with the formatted limits; a missing limit is
                // replaced by an empty string.
                val error = StringUtils.getText("texts.mva10.payments.topup.invalid.amount").replace("{{minValue}}", it.formattedMinimum ?: "")
                        .replace("{{maxValue}}", it.formattedMaximum ?: "")
                customAmountLayout.error = error
                // Preset picker unless the custom field already holds an amount, e.g. one
                // prefilled from PAYMENT_AMOUNT.
                if (customAmountEditText.text.isNullOrEmpty()) {
                    setViewState(ViewState.PICKER)
                } else {
                    setViewState(ViewState.CUSTOM)
                }
            } else {
                // Setting false before the error keeps validateContactNumber from overwriting this
                // not-eligible message on later checks.
                numberEligible = false
                setViewState(ViewState.HIDDEN)
                contactNumberLayout.error = StringUtils.getText("texts.mva10.payments.topup.number.not.eligible")
                contactNumberLayout.isErrorEnabled = true
                getUdlService().trackScreen(getUdlService().createScreenContextFromEvent(ScreenEvent.PAGE_VIEW_NUMBER_INELIBIGLE_FOR_TOPUP))
            }
        })

        // Adyen covers both card and Google Pay payments started from the continue button.
        adyenViewModel = ViewModelProviders.of(this).get(AdyenPaymentViewModel::class.java)
        adyenViewModel.events.observe(viewLifecycleOwner, Observer {
            hideKeyboardAndShowLoading()
        })
        // Navigates only when an operation result exists, copying this fragment's arguments and
        // choosing Google Pay or card tracking events from the payload's payment type.
        adyenViewModel.result.observe(viewLifecycleOwner, Observer {
            goBack()
            if (it?.operationResult != null) {
                val type = it.adyenPayload.paymentType
                navController.navigate(R.id.action_to_OperationResultNavQuickActionFragment, Bundle().apply {
                    arguments?.let { putAll(it) }
                    putParcelable("OPERATION_RESULT", it.operationResult)
                    putParcelable("ARG_UDL_OPERATION_RESULT", if (type == PaymentType.GOOGLE_PAY) {
                        OperationResultNavQuickActionFragment.UdlContextFactory.createContext(ScreenEvent.PAGE_VIEW_TOPUP_GOOGLEPAY_OPERATIONRESULT_SUCCESS,
                            ScreenEvent.PAGE_VIEW_TOPUP_GOOGLEPAY_OPERATIONRESULT_ERROR, it.operationResult, mapOf(TrackingKey.AMOUNT to selectedAmount.toString()))
                    } else {
                        OperationResultNavQuickActionFragment.UdlContextFactory.createContext(ScreenEvent.PAGE_VIEW_TOPUP_CREDIT_CARD_OPERATIONRESULT_SUCCESS,
                            ScreenEvent.PAGE_VIEW_TOPUP_CREDIT_CARD_OPERATIONRESULT_ERROR, it.operationResult, mapOf(TrackingKey.AMOUNT to selectedAmount.toString()))
                    })

                    putBoolean("nav_quick_action_back_enabled", true)
                })
            }
        })
        // The payload is kept in the session's uiState while the drop-in is open and cleared in
        // its callback; only a non-null DropIn result is passed to the view model.
        adyenViewModel.start.observe(viewLifecycleOwner, Observer {
            goBack()
            it?.let {
                AppLogger.logDebug(LogCategory.MCARE, "Will call startPayment at Adyen DropIn")
                Session.getInstance().uiState = it.adyenPayload
                helperLazy.startAdyenDropInFragment(this, it.paymentMethodsResponse, it.configuration) { requestCode, resultCode, data ->
                    Session.getInstance().uiState = null
                    val result = DropIn.handleActivityResult(requestCode, resultCode, data)
                    if (result != null) {
                        AppLogger.logDebug(LogCategory.MCARE, "onAdyenDropInResult $resultCode $data $result")
                        adyenViewModel.handleDropInResult(result, it.adyenPayload)
                    }
                }
            }
        })

        // Activity-scoped, so PayPal events reach this fragment through a view model shared across
        // the activity.
        paypalViewModel = ViewModelProviders.of(requireActivity()).get(PaypalViewModel::class.java)
        paypalViewModel.startEvents.observe(viewLifecycleOwner, Observer {
            hideKeyboardAndShowLoading()
        })
        paypalViewModel.cancelEvents.observe(viewLifecycleOwner, Observer {
            goBack()
        })
        paypalViewModel.operationResult.observe(viewLifecycleOwner, Observer {
            goBack()
            if (it != null) {
                navController.navigate(R.id.action_to_OperationResultNavQuickActionFragment, Bundle().apply {
                    arguments?.let { putAll(it) }
                    putParcelable("OPERATION_RESULT", it)
                    putParcelable("ARG_UDL_OPERATION_RESULT",
                        OperationResultNavQuickActionFragment.UdlContextFactory.createContext(ScreenEvent.PAGE_VIEW_TOPUP_PAYPAL_OPERATIONRESULT_SUCCESS,
                            ScreenEvent.PAGE_VIEW_TOPUP_PAYPAL_OPERATIONRESULT_ERROR, it, mapOf(TrackingKey.AMOUNT to selectedAmount.toString())))
                    putBoolean("nav_quick_action_back_enabled", true)
                })
            }
        })
        // A launch payload creates a Braintree fragment with its token and requests a one-time
        // payment; an exception is logged and forwarded to onPaypalError, and a null payload just
        // calls goBack().
        paypalViewModel.launchPayload.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                try {
                    val service = com.braintreepayments.api.BraintreeFragment.newInstance(requireActivity(), it.token)
                    com.braintreepayments.api.PayPal.requestOneTimePayment(service, it.payPalRequest)
                    goBack()
                } catch (e: Exception) {
                    AppLogger.logErrorWithThrowable(LogCategory.MCARE, "PayPal Error launching Braintree fragment. ", e)
                    paypalViewModel.onPaypalError(e)
                }
            } else {
                goBack()
            }
        })

        // MB reference flow: resultData carries a failed operation to the result screen,
        // referenceResult carries the entity and reference to display.
        mbReferenceViewModel = ViewModelProviders.of(this).get(ReferenceViewModel::class.java)
        mbReferenceViewModel.refreshTriggerData.observe(viewLifecycleOwner, Observer {
            hideKeyboardAndShowLoading()
        })
        mbReferenceViewModel.resultData.observe(viewLifecycleOwner, Observer {
            goBack()
            if (it != null) {
                navController.navigate(R.id.action_to_OperationResultNavQuickActionFragment, Bundle().apply {
                    arguments?.let { putAll(it) }
                    putParcelable("OPERATION_RESULT", it)
                    // buildContext takes only the error event, unlike the createContext calls used
                    // by the card and PayPal flows.
                    putParcelable("ARG_UDL_OPERATION_RESULT", OperationResultNavQuickActionFragment.UdlContextFactory.buildContext(
                            ScreenEvent.PAGE_VIEW_TOPUP_MBREFERENCE_OPERATIONRESULT_ERROR, it, mapOf(TrackingKey.AMOUNT to selectedAmount.toString())))
                    putBoolean("nav_quick_action_back_enabled", true)
                })
            }
        })
        mbReferenceViewModel.referenceResult.observe(viewLifecycleOwner, Observer {
            goBack()
            it?.let {
                goBack()
                // The reference screen receives the amount, target number, entity and reference on
                // top of this fragment's arguments.
                navController.navigate(R.id.action_topupLanding_to_topupMBReference, Bundle().apply {
                    arguments?.let { putAll(it) }
                    putInt("PAYMENT_AMOUNT", it.amount)
                    putString("TOPUP_TARGET_MSISDN", it.targetMsisdn)
                    putBoolean("nav_quick_action_back_enabled", true)
                    putString("ARG_ENTITY", it.entity)
                    putString("ARG_REFERENCE", it.reference)
                })
            }
        })

        // MB phone flow: details carries an operation result to show, eligibility decides the next
        // screen.
        mbPhoneViewModel = ViewModelProviders.of(this).get(MbPhoneViewModel::class.java)
        mbPhoneViewModel.loading.observe(viewLifecycleOwner, Observer {
            hideKeyboardAndShowLoading()
        })
        mbPhoneViewModel.details.observe(viewLifecycleOwner, Observer {
            goBack()
            if (it != null) {
                navController.navigate(R.id.action_to_OperationResultNavQuickActionFragment, Bundle().apply {
                    arguments?.let { putAll(it) }
                    putParcelable("OPERATION_RESULT", it)
                    putParcelable("ARG_UDL_OPERATION_RESULT", OperationResultNavQuickActionFragment.UdlContextFactory.buildContext(
                            ScreenEvent.PAGE_VIEW_TOPUP_MBPHONE_ELIGIBILITY_OPERATIONRESULT_ERROR, it, mapOf(TrackingKey.AMOUNT to selectedAmount.toString())))
                    putBoolean("nav_quick_action_back_enabled", true)
                })
            }
        })
        mbPhoneViewModel.eligibility.observe(viewLifecycleOwner, Observer {
            goBack()
            if (it != null) {
                val isEligible = it.eligible
                // An eligible payer goes to the PIN screen, otherwise to the sponsor number
                // screen; only these paths receive TOPUP_NIF.
                val resource = if (isEligible) R.id.action_topupLanding_to_topupMBPhonePIN else R.id.action_topupLanding_to_topupMBPhoneSponsorNumber
                navController.navigate(resource, Bundle().apply {
                    arguments?.let { putAll(it) }
                    putInt("PAYMENT_AMOUNT", it.amount)
                    putString("TOPUP_TARGET_MSISDN", it.targetMsisdn)
                    nif?.let { putString("TOPUP_NIF", it) }
                    putBoolean("nav_quick_action_back_enabled", true)
                })
            }
        })

        // Prefills the user's own number when it is a valid mobile number on a prepaid plan; the
        // text watcher then loads its limits.
        val session = Session.getInstance()
        if (ValidationUtils.isValidMobileNumber(session.userAccountNumber)) {
            val pricePlan = session.settings
            if (pricePlan != null && pricePlan.isPrepaid) {
                contactNumberEditText.setText(session.userAccountNumber)
            }
        }
    }

    /**
     * Tapping an amount page scrolls to it in PICKER mode; in other modes the first tap only
     * switches to PICKER.
     */
    private val amountSelectionListener = object : TopupAmountsPagerAdapter.OnAmountSelectedListener {
        override fun onAmountSelected(position: Int) {
            if (viewState == ViewState.PICKER) {
                amountsViewPager.setCurrentItem(position, true)
            } else {
                setViewState(ViewState.PICKER)
            }
        }
    }

    /**
     * Returns the amount to charge, or null when none is valid; in CUSTOM it also shows or hides
     * the amount error.
     */
    private fun getSelectedAmount(): Int? {
        return when (viewState) {
            ViewState.PICKER -> (amountsViewPager.adapter as TopupAmountsPagerAdapter).getAmount(amountsViewPager.currentItem)
            ViewState.CUSTOM -> {
                val amount = customAmountEditText.parseCents()
                val min = topupAmountsViewModel.topupAmountsEvents.value?.minimum ?: 0
                val max = topupAmountsViewModel.topupAmountsEvents.value?.maximum ?: 0
                // The amount must be positive, within the loaded limits and a multiple of 50: with
                // min 500 and max 10000, 1050 passes while 1025 fails; with no limits loaded both
                // bounds are 0, so every amount fails.
                val valid = amount > 0 && amount >= min && amount <= max && amount % 50 == 0
                customAmountLayout.isErrorEnabled = !valid
                if (valid) amount else null
            }
            else -> null
        }
    }

    /**
     * Shows the method error label when nothing is selected and hides it otherwise.
     */
    private fun getSelectedMethod(): VisibilityEntry? {
        val selectedItem = (methodsRecyclerView.adapter as PaymentMethodAdapter).getSelectedItem()
        methodsErrorLabel.visibility = if (selectedItem == null) View.VISIBLE else View.GONE
        return selectedItem
    }

    /**
     * Validates with errors shown and returns the raw field text, or null when invalid.
     */
    private fun getContactNumber(): String? {
        return if (validateContactNumber(false)) contactNumberEditText.text.toString() else null
    }

    /**
     * Sets visibility and focus for the chosen mode, then stores it; requestFocus only matters for
     * CUSTOM.
     */
    private fun setViewState(state: ViewState, requestFocus: Boolean = false) {
        nifTitle.visibility = if (state != ViewState.HIDDEN) View.VISIBLE else View.GONE
        // Leaving the amount modes also collapses the NIF field and clears its error.
        if (state == ViewState.HIDDEN) {
            nifLayout.isErrorEnabled = false
            nifLayout.visibility = View.GONE
            nifTitle.setCompoundDrawables(null, null, ContextCompat.getDrawable(requireContext(), R.drawable.ic_arrow_simple_down_red), null)
            nifEditText.clearFocus()
        }
        // INVISIBLE rather than GONE keeps the amount area's space reserved, so the layout does
        // not jump between modes.
        amountTitle.visibility = if (state != ViewState.HIDDEN) View.VISIBLE else View.INVISIBLE
        amountsViewPager.visibility = if (state != ViewState.HIDDEN) View.VISIBLE else View.INVISIBLE
        // The pager ignores input while a custom amount is being typed.
        amountsViewPager.isEnabled =  state != ViewState.CUSTOM
        customAmountTitle.visibility =  if (state != ViewState.HIDDEN) View.VISIBLE else View.INVISIBLE
        customAmountLayout.visibility = if (state == ViewState.CUSTOM) View.VISIBLE else View.INVISIBLE
        if (state == ViewState.CUSTOM) {
            if (requestFocus) {
                KeyboardUtils.showKeyboard(context, customAmountEditText)
            }
            customAmountLayout.isErrorEnabled = false
        } else if (state == ViewState.PICKER) {
            nifEditText.clearFocus()
            customAmountEditText.clearFocus()
            contactNumberEditText.clearFocus()
            KeyboardUtils.hideKeyboard(view)
        }
        viewState = state
    }

    /**
     * Called on every number edit; resets eligibility, then requests limits or hides the amount
     * controls.
     */
    private fun refreshTopupAmounts() {
        numberEligible = null
        // ignoreError true is passed to the validator while the user is still typing.
        if (validateContactNumber(true)) {
            // Amounts are only requested once a full 9-digit number has been typed
            if ((contactNumberEditText.text?.length ?: 0) >= 9) {
                // Focus is cleared before the request so the keyboard is not left over the loading
                // state.
                contactNumberEditText.clearFocus()
                topupAmountsViewModel.loadTopupLimits(contactNumberEditText.text.toString())
            } else {
                setViewState(ViewState.HIDDEN)
            }
        } else {
            setViewState(ViewState.HIDDEN)
        }
    }

    /**
     * The Google Pay flow runs through the Adyen view model, which emits its start and result
     * events.
     */
    private fun payWithGooglePay(amount: Int, msisdn: String) {
        return adyenViewModel.startGooglePayFlow(requireActivity(), amount, msisdn, nif)
    }

    /**
     * Card payments share the Adyen start and result observers with Google Pay.
     */
    private fun payWithCreditCard(amount: Int, msisdn: String) {
        return adyenViewModel.startPaymentFlow(requireActivity(), amount, msisdn, nif)
    }

    /**
     * Requests a PayPal token; the launch payload observer then opens the Braintree flow.
     */
    private fun payWithPayPal(amount: Int, msisdn: String) {
        return paypalViewModel.requestPaypalTokenWithAmount(amount, msisdn, nif)
    }

    /**
     * MB WAY has no view model step here and navigates straight to its screen with amount, number
     * and optional NIF.
     */
    private fun payWithMbWay(amount: Int, msisdn: String) {
        navController.navigate(R.id.action_topupLanding_to_topupMBWay, Bundle().apply {
            arguments?.let { putAll(it) }
            putInt("PAYMENT_AMOUNT", amount)
            putString("TOPUP_TARGET_MSISDN", msisdn)
            nif?.let { putString("TOPUP_NIF", it) }
            putBoolean("nav_quick_action_back_enabled", true)
        })
    }

    /**
     * The requested reference arrives through referenceResult or a failure through resultData.
     */
    private fun payWithMbReference(amount: Int, msisdn: String) {
        mbReferenceViewModel.requestReference(amount, msisdn, nif)
    }

    /**
     * Eligibility is checked without the NIF; the NIF is attached only when navigating to the next
     * screen.
     */
    private fun payWithMbPhone(amount: Int, msisdn: String) {
        mbPhoneViewModel.checkEligibility(amount, msisdn)
    }

    /**
     * Returns the validator's verdict; while the number is marked not eligible it leaves the
     * layout's error untouched so that message persists.
     */
    private fun validateContactNumber(ignoreError: Boolean): Boolean {
        val validMobileNumber = ValidationUtils.isValidMobileNumber(contactNumberEditText.text.toString(), ignoreError)
        if (numberEligible != false) {
            contactNumberLayout.error = StringUtils.getText("texts.mva10.payments.topup.invalid.number")
            contactNumberLayout.isErrorEnabled = !validMobileNumber
        }
        return validMobileNumber
    }

    /**
     * An empty field is valid and stores null; an invalid NIF shows the error and expands the
     * field so the message is visible.
     */
    private fun validateNif(): Boolean {
        val enteredText = nifEditText.text.toString()
        nif = if (enteredText.isEmpty()) null else enteredText
        val nifValid = nif == null || ValidationUtils.isValidNif(nif!!)
        nifLayout.isErrorEnabled = !nifValid
        if (!nifValid){
            nifLayout.visibility = View.VISIBLE
            nifTitle.setCompoundDrawables(null, null, ContextCompat.getDrawable(requireContext(), R.drawable.ic_arrow_simple_up_red), null)
        }
        return nifValid
    }
}
