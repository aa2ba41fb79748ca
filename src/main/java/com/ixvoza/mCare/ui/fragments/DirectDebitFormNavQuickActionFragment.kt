/*
 * Drives a form for creating or editing a direct debit: it collects an IBAN, an optional BIC, a
 * maximum amount and an optional expiry date, checks them locally and then moves to a confirmation
 * destination with every value in a Bundle. onCreateView wires the views and, in edit mode, fills
 * them from the session's billing info. onViewCreated connects the BankDetailsViewModel, whose
 * live data drives loading, result overlays and the remote-check success path. onContinueClick is
 * the hub: it validates, then either asks the view model to check a national IBAN remotely, with
 * the reply arriving in onIbanValidated, or navigates straight away. ibanType, selectedExpiryDate
 * and directDebit are the shared state read when the confirmation arguments are built.
 */
package com.ixvoza.mCare.ui.fragments

import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders
import com.google.android.material.datepicker.CalendarConstraints
import com.google.android.material.datepicker.DateValidatorPointForward
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.ixvoza.mCare.R
import com.ixvoza.mCare.Session
import com.ixvoza.mCare.analytics.AnalyticsTracker2.ScreenEvent
import com.ixvoza.mCare.analytics.AnalyticsTracker2.TrackingKey
import com.ixvoza.mCare.extensions.addDecimalInputFilter
import com.ixvoza.mCare.extensions.parseCents
import com.ixvoza.mCare.extensions.setAmountFromCents
import com.ixvoza.mCare.extensions.showOperationResultOverlay
import com.ixvoza.mCare.model.DirectDebit
import com.ixvoza.mCare.model.ScreenContent
import com.ixvoza.mCare.model.types.IbanType
import com.ixvoza.mCare.model.types.MenuType
import com.ixvoza.mCare.ui.base.ActivityBase
import com.ixvoza.mCare.ui.base.MCareButton
import com.ixvoza.mCare.ui.base.MCareTextView
import com.ixvoza.mCare.ui.custom.AutoScaleTextDrawable
import com.ixvoza.mCare.ui.models.BankDetailsViewModel
import com.ixvoza.mCare.utils.DateUtils2
import com.ixvoza.mCare.utils.DeepLinkManager
import com.ixvoza.mCare.utils.IbanValidator
import com.ixvoza.mCare.utils.KeyboardUtils
import com.ixvoza.mCare.utils.StringUtils
import com.ixvoza.mCare.utils.debug.AppLogger

class DirectDebitFormNavQuickActionFragment : NavQuickActionFragment() {

    private lateinit var viewModel: BankDetailsViewModel

    private lateinit var ibanInputLayout: TextInputLayout
    private lateinit var amountInputLayout: TextInputLayout
    private lateinit var bicInputLayout: TextInputLayout
    private lateinit var ibanNationalBtn: MCareTextView
    private lateinit var ibanInternationalBtn: MCareTextView
    private lateinit var ibanEditText: TextInputEditText
    private lateinit var bicEditText: TextInputEditText
    private lateinit var amountInputEditText: TextInputEditText
    private lateinit var expirationEditText: TextInputEditText
    private lateinit var expirationInputLayout: TextInputLayout

    /**
     * Expiry chosen in the date picker, in epoch milliseconds; null means no expiry and is sent on
     * as -1.
     */
    private var selectedExpiryDate: Long? = null
    /**
     * Current IBAN kind; it decides which validator runs, whether the BIC field shows and whether
     * a remote check is made. setIbanType compares against it before overwriting, so it must still
     * hold the previous kind when that method runs.
     */
    private var ibanType: IbanType = IbanType.NATIONAL
    /**
     * Read from the IS_NEW_DIRECT_DEBIT argument; a missing argument or a missing bundle counts as
     * create mode.
     */
    private var isNewDirectDebit: Boolean = true
    /**
     * Only set in edit mode from the session; used to detect an unchanged IBAN and to supply iban,
     * bank and bic when no new validation happens.
     */
    private var directDebit: DirectDebit? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.mva10_nav_quick_action_direct_debit_form_fragment, container, false)

        isNewDirectDebit = arguments?.getBoolean("IS_NEW_DIRECT_DEBIT") ?: true

        ibanNationalBtn = view.findViewById(R.id.direct_debit_iban_national)
        ibanInternationalBtn = view.findViewById(R.id.direct_debit_iban_international)
        val ibanTypeTitle = view.findViewById<MCareTextView>(R.id.direct_debit_iban_type_title)
        val ibanTypeContainer = view.findViewById<ViewGroup>(R.id.direct_debit_iban_type_container)
        val continueButton = view.findViewById<MCareButton>(R.id.direct_debit_continue_btn)

        bicInputLayout = view.findViewById(R.id.direct_debit_bic_layout)
        bicEditText = view.findViewById(R.id.direct_debit_bic_edittext)
        expirationInputLayout = view.findViewById(R.id.direct_debit_expiration_layout)
        expirationEditText = view.findViewById(R.id.direct_debit_expiration_edittext)

        ibanInputLayout = view.findViewById(R.id.direct_debit_iban_layout)
        ibanInputLayout.hint = StringUtils.getText("texts.mva10.billing.settings.directdebit.input.iban")
        ibanEditText = view.findViewById(R.id.direct_debit_iban_edittext)

        continueButton.setTranslatedText(if (isNewDirectDebit) "texts.mva10.billing.settings.directdebit.create.button.continue" else "texts.mva10.billing.settings.directdebit.edit.button.continue")

        bicInputLayout.hint = StringUtils.getText("texts.mva10.billing.settings.directdebit.input.bicswift")
        amountInputLayout = view.findViewById(R.id.direct_debit_amount_layout)
        amountInputEditText = view.findViewById(R.id.direct_debit_amount_edittext)
        amountInputLayout.hint = StringUtils.getText("texts.mva10.billing.settings.directdebit.input.maxamount")
        // Puts a euro-sign drawable at the start of the amount field and the saving icon at the
        // end.
        amountInputEditText.setCompoundDrawables(AutoScaleTextDrawable(amountInputEditText, "€", false, true), null, ContextCompat.getDrawable(requireContext(), R.drawable.ic_saving), null)

        // The clear icon stays hidden here; only onDatePickerPositiveClick and onExpiryClearClick
        // toggle it later.
        expirationInputLayout.isEndIconVisible = false
        expirationInputLayout.hint = StringUtils.getText("texts.mva10.billing.settings.directdebit.input.expiredate")
        expirationInputLayout.setEndIconOnClickListener { onExpiryClearClick(this, it) }
        // The expiry field opens a date picker on click instead of taking typed text.
        expirationEditText.setOnClickListener { onExpiryFieldClick(this, it) }

        if (isNewDirectDebit) {
            // initial state for [Create] operations
            setIbanType(IbanType.NATIONAL)
            ibanNationalBtn.setOnClickListener { onNationalClick(this, it) }
            ibanInternationalBtn.setOnClickListener { onInternationalClick(this, it) }
        } else {
            // initial state for [Edit] operations
            AppLogger.logDebug(AppLogger.LogCategory.MCARE, "Setting initial fields for EDIT operation")

            // In edit mode the IBAN kind cannot change, so the chooser is hidden and its buttons
            // get no listeners.
            ibanTypeTitle.visibility = View.GONE
            ibanTypeContainer.visibility = View.GONE

            // If the session has no billing info, directDebit stays null and every field stays
            // empty, so the continue step treats the IBAN as changed and validates it.
            Session.getInstance().billingInfo?.let { directDebit ->
                this.directDebit = directDebit
                ibanType = directDebit.type
                if (directDebit.type == IbanType.NATIONAL) {
                    bicInputLayout.visibility = View.GONE
                } else {
                    bicInputLayout.visibility = View.VISIBLE
                    bicEditText.setText(directDebit.bic)
                }
                ibanEditText.setText(directDebit.iban)
                // Negative maximum values are dropped, so a stored -1, for example, leaves the
                // amount field empty rather than showing a negative amount.
                directDebit.maxValue?.let { if (it.toInt() < 0) null else it.toInt() }?.let { amountInputEditText.setAmountFromCents(it) }
                // Expiry values of zero or below mean no date; a positive value is kept as
                // selectedExpiryDate, so the picker opens on it and it reaches the confirmation
                // step.
                directDebit.expiryDate?.let { if (it.toLong() <= 0) null else it.toLong() }?.let {
                    selectedExpiryDate = it
                    expirationEditText.setText(DateUtils2.formatShortDate(DateUtils2.createDateFromMillis(it)))
                }
            }
        }

        amountInputEditText.addDecimalInputFilter()

        // enforce upper case
        ibanEditText.filters = arrayOf(InputFilter.AllCaps())

        // Any edit of the IBAN clears the IBAN and BIC errors left by a previous continue attempt,
        // so the messages disappear as soon as the user starts correcting.
        ibanEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                ibanInputLayout.error = null
                ibanInputLayout.isErrorEnabled = false

                bicInputLayout.error = null
                bicInputLayout.isErrorEnabled = false
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })

        // Create and edit send different page-view events; only edit adds the IBAN kind as
        // context.
        getUdlService().trackScreen(
            getUdlService().createScreenContextWithData(
                if (isNewDirectDebit) ScreenEvent.PAGE_VIEW_DIRECT_DEBIT_CREATE else ScreenEvent.PAGE_VIEW_DIRECT_DEBIT_EDIT,
                if (isNewDirectDebit) hashMapOf() else hashMapOf(TrackingKey.CONTEXT_DIRECT_DEBIT_IBAN_TYPE to ibanType.toString())
            ),
            this
        )

        continueButton.setOnClickListener { onContinueClick(this, it) }

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Obtained here, after onCreateView; continue clicks that call the view model can only
        // arrive once the view exists. Observing with viewLifecycleOwner ties the observers to the
        // view's lifetime rather than the fragment's.
        viewModel = ViewModelProviders.of(this).get(BankDetailsViewModel::class.java)
        // signalView marks the start of a request, detailsView carries a result screen tracked as
        // a validation error, and bankDetailsView carries the details of a checked national IBAN.
        viewModel.signalView.observe(viewLifecycleOwner, ::onRefreshRequested)
        viewModel.detailsView.observe(viewLifecycleOwner, ::onOperationResult)
        viewModel.bankDetailsView.observe(viewLifecycleOwner, ::onIbanValidated)
    }

    private fun onRefreshRequested(args: Any?) {
        hideKeyboardAndShowLoading()
    }

    /**
     * Success path of the remote check started in onContinueClick: after goBack, a non-null
     * payload with the bank details is forwarded to the confirmation step; a null payload only
     * runs goBack.
     */
    private fun onIbanValidated(payload: BankDetailsViewModel.IbanDetailsPayload?) {
        goBack()
        payload?.let {
            navigateToConfirmation(it)
            AppLogger.logDebug(AppLogger.LogCategory.MCARE, "Direct Debit IBAN National Validate Success. Will go to confirmation fragment")
        }
    }

    /**
     * Shows the view model's result screen as an overlay; a null content only runs goBack.
     */
    private fun onOperationResult(screenContent: ScreenContent?) {
        goBack()
        screenContent?.let { content ->
            val activity = requireActivity()
            // a back link passed in the arguments replaces the action of every result button
            arguments?.getString("BACK_TO_LINK")?.let { backToLink ->
                content.buttons?.let { buttons ->
                    for (button in buttons) {
                        // Every button gets the same deep link built from the back link, so three
                        // buttons, for example, all lead to that one link.
                        button.action = DeepLinkManager.buildDeepLink(MenuType.VDF_MOBILE_SITE, backToLink)
                        AppLogger.logDebug(AppLogger.LogCategory.UI, "BackToLink overrides operationResult button action to [${button}.action]")
                    }
                }
            }
            showOperationResultOverlay(activity, null, content, getUdlService().createScreenContextFromEvent(ScreenEvent.PAGE_VIEW_DIRECT_DEBIT_IBAN_VALIDATION_OPERATIONRESULT_ERROR))
        }
    }

    /**
     * Click handlers receive the fragment explicitly and route through setIbanType.
     */
    private fun onNationalClick(fragment: DirectDebitFormNavQuickActionFragment, view: View) {
        fragment.setIbanType(IbanType.NATIONAL)
    }

    private fun onInternationalClick(fragment: DirectDebitFormNavQuickActionFragment, view: View) {
        fragment.setIbanType(IbanType.INTERNATIONAL)
    }

    /**
     * Switches between national and international input. Changing the kind wipes both IBAN and BIC
     * text and their error flags; picking the already active kind keeps the text.
     */
    private fun setIbanType(type: IbanType) {
        if (type != ibanType) {
            bicInputLayout.isErrorEnabled = false
            bicEditText.text = null

            ibanInputLayout.isErrorEnabled = false
            ibanEditText.text = null
        }
        // Every kind other than NATIONAL is shown as international, with the BIC field visible.
        when (type) {
            IbanType.NATIONAL -> {
                ibanNationalBtn.isSelected = true
                ibanInternationalBtn.isSelected = false
                bicInputLayout.visibility = View.GONE
            }
            else -> {
                ibanNationalBtn.isSelected = false
                ibanInternationalBtn.isSelected = true
                bicInputLayout.visibility = View.VISIBLE
            }
        }
        // Assigned last so the comparison above sees the old kind.
        ibanType = type
    }

    /**
     * Focus is cleared and the keyboard hidden before the picker opens, so no keyboard stays over
     * the dialog.
     */
    private fun onExpiryFieldClick(fragment: DirectDebitFormNavQuickActionFragment, it: View) {
        fragment.expirationEditText.clearFocus()
        KeyboardUtils.hideKeyboard(fragment.expirationEditText)

        val builder = MaterialDatePicker.Builder.datePicker()
        builder.setTheme(R.style.MCareMaterialCalendarTheme)
        // Passing the current selection, possibly null, makes the picker open on the previously
        // chosen day or with nothing selected.
        builder.setSelection(fragment.selectedExpiryDate)
        // Both the start bound and the forward validator use the current time, so days before
        // today cannot be chosen.
        builder.setCalendarConstraints(CalendarConstraints.Builder().setStart(System.currentTimeMillis()).setValidator(DateValidatorPointForward.now()).build())
        builder.setTitleText(StringUtils.getText("texts.mva10.billing.history.title"))

        val picker = builder.build()
        picker.addOnNegativeButtonClickListener { v ->
            onDatePickerNegativeClick(v)
        }
        picker.addOnPositiveButtonClickListener { value ->
            onDatePickerPositiveClick(picker, fragment, value)
        }
        // The picker is shown on the activity's fragment manager, tagged with its own toString.
        picker.show(fragment.requireActivity().supportFragmentManager, picker.toString())
    }

    /**
     * Resets both the stored millis and the text and hides the clear icon again; the confirmation
     * step then receives -1 for the date.
     */
    private fun onExpiryClearClick(fragment: DirectDebitFormNavQuickActionFragment, it: View) {
        fragment.selectedExpiryDate = null
        fragment.expirationEditText.text = null
        fragment.expirationInputLayout.isEndIconVisible = false
    }

    private fun onDatePickerNegativeClick(view: View) {
        AppLogger.logDebug(AppLogger.LogCategory.MCARE, "Direct Debit DatePicker Dialog Negative Button was clicked")
    }

    /**
     * Reads picker.selection rather than the value argument; a null selection clears the field the
     * same way onExpiryClearClick does.
     */
    private fun onDatePickerPositiveClick(picker: MaterialDatePicker<Long>, fragment: DirectDebitFormNavQuickActionFragment, value: Long?) {
        AppLogger.logDebug(AppLogger.LogCategory.MCARE, "Direct Debit DatePicker Dialog Positive Button was clicked${picker.headerText} - ${picker.selection}")

        val selection = picker.selection
        fragment.selectedExpiryDate = selection

        if (selection != null) {
            // Stored value and displayed text come from the same millis, so they stay in step.
            fragment.expirationEditText.setText(DateUtils2.formatShortDate(DateUtils2.createDateFromMillis(selection)))
            fragment.expirationInputLayout.isEndIconVisible = true
        } else {
            fragment.expirationEditText.text = null
            fragment.expirationInputLayout.isEndIconVisible = false
        }
    }

    /**
     * Runs tracking, hides the keyboard, resets errors, validates locally, then takes one of three
     * outcomes. A new or changed national IBAN is checked remotely through requestBankDetails; an
     * international IBAN goes straight to confirmation with the typed IBAN and BIC; an edit with
     * an unchanged national IBAN goes to confirmation with the stored iban, bank and bic.
     */
    private fun onContinueClick(fragment: DirectDebitFormNavQuickActionFragment, it: View) {
        fragment.getUdlService().trackClick(
            fragment.getUdlService().createClickContextWithData(
                if (fragment.isNewDirectDebit) ScreenEvent.EVENT_CLICK_DIRECT_DEBIT_CREATE_CONTINUE else ScreenEvent.EVENT_CLICK_DIRECT_DEBIT_EDIT_CONTINUE,
                if (fragment.isNewDirectDebit) hashMapOf() else hashMapOf(TrackingKey.CONTEXT_DIRECT_DEBIT_IBAN_TYPE to fragment.ibanType.toString())
            ),
            fragment
        )

        // dismiss kb
        (fragment.activity as? ActivityBase)?.hideKeyboard()

        val isNational = fragment.ibanType == IbanType.NATIONAL

        // reset errors state for previous validation attempts
        fragment.ibanInputLayout.error = null
        fragment.amountInputLayout.error = null
        fragment.bicInputLayout.error = null
        fragment.ibanInputLayout.isErrorEnabled = false
        fragment.amountInputLayout.isErrorEnabled = false
        fragment.bicInputLayout.isErrorEnabled = false

        // Whitespace is stripped for the comparison and the request only; the validators read the
        // raw field text. For example "PT50 0002" becomes "PT500002" here.
        val currentDdIban = fragment.ibanEditText.text.toString()
            .replace("""\s""".toRegex(), "")

        val isInvalid: Boolean
        var isValidToValidateIban = false

        // When directDebit is null the comparison is false, so validation runs in that case.
        if (!fragment.isNewDirectDebit && currentDdIban == fragment.directDebit?.iban) {
            // [EDIT] Flow with an unchanged iban: no validation needed
            isInvalid = false
        } else {
            // Each validator returns true when a field is invalid, so isInvalid is true when the
            // validator matching the current kind finds an error.
            isInvalid = (fragment.ibanType == IbanType.INTERNATIONAL && fragment.validateInternationalFields()) ||
                (fragment.ibanType == IbanType.NATIONAL && fragment.validateNationalFields())
            // A remote check is requested only for national IBANs that went through local
            // validation.
            isValidToValidateIban = isNational
        }

        if (isInvalid) {
            AppLogger.logDebug(AppLogger.LogCategory.MCARE, "Direct Debit fields are not valid to proceed!")
            // The validator has already set its messages on the layouts, so returning is enough.
            return
        }

        AppLogger.logDebug(AppLogger.LogCategory.MCARE, "Direct Debit Fields valid, will proceed!")

        // Results of requestBankDetails come back through the observers registered in
        // onViewCreated, not from this call.
        if (isValidToValidateIban) {
            // validate user input by API call to verify it is an existing IBAN / Bank e.t.c ...
            fragment.viewModel.requestBankDetails(currentDdIban)
        } else if (fragment.ibanType == IbanType.INTERNATIONAL) {
            // Reached for a new international IBAN and for an edit of an international one whose
            // IBAN is unchanged; in both cases no bank name is passed.
            val newUserInputBicValue = fragment.bicEditText.text.toString()
            fragment.navigateToConfirmation(BankDetailsViewModel.IbanDetailsPayload(currentDdIban, bic = newUserInputBicValue))
        } else {
            // no API validation for user input: use the stored direct debit details
            fragment.navigateToConfirmation(BankDetailsViewModel.IbanDetailsPayload(fragment.directDebit?.iban, fragment.directDebit?.bank, fragment.directDebit?.bic))
        }
    }

    /**
     * Starts from a copy of the fragment's own arguments, so keys such as IS_NEW_DIRECT_DEBIT and
     * BACK_TO_LINK pass through; the keys put afterwards override any entries of the same name.
     */
    private fun navigateToConfirmation(payload: BankDetailsViewModel.IbanDetailsPayload) {
        val navController = navController

        val args = Bundle().apply {
            arguments?.let { args ->
                putAll(args)
            }
            putString("ARG_DIRECT_DEBIT_IBAN_TYPE", ibanType.toString())
            // A missing expiry is sent as -1L.
            putLong("ARG_DIRECT_DEBIT_DATE", selectedExpiryDate ?: -1L)
            // getAmount gives -1 for an empty field.
            putInt("ARG_DIRECT_DEBIT_AMOUNT", getAmount())
            putString("ARG_DIRECT_DEBIT_BIC", payload.bic)
            putString("ARG_DIRECT_DEBIT_BANK", payload.bank)
            putString("ARG_DIRECT_DEBIT_IBAN", payload.iban)
        }
        navController.navigate(R.id.action_directDebitForm_to_directDebitConfirmation, args)
    }

    /**
     * Returns true when the IBAN is invalid and sets the matching message. Checks run in order:
     * empty text, a prefix other than "PT50" compared case-insensitively, then
     * isValidPortugueseIban; only the first failing check is reported.
     */
    private fun validateNationalFields(): Boolean {
        ibanInputLayout.error = null
        ibanInputLayout.isErrorEnabled = false
        if (ibanEditText.text.toString().isEmpty()) {
            ibanInputLayout.error = StringUtils.getText("texts.mva10.billing.settings.directdebit.input.iban.invalid.empty")
            ibanInputLayout.isErrorEnabled = true
        } else if (!ibanEditText.text.toString().startsWith("PT50", ignoreCase = true)) {
            ibanInputLayout.error = StringUtils.getText("texts.mva10.billing.settings.directdebit.input.iban.invalid.shouldbenational")
            ibanInputLayout.isErrorEnabled = true
        } else if (!IbanValidator.isValidPortugueseIban(ibanEditText.text.toString())) {
            ibanInputLayout.error = StringUtils.getText("texts.mva10.billing.settings.directdebit.input.iban.invalid")
            ibanInputLayout.isErrorEnabled = true
        } else {
            // Only reached when all three checks pass.
            return false
        }
        return true
    }

    /**
     * Returns true when invalid. An empty IBAN or one starting with "PT50" marks the IBAN field;
     * otherwise an empty BIC marks the BIC field. For example "DE12..." with an empty BIC returns
     * true with only the BIC error set.
     */
    private fun validateInternationalFields(): Boolean {
        ibanInputLayout.error = null
        ibanInputLayout.isErrorEnabled = false
        if (ibanEditText.text.toString().isEmpty()) {
            ibanInputLayout.error = StringUtils.getText("texts.mva10.billing.settings.directdebit.input.iban.invalid.empty")
            ibanInputLayout.isErrorEnabled = true
        } else if (ibanEditText.text.toString().startsWith("PT50", ignoreCase = true)) {
            ibanInputLayout.error = StringUtils.getText("texts.mva10.billing.settings.directdebit.input.iban.invalid.shouldbeinternational")
            ibanInputLayout.isErrorEnabled = true
        } else {
            if (ibanEditText.text.toString().length > 34) {
                if (ibanEditText.text.toString().length < 2) {
                    if (Character.isLetter(ibanEditText.text!![0]) && Character.isLetter(ibanEditText.text!![1])) {
                        ibanInputLayout.error = StringUtils.getText("texts.mva10.billing.settings.directdebit.input.iban.invalid")
                        ibanInputLayout.isErrorEnabled = true
                        return true
                    }
                }
            }
            // A non-empty BIC is the only way this method returns false; its content is not
            // checked further.
            if (bicEditText.text!!.isNotEmpty()) {
                return false
            }
            bicInputLayout.error = StringUtils.getText("texts.mva10.billing.settings.directdebit.input.bicswift.invalid")
            bicInputLayout.isErrorEnabled = true
        }
        return true
    }

    /**
     * An empty field yields -1, the value passed on as the amount when none was entered; otherwise
     * the value comes from parseCents.
     */
    private fun getAmount(): Int {
        return if (amountInputEditText.text.isNullOrEmpty()) -1 else amountInputEditText.parseCents()
    }
}
