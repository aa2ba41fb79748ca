/*
 * Screen where the user types an invoice email address twice, has both fields checked, and then
 * asks for a verification email to be sent to it. It needs the bill settings from the Session, and
 * picks the header title by whether those settings already hold an email. Field listeners and the
 * confirm button share the two validate methods, which show or clear errors on the input layouts.
 * The fragment-scoped EmailVerificationViewModel sends the request: its trigger shows the loader,
 * and its payload leads to a refresh of the shared billing settings, an optional deep-link rewrite
 * of the result buttons, a result overlay and closing the screen.
 */
package com.ixvoza.mCare.ui.fragments

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProviders
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.ixvoza.mCare.R
import com.ixvoza.mCare.Session
import com.ixvoza.mCare.analytics.AnalyticsTracker2
import com.ixvoza.mCare.model.BillSettings
import com.ixvoza.mCare.model.types.MenuType
import com.ixvoza.mCare.ui.base.MCareButton
import com.ixvoza.mCare.ui.base.MCareTextView
import com.ixvoza.mCare.ui.models.BillingSettingsViewModel
import com.ixvoza.mCare.ui.models.EmailVerificationViewModel
import com.ixvoza.mCare.utils.DeepLinkManager
import com.ixvoza.mCare.utils.StringUtils
import com.ixvoza.mCare.utils.ValidationUtils
import com.ixvoza.mCare.utils.debug.AppLogger
import com.ixvoza.mCare.extensions.showOperationResultOverlay

/**
 * This screen allows the user to update only the email for invoice.
 */
class BillingInvoiceEmailUpdateFragment : BaseMenuFragment() {

    // Views.
    private lateinit var contentRootView : ViewGroup
    /**
     * Bound in bindViews, so reading these before populateContent has run throws because they are
     * lateinit.
     */
    private lateinit var emailTiL : TextInputLayout
    private lateinit var emailTiET : TextInputEditText
    private lateinit var emailConfirmationTiL : TextInputLayout
    private lateinit var emailConfirmationTiET : TextInputEditText

    // ViewModels
    private lateinit var mBillingSettingsInvoiceEmailUpdateViewModel: EmailVerificationViewModel
    /**
     * Taken from the activity's ViewModelProvider, so this instance is shared with other fragments
     * of the same activity, and a refresh here reaches them too.
     */
    private lateinit var billingSettingsViewModel : BillingSettingsViewModel

    /**
     * The original invoice settings, used to pick the header title.
     */
    private lateinit var mOriginalBillingSettingsInvoice : BillSettings

    // Base class overrides.

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The settings are read once here; later changes in the Session do not update
        // mOriginalBillingSettingsInvoice.
        val eBillInfo = Session.getInstance().billSettings
        // The eBill info is required
        if (eBillInfo == null) {
            AppLogger.logError(AppLogger.LogCategory.UI,"The eBillInfo is not valid for this fragment! Closing fragment...")
            // The return skips the assignment below, so mOriginalBillingSettingsInvoice stays
            // uninitialized on this path.
            closeFragment()
            return
        }
        this.mOriginalBillingSettingsInvoice = eBillInfo
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Scoped to this fragment, unlike billingSettingsViewModel, so the email request state
        // lives only as long as this screen.
        this.mBillingSettingsInvoiceEmailUpdateViewModel = ViewModelProviders.of(this).get(EmailVerificationViewModel::class.java)

        // Observing with viewLifecycleOwner ties both observers to the view, so they stop when the
        // view is destroyed and are not added twice when it is recreated.
        this.mBillingSettingsInvoiceEmailUpdateViewModel.trigger.observe(this.viewLifecycleOwner, ::onEditStateChanged)
        this.mBillingSettingsInvoiceEmailUpdateViewModel.payload.observe(this.viewLifecycleOwner, ::onOperationResult)
    }

    override fun populateContent(inflater : LayoutInflater, container : ViewGroup, savedInstanceState : Bundle?) {
        // With attachToRoot set to true, inflate returns the container itself, so contentRootView
        // is the container and the lookups in bindViews search everything inside it.
        this.contentRootView = inflater.inflate(R.layout.mva10_fragment_menu_billing_settings_update_invoice_email, container, true) as ViewGroup

        this.billingSettingsViewModel = ViewModelProviders.of(this.requireActivity()).get(BillingSettingsViewModel::class.java)

        this.bindViews()

        this.analyticsTracker.trackScreen(this.analyticsTracker.createScreenContextFromEvent(AnalyticsTracker2.ScreenEvent.PAGE_VIEW_BILLING_INVOICE_SETTINGS_EMAIL_UPDATE), this)
    }

    override fun populateSubheader(inflater : LayoutInflater, container : ViewGroup?) {
        val view = inflater.inflate(R.layout.mva10_view_simple_header, container, true) as ViewGroup

        if (this.mOriginalBillingSettingsInvoice.email == null || this.mOriginalBillingSettingsInvoice.email!!.isEmpty()) {
            val titleMTV     = view.findViewById<MCareTextView>(R.id.simple_header_title)
            titleMTV.setSanitizedText("texts.mva10.billing.settings.invoice.email.update.add.title")
        }
        else {
            val titleMTV = view.findViewById<MCareTextView>(R.id.simple_header_title)
            titleMTV.setSanitizedText("texts.mva10.billing.settings.invoice.email.update.change.title")
        }
    }

    override fun hasBackButton() : Boolean {
        return true
    }

    // Receivers

    /**
     * Executed when the view model trigger fires.
     */
    private fun onEditStateChanged(state : Any?) {
        // The state value is ignored, so any emission shows the loader.
        this.showLoader()
    }

    /**
     * Executed when a response from network is received.
     */
    private fun onOperationResult(result : EmailVerificationViewModel.ResultPayload?) {
        // Loading is hidden before the null check, so a null payload still clears the loader but
        // does nothing else.
        this.hideLoading()

        if (result == null) {
            return
        }

        // The shared billing settings are refreshed on success and on error alike.
        this.billingSettingsViewModel.refresh()

        // Override the result buttons when a back link was passed
        arguments?.let { args ->
            // Check if BACK_TO_LINK is present
            val backToLink = args.getString("BACK_TO_LINK")

            backToLink?.let {
                val buttons = result.operationResult.buttons

                // Replace every button action with a deep link to [backToLink]
                buttons?.forEach {
                    // Every button gets the same deep link built from backToLink, whatever action
                    // it had before; a null button list is skipped.
                    it.action = DeepLinkManager.buildDeepLink(MenuType.VDF_MOBILE_SITE, backToLink)

                    AppLogger.logDebug(AppLogger.LogCategory.UI, "BackToLink overrides operationResult button action to [${it}.action]")
                }
            }
        }

        // The result's success flag only picks which analytics screen event goes with the overlay.
        showOperationResultOverlay(requireActivity(), operationResult = result.operationResult, screenContext = this.analyticsTracker.createScreenContextFromEvent(if (result.success) AnalyticsTracker2.ScreenEvent.PAGE_VIEW_BILLING_INVOICE_SETTINGS_EMAIL_UPDATE_OPERATIONRESULT_SUCCESS else AnalyticsTracker2.ScreenEvent.PAGE_VIEW_BILLING_INVOICE_SETTINGS_EMAIL_UPDATE_OPERATIONRESULT_ERROR))

        AppLogger.logDebug(AppLogger.LogCategory.UI, "Closing this screen because update has been successful")
        // The screen closes after every non-null result, whether it was a success or an error.
        this.closeFragment()
    }

    /**
     * Binds views to control variables.
     */
    private fun bindViews() {
        this.emailTiL                = this.contentRootView.findViewById(R.id.update_email_textinputlayout)
        this.emailTiET               = this.contentRootView.findViewById(R.id.update_email_textinputedittext)
        this.emailConfirmationTiL    = this.contentRootView.findViewById(R.id.update_email_confirmation_textinputlayout)
        this.emailConfirmationTiET   = this.contentRootView.findViewById(R.id.update_email_confirmation_textinputedittext)

        val confirmButton = this.contentRootView.findViewById<MCareButton>(R.id.update_email_confirm_btn)
        val cancelButton = this.contentRootView.findViewById<MCareButton>(R.id.update_email_cancel_btn)

        emailTiL.hint = StringUtils.getText("texts.mva10.billing.settings.invoice.email.update.first.field.title")
        // Leaving the field validates it and entering it clears its error, as set out in
        // onEmailFocusChanged.
        emailTiET.onFocusChangeListener = View.OnFocusChangeListener(this::onEmailFocusChanged)
        emailTiET.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // Any edit removes the error at once; the field is checked again only when it
                // loses focus or on confirm.
                emailTiL.error = null
            }
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })

        emailConfirmationTiL.hint = StringUtils.getText("texts.mva10.billing.settings.invoice.email.update.second.field.title")
        emailConfirmationTiET.onFocusChangeListener = View.OnFocusChangeListener(this::onConfirmationFocusChanged)
        emailConfirmationTiET.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                emailConfirmationTiL.error = null
            }
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })

        // Both handlers are method references that match the single-argument OnClickListener.
        confirmButton.setOnClickListener(this::onConfirmClick)
        cancelButton.setOnClickListener(this::onCancelClick)
    }

    /**
     * Executed when the focus for mail field is changed.
     */
    private fun onEmailFocusChanged(view : View, hasFocus : Boolean) {
        // When focus is obtained, we clear the errors, otherwise we validate
        if(hasFocus) {
            emailTiL.error = null
        }
        else {
            this.validateEmail()
        }
    }

    /**
     * Executed when the focus for mail confirmation field is changed.
     */
    private fun onConfirmationFocusChanged(view : View, hasFocus : Boolean) {
        // When focus is lost, we validate
        if(hasFocus) {
            emailConfirmationTiL.error = null
        }
        else {
            this.validateEmailConfirmation()
        }
    }

    private fun onConfirmClick(view: View) {
        // The && stops early, so if the first email is invalid the confirmation field is not
        // checked and keeps whatever error state it had.
        if (this.validateEmail() && this.validateEmailConfirmation()) {
            // The loader shown here is hidden again by hideLoading in onOperationResult once the
            // payload arrives.
            showLoading()
            showLoader()

            this.analyticsTracker.trackClick(this.analyticsTracker.createClickContextFromAction(AnalyticsTracker2.ScreenEvent.EVENT_CLICK_CONFIRM_AT_BILLING_INVOICE_SETTINGS_EMAIL_UPDATE), this)

            // Only the first field's text is sent; validateEmailConfirmation has already required
            // the second field to be equal to it.
            this.mBillingSettingsInvoiceEmailUpdateViewModel.sendVerificationEmail(this.emailTiET.text.toString())
        }
    }

    private fun onCancelClick(view: View) {
        this.analyticsTracker.trackClick(this.analyticsTracker.createClickContextFromAction(AnalyticsTracker2.ScreenEvent.EVENT_CLICK_CANCEL_AT_BILLING_INVOICE_SETTINGS_EMAIL_UPDATE), this)
        // Cancelling closes the screen without any request and without touching the billing
        // settings.
        this.closeFragment()
    }

    // Validation

    /**
     * Validates the mail address from email field.
     *
     * @return true if it's valid, otherwise false.
     */
    private fun validateEmail() : Boolean {
        // The check is delegated to ValidationUtils; on failure the layout shows the invalid-email
        // text and the method returns false.
        if (!ValidationUtils.isValidEmailAddress(this.emailTiET.text.toString())) {
            this.emailTiL.error = StringUtils.getText("texts.mva10.billing.settings.invoice.update.invalid.email")
            return false
        }

        this.emailTiL.error = null
        return true
    }

    /**
     * Validates both mails addresses from email fields and if they are the same.
     *
     * @return true if it's valid, otherwise false.
     */
    private fun validateEmailConfirmation() : Boolean {
        val emailConfirmationText = this.emailConfirmationTiET.text.toString()
        if (!ValidationUtils.isValidEmailAddress(emailConfirmationText) || emailConfirmationText != this.emailTiET.text.toString()) {
            this.emailConfirmationTiL.error = StringUtils.getText("texts.mva10.billing.settings.invoice.email.update.not.matching")
            return false
        }

        // Clearing the error here also removes a not-matching error left over from an earlier
        // check once the two fields agree.
        this.emailConfirmationTiL.error = null
        return true
    }
}
