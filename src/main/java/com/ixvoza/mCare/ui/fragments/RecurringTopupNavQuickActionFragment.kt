/*
 * Lets the user enter or pick a phone number and choose a recurring top-up amount, then moves on
 * to the confirmation screen with those values. Each edit of the number is validated; once it is
 * valid and at least 9 characters long, TopupAmountsViewModel loads the amounts, and its result,
 * observed from onViewCreated, reaches handleAmountsResult. That method either marks the target
 * ineligible and hides the amount area, or fills the pager and shows the pager or the
 * custom-amount field. pickerState records which of those is active and is written only by
 * setAmountPickerState. onCreateView must run before onViewCreated, because it sets argOperation
 * and the view fields that onViewCreated uses.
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
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.google.android.material.textfield.TextInputEditText
import com.lorvolix.mva10.foundation.ui.mva10layout.MVA10TextInputLayout
import com.ixvoza.mCare.R
import com.ixvoza.mCare.analytics.AnalyticsTracker2.TrackingKey.AMOUNT
import com.ixvoza.mCare.analytics.AnalyticsTracker2.TrackingKey.CONTEXT_OPERATION
import com.ixvoza.mCare.analytics.AnalyticsTracker2.TrackingKey.IS_CUSTOM_AMOUNT
import com.ixvoza.mCare.analytics.AnalyticsTracker2.ScreenEvent
import com.ixvoza.mCare.extensions.addDecimalInputFilter
import com.ixvoza.mCare.extensions.parseCents
import com.ixvoza.mCare.extensions.setAmountFromCents
import com.ixvoza.mCare.model.GenericText
import com.ixvoza.mCare.model.types.RecurringTopupOperationType
import com.ixvoza.mCare.ui.base.MCareButton
import com.ixvoza.mCare.ui.base.MCareTextView
import com.ixvoza.mCare.ui.custom.AutoScaleTextDrawable
import com.ixvoza.mCare.ui.custom.TopupAmountsViewPager
import com.ixvoza.mCare.ui.custom.TopupAmountsPagerAdapter
import com.ixvoza.mCare.ui.helpers.ExternalActivityRequestAdapter
import com.ixvoza.mCare.ui.helpers.ExternalActivityRequestFragmentAdapter
import com.ixvoza.mCare.ui.models.TopupAmountsViewModel
import com.ixvoza.mCare.ui.models.TopupAmountsViewModel.TopupAmountsPayload
import com.ixvoza.mCare.utils.KeyboardUtils
import com.ixvoza.mCare.utils.StringUtils
import com.ixvoza.mCare.utils.ValidationUtils

class RecurringTopupNavQuickActionFragment : NavQuickActionFragment() {

    private lateinit var mAmountTitleTextView: MCareTextView

    private lateinit var mAmountsViewPager: TopupAmountsViewPager
    private lateinit var mCustomAmountInputLayout: MVA10TextInputLayout
    private lateinit var mContactNumberInputEditText: TextInputEditText
    private lateinit var mContactNumberInputLayout: MVA10TextInputLayout
    private lateinit var mContactNumberPickerBtn: View

    private lateinit var mCustomAmountTitleTextView: MCareTextView
    private lateinit var mCustomAmountInputEditText: TextInputEditText

    /**
     * Starts HIDDEN, so the amount section stays hidden until an eligibility result arrives.
     */
    private var pickerState: AmountPickerState = AmountPickerState.HIDDEN
    /**
     * Written by onContinueClick with whatever resolveSelectedAmount returned, including null when
     * no amount is valid.
     */
    private var selectedAmount: Int? = 0
    /**
     * Three states: null means eligibility is unknown (reset on every number edit), false means
     * the target was rejected, and true means amounts were loaded; while false,
     * isContactNumberValid leaves the ineligibility error in place.
     */
    private var eligible: Boolean? = null
    /**
     * Taken from the arguments and used only to prefill the number in UPDATE mode; onContinueClick
     * uses a local variable with the same name instead.
     */
    private var targetMsisdn: String? = null
    private lateinit var argOperation: RecurringTopupOperationType

    private lateinit var topupAmountsViewModel: TopupAmountsViewModel

    /**
     * Created on first use, wrapping this fragment for the contact picker and for activity
     * results.
     */
    private val helper: ExternalActivityRequestAdapter by lazy { ExternalActivityRequestFragmentAdapter(this) }

    /**
     * Kept as a single instance so it can be removed before being added again, and detached in
     * UPDATE mode before the number is set in code.
     */
    private val textWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable) { onContactNumberChanged() }
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
    }

    /**
     * An ineligible or null payload hides the amounts and shows an ineligibility error on the
     * number field. Otherwise the pager opens on its middle card: with 5 amounts, 5 / 2 = 2, the
     * third card, and with no adapter it opens on 0. The custom-amount error text is filled with
     * the bounds but is only shown later by validation.
     */
    private fun handleAmountsResult(value: TopupAmountsPayload?) {
        goBack()

        if (value == null || !value.eligible) {
            // not eligible
            this.eligible = false
            setAmountPickerState(AmountPickerState.HIDDEN)

            mContactNumberInputLayout.error = StringUtils.getText("texts.mva10.payments.recurring.topup.number.not.eligible")
            mContactNumberInputLayout.isErrorEnabled = true
            getUdlService().trackScreen(getUdlService().createScreenContextWithData(
                    ScreenEvent.PAGE_VIEW_INELIGIBLE_TARGET_FOR_RECURRING_TOPUP,
                    mapOf(CONTEXT_OPERATION to argOperation.toString())))

        } else {
            // eligible
            this.eligible = true
            mAmountsViewPager.adapter = TopupAmountsPagerAdapter(requireContext(),
                    value.amounts!!,
                    amountSelectedListener)
            mAmountsViewPager.currentItem = mAmountsViewPager.adapter?.count?.div(2) ?:0

            mCustomAmountInputLayout.error = StringUtils.getText("texts.mva10.payments.recurring.topup.invalid.amount")
                    .replace("{{minValue}}", value.formattedMinimum ?: "")
                    .replace("{{maxValue}}", value.formattedMaximum ?: "")

            // A custom field that already has text, such as a prefilled default amount, opens in
            // CUSTOM mode instead of the pager.
            setAmountPickerState(if (mCustomAmountInputEditText.text?.isNotEmpty() == true) {
                AmountPickerState.CUSTOM
            } else {
                AmountPickerState.PICKER
            })
        }
    }

    private fun onContactPickerClick(v: View) {
        helper.pickNationalNumber(this.phoneNumberListener)
    }

    /**
     * Returns null while HIDDEN. A custom amount in cents must be above 0, between the bounds of
     * the last payload and a multiple of 50. With bounds 500 to 10000, 1250 passes, but 1275 fails
     * because 1275 % 50 = 25, so the error is shown and null is returned. Without a payload the
     * maximum falls back to 0, so every custom amount is rejected.
     */
    private fun resolveSelectedAmount(): Int? {
        return when(pickerState) {
            AmountPickerState.HIDDEN -> null
            AmountPickerState.PICKER -> (mAmountsViewPager.adapter as TopupAmountsPagerAdapter).getAmount(mAmountsViewPager.currentItem)
            AmountPickerState.CUSTOM -> {
                val amount = mCustomAmountInputEditText.parseCents()
                val valid = (amount > 0
                        && amount >= (topupAmountsViewModel.topupAmountsEvents.value?.minimum ?: 0)
                        && amount <= (topupAmountsViewModel.topupAmountsEvents.value?.maximum ?: 0)
                        && (amount % 50) == 0)
                mCustomAmountInputLayout.isErrorEnabled = !valid
                if (valid) {
                    amount
                } else {
                    null
                }
            }
        }
    }

    /**
     * Passes doShowError = false to the validator; the layout error can still be enabled by
     * isContactNumberValid.
     */
    private fun validatedMsisdn(): String? {
        return if (isContactNumberValid(doShowError = false)) {
            mContactNumberInputEditText.text.toString()
        } else {
            null
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the layout size steady between states. Swiping the pager is
     * disabled in CUSTOM mode. pickerState is assigned last so that the check below can still see
     * the previous state and hide the keyboard only when going from CUSTOM to PICKER.
     */
    private fun setAmountPickerState(newState: AmountPickerState, doFocus: Boolean = false) {
        mAmountTitleTextView.visibility = if (newState == AmountPickerState.HIDDEN) View.INVISIBLE else View.VISIBLE
        mAmountsViewPager.visibility = if (newState == AmountPickerState.HIDDEN) View.INVISIBLE else View.VISIBLE
        mAmountsViewPager.isEnabled = newState != AmountPickerState.CUSTOM

        mCustomAmountTitleTextView.visibility = if (newState == AmountPickerState.HIDDEN) View.INVISIBLE else View.VISIBLE
        mCustomAmountInputLayout.visibility = if (newState == AmountPickerState.CUSTOM) View.VISIBLE else View.INVISIBLE

        if (newState == AmountPickerState.CUSTOM) {
            if (doFocus) {
                KeyboardUtils.showKeyboard(context, mCustomAmountInputEditText)
            }

            // clear errors
            mCustomAmountInputLayout.isErrorEnabled = false
        }
        if (newState == AmountPickerState.PICKER && pickerState == AmountPickerState.CUSTOM) {
            mContactNumberInputEditText.clearFocus()
            KeyboardUtils.hideKeyboard(view)
        }

        pickerState = newState
    }

    /**
     * Skips the invalid-number message while eligible is false, so a validity check does not
     * overwrite the ineligibility error.
     */
    private fun isContactNumberValid(doShowError: Boolean): Boolean {
        val isValid = ValidationUtils.isValidMobileNumber(mContactNumberInputEditText.text.toString(), doShowError)
        if (eligible != false) {
            mContactNumberInputLayout.error = StringUtils.getText("texts.mva10.payments.recurring.topup.invalid.number")
            mContactNumberInputLayout.isErrorEnabled = !isValid
        }
        return isValid
    }

    private val amountSelectedListener = TopupAmountsPagerAdapter.OnAmountSelectedListener { position ->
        onAmountSelected(position)
    }
    /**
     * Only resultCode 0 fills the field. setText fires textWatcher, so a picked contact starts
     * validation and the amounts load; the cursor is then moved to the end of the text.
     */
    private val phoneNumberListener = object: ExternalActivityRequestAdapter.PhoneNumberListener {
        override fun onPhoneNumberPicked(resultCode: Int, contactNumber: String) {
            if (resultCode == 0) {
                mContactNumberInputEditText.setText(contactNumber)
                mContactNumberInputEditText.setSelection(contactNumber.length)
            }
        }
    }

    /**
     * Clears eligibility first so number errors show again. A valid number shorter than 9
     * characters still hides the picker. Focus is cleared before the load, and the result comes
     * back through topupAmountsEvents.
     */
    private fun onContactNumberChanged() {
        eligible = null

        if (isContactNumberValid(true) && (mContactNumberInputEditText.text?.length ?: 0) >= 9) {
            mContactNumberInputEditText.clearFocus()
            topupAmountsViewModel.loadTopupAmounts(mContactNumberInputEditText.text.toString())
        } else {
            // clear amount picker stuff
            setAmountPickerState(AmountPickerState.HIDDEN)
        }
    }

    /**
     * Tapping a card while in another mode only switches back to the pager; in PICKER mode it
     * scrolls to the tapped card with animation.
     */
    private fun onAmountSelected(position: Int) {
        if (pickerState != AmountPickerState.PICKER) {
            setAmountPickerState(AmountPickerState.PICKER)
        } else {
            mAmountsViewPager.setCurrentItem(position, true)
        }
    }

    /**
     * Tapping the pager area only has an effect in CUSTOM mode, where it switches back to the
     * pager.
     */
    private fun onAmountsContainerClick(v: View) {
        if (pickerState == AmountPickerState.CUSTOM) {
            setAmountPickerState(AmountPickerState.PICKER)
        }
    }

    /**
     * Toggles between custom entry and the pager, passing doFocus so the keyboard opens when
     * entering CUSTOM mode.
     */
    private fun onCustomAmountTitleClick(v: View) {
        setAmountPickerState(if (pickerState != AmountPickerState.CUSTOM) {
            AmountPickerState.CUSTOM
        } else {
            AmountPickerState.PICKER
        }, true)
    }

    /**
     * Both validators run before the check, so errors can appear on both fields at once. If either
     * value is missing, nothing happens.
     */
    private fun onContinueClick(v: View) {
        val targetMsisdn = validatedMsisdn()
        val selectedAmount = resolveSelectedAmount()
        this.selectedAmount = selectedAmount

        if (selectedAmount != null && targetMsisdn != null && targetMsisdn.isNotEmpty()) {
            // navigate forward
            getUdlService().trackClick(getUdlService().createClickContextWithData(
                    ScreenEvent.EVENT_CLICK_CONTINUE_AT_RECURRING_TOPUP,
                    mapOf(AMOUNT to selectedAmount.toString(),
                            IS_CUSTOM_AMOUNT to (pickerState == AmountPickerState.CUSTOM).toString(),
                            CONTEXT_OPERATION to argOperation.toString())))
            // The incoming arguments are copied first, so the amount, the MSISDN and the back flag
            // replace any values with the same keys.
            navController.navigate(R.id.action_recurringTopupLanding_to_recurringTopupConfirmation, Bundle().apply {
                arguments?.let { putAll(it) }
                putInt("PAYMENT_AMOUNT", selectedAmount)
                putString("TOPUP_TARGET_MSISDN", targetMsisdn)
                putBoolean("nav_quick_action_back_enabled", true)
            })
        }
    }

    /**
     * Called for every requestEvents emission, typically as an amounts load starts.
     */
    private fun onRequestEvent() {
        hideKeyboardAndShowLoading()
    }

    /**
     * Passes every activity result to helper, which started the contact picker through
     * pickNationalNumber.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        helper.handleActivityResult(requestCode, resultCode, data, requireActivity())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.mva10_nav_quick_action_recurring_topup_fragment, container, false).apply {

                // arguments
                val defaultAmount = arguments?.getInt("PAYMENT_AMOUNT") ?: 0
                // getInt gives 0 for a missing key, so defaultAmount is 0 when no amount was
                // passed.
                targetMsisdn = arguments?.getString("TOPUP_TARGET_MSISDN")
                val disclaimerModel = arguments?.getParcelable<GenericText?>("RECURRING_TOPUP_DATE_TEXT")

                // figure out operation type
                argOperation = RecurringTopupOperationType.fromString(arguments?.getString("RECURRING_TOPUP_OPERATION"))

                // top section
                mAmountTitleTextView = findViewById(R.id.recurring_topup_amount_title)
                mAmountsViewPager = findViewById(R.id.recurring_topup_amounts_viewpager)

                // custom amount
                mCustomAmountInputLayout = findViewById(R.id.recurring_topup_custom_amount_inputlayout)
                mContactNumberInputEditText = findViewById(R.id.recurring_topup_number_edittext)
                mContactNumberInputLayout = findViewById(R.id.recurring_topup_number_inputlayout)
                mCustomAmountTitleTextView = findViewById(R.id.recurring_topup_custom_amount_title)
                mCustomAmountInputEditText = findViewById(R.id.recurring_topup_custom_amount_edittext)
                mContactNumberPickerBtn = findViewById(R.id.recurring_topup_contacts_btn)
                findViewById<MCareTextView>(R.id.recurring_topup_bottom_disclaimer).setModelText(disclaimerModel)

                // Shows the currency symbol as a leading drawable inside the custom-amount field.
                mCustomAmountInputEditText.setCompoundDrawables(AutoScaleTextDrawable(mCustomAmountInputEditText,
                        "\u20ac", false, true), null, null, null)
                // Focusing the field hides any earlier amount error until the next validation.
                mCustomAmountInputEditText.setOnFocusChangeListener { _, hasFocus ->
                    if (hasFocus) {
                        mCustomAmountInputLayout.isErrorEnabled = false
                    }
                }
                mCustomAmountInputEditText.addDecimalInputFilter()
                findViewById<LinearLayout>(R.id.recurring_topup_amounts_viewpager_container).setOnClickListener(::onAmountsContainerClick)
                mCustomAmountTitleTextView.setOnClickListener(::onCustomAmountTitleClick)

                // Prefills the amount in cents; once eligibility is confirmed, handleAmountsResult
                // finds the text and opens CUSTOM mode.
                if (defaultAmount > 0) {
                    mCustomAmountInputEditText.setAmountFromCents(defaultAmount)
                }

                // Hidden until eligibility is known; pickerState is already HIDDEN, so no keyboard
                // logic runs here.
                setAmountPickerState(AmountPickerState.HIDDEN)

                // contact number
                mContactNumberInputLayout.error = StringUtils.getText("texts.mva10.payments.recurring.topup.invalid.number")
                mContactNumberInputEditText.apply {
                    // Removing first means the shared watcher is attached only once.
                    removeTextChangedListener(textWatcher)
                    addTextChangedListener(textWatcher)
                }

                // wire buttons
                findViewById<MCareButton>(R.id.recurring_topup_continue_btn).setOnClickListener(::onContinueClick)

                getUdlService().trackScreen(getUdlService().createScreenContextWithData(
                        ScreenEvent.PAGE_VIEW_RECURRING_TOPUP,
                        mapOf(CONTEXT_OPERATION to argOperation.toString())), this@RecurringTopupNavQuickActionFragment)
            }

    /**
     * The view model is scoped to the fragment, while the observers follow the view lifecycle.
     * CREATE enables the contact picker. UPDATE locks the field, sets the number with the watcher
     * detached, and then calls onContactNumberChanged once directly so the amounts load for the
     * existing target.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // init view model
        topupAmountsViewModel = ViewModelProviders.of(this).get(TopupAmountsViewModel::class.java)
        topupAmountsViewModel.requestEvents.observe(viewLifecycleOwner, Observer {
            onRequestEvent()
        })
        topupAmountsViewModel.topupAmountsEvents.observe(viewLifecycleOwner, Observer {
            handleAmountsResult(it)
        })

        when (argOperation) {
            RecurringTopupOperationType.CREATE -> {
                // create => user can pick from his contacts
                mContactNumberPickerBtn.visibility = View.VISIBLE
                mContactNumberPickerBtn.setOnClickListener(this::onContactPickerClick)
                mContactNumberInputEditText.isEnabled = true
            }
            RecurringTopupOperationType.UPDATE -> {
                mContactNumberPickerBtn.visibility = View.GONE
                mContactNumberInputEditText.isEnabled = false
                mContactNumberInputEditText.removeTextChangedListener(textWatcher)
                mContactNumberInputEditText.setText(targetMsisdn)
                onContactNumberChanged()
            }
            else -> {}
        }
    }

    /**
     * HIDDEN hides all amount controls, PICKER uses the pager cards, and CUSTOM uses the typed
     * amount.
     */
    enum class AmountPickerState {
        HIDDEN,
        PICKER,
        CUSTOM,
    }
}
