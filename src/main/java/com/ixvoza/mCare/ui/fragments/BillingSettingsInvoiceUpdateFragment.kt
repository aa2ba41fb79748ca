/*
 * Edits the account's electronic invoice settings: bill format, splitting of national calls, call
 * order and the delivery email, then submits them as a PDF invoice request. onCreate takes the
 * current settings from the session, populateContent inflates the form and bindViews fills it from
 * those settings and wires every control, and onViewCreated subscribes to the request view model.
 * Pressing confirm reads the switch states, sends them through ServiceRequestViewModel, and the
 * payload it emits refreshes the shared BillingSettingsViewModel, shows a result overlay and
 * closes the screen. Each pair of switches behaves like a two-option choice kept in step by the
 * update methods.
 */
package com.ixvoza.mCare.ui.fragments

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.ixvoza.mCare.R
import com.ixvoza.mCare.Session
import com.ixvoza.mCare.analytics.AnalyticsTracker2
import com.ixvoza.mCare.analytics.AnalyticsTracker2.TrackingKey.CONTEXT_INVOICE_FORMAT
import com.ixvoza.mCare.analytics.AnalyticsTracker2.TrackingKey.CONTEXT_INVOICE_ORDER
import com.ixvoza.mCare.analytics.AnalyticsTracker2.TrackingKey.CONTEXT_INVOICE_SPLIT_NATIONAL_CALLS
import com.ixvoza.mCare.analytics.AnalyticsTracker2.TrackingKey.CONTEXT_INVOICE_TYPE
import com.ixvoza.mCare.analytics.AnalyticsTracker2.TrackingKey.CONTEXT_IS_ACTIVATION
import com.ixvoza.mCare.extensions.showOperationResultOverlay
import com.ixvoza.mCare.links.Link
import com.ixvoza.mCare.model.BillSettings
import com.ixvoza.mCare.model.types.BillDeliveryType
import com.ixvoza.mCare.model.types.BillFormat
import com.ixvoza.mCare.model.types.CallOrderType
import com.ixvoza.mCare.model.types.MenuType
import com.ixvoza.mCare.ui.base.MCareButton
import com.ixvoza.mCare.ui.base.MCareCheckBox
import com.ixvoza.mCare.ui.base.MCareSwitch
import com.ixvoza.mCare.ui.base.MCareTextView
import com.ixvoza.mCare.ui.models.BillingSettingsViewModel
import com.ixvoza.mCare.ui.models.ServiceRequestViewModel
import com.ixvoza.mCare.utils.DeepLinkManager
import com.ixvoza.mCare.utils.StringUtils
import com.ixvoza.mCare.utils.ValidationUtils
import com.ixvoza.mCare.utils.debug.AppLogger

class BillingSettingsInvoiceUpdateFragment : BaseMenuFragment() {

    /**
     * Session config key whose value is the terms and conditions page opened from the link in the
     * terms label.
     */
    private val termsAndConditionsUrlKey: String = "EBILL_TC_URL"

    // viewModel for operationResult screen request
    private lateinit var billingSettingsInvoiceUpdateViewModel: ServiceRequestViewModel

    /**
     * Snapshot of the session's bill settings taken in onCreate; it seeds the form and decides
     * activation wording, but the submitted values come from the switches, not from this object.
     */
    private lateinit var originalBillingSettingsInvoice: BillSettings
    /**
     * Activity-scoped, so refreshing it after a result lets other screens of the same activity see
     * the new settings.
     */
    private lateinit var billingSettingsViewModel: BillingSettingsViewModel

    /**
     * Inflated in populateContent and read by bindViews, so bindViews must run after the inflate.
     */
    private lateinit var contentRootView: ViewGroup

    private lateinit var formatSwitchDetailed: MCareSwitch
    private lateinit var formatSwitchResumed: MCareSwitch
    private lateinit var formatLabelDetailed: MCareTextView
    private lateinit var formatLabelResumed: MCareTextView
    private lateinit var splitNationalSwitch: MCareSwitch
    private lateinit var splitNationalLabel: MCareTextView
    private lateinit var orderSwitchDate: MCareSwitch
    private lateinit var orderSwitchDestination: MCareSwitch
    private lateinit var orderLabelDate: MCareTextView
    private lateinit var orderLabelDestination: MCareTextView

    private lateinit var emailInputLayout: TextInputLayout
    private lateinit var emailInputEditText: TextInputEditText

    /**
     * Looks up every control, applies the saved settings, then attaches listeners.
     */
    private fun bindViews() {

        val root = contentRootView


        emailInputLayout = root.findViewById(R.id.ebill_settings_update_email_textinputlayout)
        emailInputEditText = root.findViewById(R.id.ebill_settings_update_email_textinputedittext)

        val prefilledLabel = root.findViewById<MCareTextView>(R.id.ebill_settings_update_email_prefilled_title)
        val prefilledValue = root.findViewById<MCareTextView>(R.id.ebill_settings_update_email_prefilled_value)

        formatSwitchDetailed = root.findViewById(R.id.ebill_settings_update_format_detailed_switch)
        formatLabelDetailed = root.findViewById(R.id.ebill_settings_update_format_detailed_label)

        formatSwitchResumed = root.findViewById(R.id.ebill_settings_update_format_resumed_switch)
        formatLabelResumed = root.findViewById(R.id.ebill_settings_update_format_resumed_label)

        splitNationalSwitch = root.findViewById(R.id.ebill_settings_update_split_national_switch)
        splitNationalLabel = root.findViewById(R.id.ebill_settings_update_split_national_label)

        orderSwitchDate = root.findViewById(R.id.ebill_settings_update_order_date_switch)
        orderLabelDate = root.findViewById(R.id.ebill_settings_update_order_date_label)

        orderSwitchDestination = root.findViewById(R.id.ebill_settings_update_order_destination_switch)
        orderLabelDestination = root.findViewById(R.id.ebill_settings_update_order_destination_label)

        val termsCheckbox = root.findViewById<MCareCheckBox>(R.id.ebill_settings_update_terms_checkbox)
        val termsLabel = root.findViewById<MCareTextView>(R.id.ebill_settings_update_terms_label)

        val confirmButton = root.findViewById<MCareButton>(R.id.ebill_settings_update_confirm_btn)
        val cancelButton = root.findViewById<MCareButton>(R.id.ebill_settings_update_cancel_btn)


        // Initial states are applied before the listeners are attached, so filling the form does
        // not run the change handlers or their chained updates.
        updateFormatSwitches(originalBillingSettingsInvoice.billFormat)
        formatSwitchDetailed.setOnCheckedChangeListener { buttonView, isChecked -> onFormatDetailedChanged(buttonView, isChecked) }
        formatSwitchResumed.setOnCheckedChangeListener { buttonView, isChecked -> onFormatResumedChanged(buttonView, isChecked) }

        updateSplitNationalSwitch(originalBillingSettingsInvoice.isSplitNational)
        splitNationalSwitch.setOnCheckedChangeListener { buttonView, isChecked -> onSplitNationalChanged(buttonView, isChecked) }

        updateOrderSwitches(originalBillingSettingsInvoice.callOrder)
        orderSwitchDate.setOnCheckedChangeListener { buttonView, isChecked -> onOrderDateChanged(buttonView, isChecked) }
        orderSwitchDestination.setOnCheckedChangeListener { buttonView, isChecked -> onDestinationSwitchChanged(buttonView, isChecked) }

        emailInputLayout.hint = StringUtils.getText("texts.mva10.billing.settings.invoice.update.email.title")

        emailInputEditText.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus -> onEmailFocusChanged(v, hasFocus) }
        emailInputEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                emailInputLayout.error = null
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }
        })

        // With no saved email the user must type one; with a saved email it is shown read-only and
        // the input is hidden, which also decides whether onConfirmClick validates.
        if (originalBillingSettingsInvoice.email.isNullOrEmpty()) {

            prefilledLabel.visibility = View.GONE
            prefilledValue.visibility = View.GONE
            emailInputLayout.visibility = View.VISIBLE
            emailInputEditText.visibility = View.VISIBLE
        } else {

            prefilledLabel.visibility = View.VISIBLE
            prefilledValue.visibility = View.VISIBLE
            emailInputLayout.visibility = View.GONE
            emailInputEditText.visibility = View.GONE
            prefilledValue.text = originalBillingSettingsInvoice.email

        }


        // May be null or empty; onTermsLinkClick then does nothing when the link is tapped.
        val termsUrl = Session.getInstance().getConfigValue(termsAndConditionsUrlKey)
        termsLabel.setHtmlTextWithLinks(StringUtils.getText("texts.mva10.billing.settings.invoice.update.terms.and.conditions")) { view: View?, url: String ->
            onTermsLinkClick(termsUrl, view, url)
        }

        // Confirm starts disabled unless the checkbox is already checked, and every checkbox click
        // re-syncs the two.
        confirmButton.isEnabled = termsCheckbox.isChecked
        termsCheckbox.setOnClickListener { v -> onTermsCheckboxClick(confirmButton, termsCheckbox, v) }

        // A PAPER bill type means this is an activation of electronic billing, so the button gets
        // activation wording; the same test drives the header title and the activation analytics
        // flag.
        if (originalBillingSettingsInvoice.billType == BillDeliveryType.PAPER)
            confirmButton.setTranslatedText("texts.mva10.billing.settings.invoice.update.activate.button")
        else
            confirmButton.setTranslatedText("texts.mva10.billing.settings.invoice.update.confirm.button")

        confirmButton.setOnClickListener { v -> onConfirmClick(v) }

        cancelButton.setOnClickListener { v -> onCancelClick(v) }

    }

    /**
     * Checking either format switch selects its format and unchecking it selects the other, so
     * exactly one format stays on. Example: unchecking Detailed calls
     * updateFormatSwitches(RESUMED), which turns Resumed on; that fires
     * onFormatResumedChanged(true), which asks for RESUMED again, changes nothing and so fires no
     * further callbacks.
     */
    private fun onFormatDetailedChanged(buttonView: CompoundButton, isChecked: Boolean) {

        updateFormatSwitches((if (isChecked) BillFormat.DETAILED else BillFormat.RESUMED))
    }

    private fun onFormatResumedChanged(buttonView: CompoundButton, isChecked: Boolean) {

        updateFormatSwitches((if (isChecked) BillFormat.RESUMED else BillFormat.DETAILED))
    }

    /**
     * Passes the new state through so the label weight follows the switch.
     */
    private fun onSplitNationalChanged(buttonView: CompoundButton, isChecked: Boolean) {

        updateSplitNationalSwitch(isChecked)
    }

    /**
     * Same two-option logic as the format pair, for DATE versus DESTINATION call ordering.
     */
    private fun onOrderDateChanged(buttonView: CompoundButton, isChecked: Boolean) {

        updateOrderSwitches((if (isChecked) CallOrderType.DATE else CallOrderType.DESTINATION))
    }

    private fun onDestinationSwitchChanged(buttonView: CompoundButton, isChecked: Boolean) {

        updateOrderSwitches((if (isChecked) CallOrderType.DESTINATION else CallOrderType.DATE))
    }


    /**
     * Sets both switches and the label fonts from one value; the chosen option's label is bold.
     * Any value other than RESUMED, including null, selects DETAILED.
     */
    private fun updateFormatSwitches(billFormat: BillFormat?) {

        if (billFormat == BillFormat.RESUMED) {

            formatSwitchDetailed.setChecked(false)
            formatSwitchResumed.setChecked(true)
            formatLabelDetailed.useRegularFont()
            formatLabelResumed.useBoldFont()
        } else {

            formatSwitchDetailed.setChecked(true)
            formatSwitchResumed.setChecked(false)
            formatLabelDetailed.useBoldFont()
            formatLabelResumed.useRegularFont()
        }
    }


    /**
     * Only an explicit true turns splitting on; null and false both leave it off with a
     * regular-weight label.
     */
    private fun updateSplitNationalSwitch(split: Boolean?) {

        if (split == true) {

            splitNationalSwitch.setChecked(true)
            splitNationalLabel.useBoldFont()
        } else {

            splitNationalSwitch.isChecked = false
            splitNationalLabel.useRegularFont()
        }
    }


    /**
     * Any value other than DESTINATION, including null, selects DATE ordering.
     */
    private fun updateOrderSwitches(callOrderType: CallOrderType?) {

        if (callOrderType == CallOrderType.DESTINATION) {

            orderSwitchDate.isChecked = false
            orderSwitchDestination.isChecked = true

            orderLabelDestination.useBoldFont()
            orderLabelDate.useRegularFont()
        } else {

            orderSwitchDate.isChecked = true
            orderSwitchDestination.isChecked = false
            orderLabelDestination.useRegularFont()
            orderLabelDate.useBoldFont()
        }
    }


    /**
     * Navigates to the URL read from session config, not to the url argument passed by the tapped
     * link; an empty or null config value makes the tap do nothing.
     */
    private fun onTermsLinkClick(termsAndConditionsUrl: String?, view: View?, url: String) {

        if (!TextUtils.isEmpty(termsAndConditionsUrl)) {

            Link.fromPageTypeAndUrl(MenuType.URL, termsAndConditionsUrl!!).navigateFragment(this)
        }
    }

    /**
     * Confirm is enabled only while the terms checkbox is checked.
     */
    private fun onTermsCheckboxClick(confirmButton: MCareButton, termsCheckbox: MCareCheckBox, view: View) {

        confirmButton.isEnabled = termsCheckbox.isChecked
    }

    /**
     * Focus gain clears a shown error; focus loss validates, so an invalid address is flagged as
     * soon as the user leaves the field.
     */
    private fun onEmailFocusChanged(view: View, hasFocus: Boolean) {

        if (hasFocus)
            emailInputLayout.error = null
        else
            validateEmail()

    }

    /**
     * Sends the cancel event with whether this was an activation, then closes without submitting
     * anything.
     */
    private fun onCancelClick(view: View) {
        // Analytics
        analyticsTracker.trackClick(analyticsTracker.createClickContextWithData(AnalyticsTracker2.ScreenEvent.EVENT_CLICK_CANCEL_AT_BILLING_INVOICE_SETTINGS_UPDATE,
                mapOf(CONTEXT_IS_ACTIVATION to (originalBillingSettingsInvoice.billType == BillDeliveryType.PAPER).toString())), analyticsSource = this)

        closeFragment()
    }


    /**
     * Submits the form; the request itself is made through billingSettingsInvoiceUpdateViewModel,
     * which must already be set in onViewCreated.
     */
    private fun onConfirmClick(view: View) {

        // Validation only applies when the user typed the address; an invalid one shows the field
        // error and stops before any loader or request.
        if (originalBillingSettingsInvoice.email.isNullOrEmpty()) {

            // on prefilled email skip validation
            if (!validateEmail())
                return
        }

        showLoading()

        showLoader()

        // The request always asks for PDF delivery, whatever the saved bill type was.
        val billType = BillDeliveryType.PDF

        // The switch pairs are kept mutually exclusive, so reading one switch of each pair is
        // enough to know the choice.
        val billFormat = if (formatSwitchDetailed.isChecked) BillFormat.DETAILED else BillFormat.RESUMED

        val callOrder = if (orderSwitchDate.isChecked) CallOrderType.DATE else CallOrderType.DESTINATION

        val isSplitNational = splitNationalSwitch.isChecked

        // Uses the saved address when there is one, otherwise the typed text already checked
        // above.
        val email = if (!originalBillingSettingsInvoice.email.isNullOrEmpty())
            originalBillingSettingsInvoice.email
        else
            emailInputEditText.text.toString()


        // Analytics
        analyticsTracker.trackClick(analyticsTracker.createClickContextWithData(AnalyticsTracker2.ScreenEvent.EVENT_CLICK_CONFIRM_AT_BILLING_INVOICE_SETTINGS_UPDATE,
                mutableMapOf(
                        CONTEXT_INVOICE_TYPE to billType.toString(),
                        CONTEXT_INVOICE_FORMAT to billFormat.toString(),
                        CONTEXT_INVOICE_SPLIT_NATIONAL_CALLS to isSplitNational.toString(),
                        CONTEXT_IS_ACTIVATION to (originalBillingSettingsInvoice.billType == BillDeliveryType.PAPER).toString(),
                        CONTEXT_INVOICE_ORDER to callOrder.toString()
                )
        ), analyticsSource = this)

        // The result arrives asynchronously through the payloads LiveData observed in
        // onViewCreated.
        billingSettingsInvoiceUpdateViewModel.requestDocument(billType, billFormat, callOrder, isSplitNational, email)
    }


    /**
     * Returns the validity of the typed text and sets or clears the field error to match, so the
     * error never outlives a valid address.
     */
    private fun validateEmail(): Boolean {

        if (!ValidationUtils.isValidEmailAddress(emailInputEditText.text.toString())) {

            emailInputLayout.error = StringUtils.getText("texts.mva10.billing.settings.invoice.update.invalid.email")
            return false
        } else {
            emailInputLayout.error = null
            return true
        }
    }

    /**
     * Reads originalBillingSettingsInvoice through bindViews and the analytics call, so it depends
     * on onCreate having stored the settings.
     */
    override fun populateContent(inflater: LayoutInflater, container: ViewGroup, savedInstanceState: Bundle?) {

        // Attached directly to the container; the cast lets bindViews search this tree for every
        // control.
        contentRootView = inflater.inflate(R.layout.mva10_fragment_menu_billing_settings_update_invoice, container, true) as ViewGroup

        billingSettingsViewModel = ViewModelProviders.of(requireActivity()).get(BillingSettingsViewModel::class.java)

        bindViews()

        analyticsTracker.trackScreen(screenContext = analyticsTracker.createScreenContextWithData(AnalyticsTracker2.ScreenEvent.PAGE_VIEW_BILLING_INVOICE_SETTINGS_UPDATE,
                mapOf(CONTEXT_IS_ACTIVATION to (originalBillingSettingsInvoice.billType == BillDeliveryType.PAPER).toString())), analyticsSource = this)
    }

    /**
     * Title wording follows the same PAPER-means-activation rule as the confirm button.
     */
    override fun populateSubheader(inflater: LayoutInflater, container: ViewGroup?) {

        val root = inflater.inflate(R.layout.mva10_view_simple_header, container, true) as ViewGroup

        if (originalBillingSettingsInvoice.billType == BillDeliveryType.PAPER)
            root.findViewById<MCareTextView>(R.id.simple_header_title).setSanitizedText("texts.mva10.billing.settings.invoice.update.activate.title")
        else
            root.findViewById<MCareTextView>(R.id.simple_header_title).setSanitizedText("texts.mva10.billing.settings.invoice.update.title")
    }

    /**
     * The settings field is only assigned when the session holds bill settings; otherwise an error
     * is logged and the fragment is asked to close.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val eBill: BillSettings? = Session.getInstance().billSettings

        if (eBill == null) {

            AppLogger.logError(AppLogger.LogCategory.UI, "The eBillInfo is not valid for this fragment! Closing fragment...")
            closeFragment()
            return
        }
        originalBillingSettingsInvoice = eBill
    }

    /**
     * The request view model is scoped to this fragment and observed with the view lifecycle, so
     * callbacks stop once the view is destroyed.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        billingSettingsInvoiceUpdateViewModel = ViewModelProviders.of(this).get(ServiceRequestViewModel::class.java)
        billingSettingsInvoiceUpdateViewModel.updateSignalData.observe(viewLifecycleOwner, Observer<Any?> { onUpdateStarted(it) })
        billingSettingsInvoiceUpdateViewModel.payloads.observe(viewLifecycleOwner, Observer<ServiceRequestViewModel.ResultPayload> { onOperationResult(it) })
    }

    /**
     * Called when the view model signals that the update has begun, keeping the loader visible
     * while the request runs.
     */
    private fun onUpdateStarted(o: Any?) {

        showLoader()
    }

    /**
     * Hides the loading state first, so a null payload still leaves the screen usable before
     * returning.
     */
    private fun onOperationResult(result: ServiceRequestViewModel.ResultPayload?) {

        hideLoading()

        if (result === null)
            return
        // Reloads the shared settings so screens that read them pick up the change.
        billingSettingsViewModel.refresh()

        // a back link passed in the arguments replaces the actions of the result buttons
        val optionalDeepLinkFromBaseActivityIntent = arguments?.getString("BACK_TO_LINK")

        // When the screen was opened with a BACK_TO_LINK argument, every result button is pointed
        // at that link as a mobile site deep link instead of its own action; with no argument the
        // buttons keep their actions.
        optionalDeepLinkFromBaseActivityIntent?.let { backToLink ->

            result.operationResult.buttons?.forEach { actionButton ->

                actionButton.action = DeepLinkManager.buildDeepLink(MenuType.VDF_MOBILE_SITE, backToLink)
                AppLogger.logDebug(AppLogger.LogCategory.UI, "BackToLink overrides operationResult button action to [${actionButton}.action]")
            }
        }

        // The overlay's analytics event is chosen by result.success, and its context uses the
        // type, format, split and order echoed back in the payload rather than the current switch
        // states.
        showOperationResultOverlay(activity = requireActivity(), operationResult = result.operationResult,
                screenContext = analyticsTracker.createScreenContextWithData(if (result.success) AnalyticsTracker2.ScreenEvent.PAGE_VIEW_BILLING_INVOICE_SETTINGS_UPDATE_OPERATIONRESULT_SUCCESS else AnalyticsTracker2.ScreenEvent.PAGE_VIEW_BILLING_INVOICE_SETTINGS_UPDATE_OPERATIONRESULT_ERROR,
                        mapOf(
                                CONTEXT_INVOICE_TYPE to result.type.toString(),
                                CONTEXT_IS_ACTIVATION to (originalBillingSettingsInvoice.billType == BillDeliveryType.PAPER).toString(),
                                CONTEXT_INVOICE_FORMAT to result.format.toString(),
                                CONTEXT_INVOICE_SPLIT_NATIONAL_CALLS to result.splitNational.toString(),
                                CONTEXT_INVOICE_ORDER to result.order.toString()
                        )
                ))

        AppLogger.logDebug(AppLogger.LogCategory.UI, "Closing this screen because update has been successful")

        // Runs after the overlay is shown, for both success and error payloads.
        closeFragment()
    }

    /**
     * Always shows a back button in the header.
     */
    override fun hasBackButton(): Boolean {

        return true
    }
}
