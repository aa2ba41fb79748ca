/*
 * Shows the invoice delivery settings held in the Session's bill settings and lets the user go on
 * to change the invoice format or the e-mail address. onCreate copies the session settings into a
 * field. populateContent inflates the layout, subscribes to the activity-scoped view model and
 * renders once. Each later view-model emission re-reads the session and renders again through
 * updateViews. The click handlers first send analytics, then either show a blocking dialog for EDI
 * invoices or open an update fragment.
 */
package com.ixvoza.mCare.ui.fragments

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixvoza.mCare.R
import com.ixvoza.mCare.Session
import com.ixvoza.mCare.analytics.AnalyticsTracker2
import com.ixvoza.mCare.model.types.BillDeliveryType
import com.ixvoza.mCare.model.BillSettings
import com.ixvoza.mCare.ui.base.MCareButton
import com.ixvoza.mCare.ui.base.MCareDialog
import com.ixvoza.mCare.ui.base.MCareTextView
import com.ixvoza.mCare.ui.custom.BillSettingsDescriptionsAdapter
import com.ixvoza.mCare.ui.models.BillingSettingsViewModel
import com.ixvoza.mCare.utils.StringUtils
import com.ixvoza.mCare.utils.debug.AppLogger

class BillingSettingsInvoiceFragment : BaseMenuFragment() {

    /**
     * Holds the settings shown on screen and is replaced on every view-model emission. Because it
     * is lateinit, reading it before onCreate assigns it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mBillingSettingsInvoice: BillSettings

    private lateinit var contentRootView: ViewGroup

    private lateinit var billingSettingsViewModel: BillingSettingsViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val billSettings = Session.getInstance().billSettings

        // With no settings in the session the fragment logs and closes itself. The early return
        // leaves mBillingSettingsInvoice unassigned.
        if (billSettings == null) {
            AppLogger.logError(AppLogger.LogCategory.UI, "Received no BillingSettingsInvoice! Will close")
            closeFragment()
            return
        }

        mBillingSettingsInvoice = billSettings
    }

    override fun populateContent(inflater: LayoutInflater, container: ViewGroup, savedInstanceState: Bundle?) {
        contentRootView = inflater.inflate(R.layout.mva10_fragment_menu_billing_settings_invoice, container, true) as ViewGroup

        // The view model is scoped to the activity, so other fragments of the same activity share
        // it. The observer is bound to viewLifecycleOwner, so it is removed when this view is
        // destroyed.
        billingSettingsViewModel = ViewModelProviders.of(requireActivity())[BillingSettingsViewModel::class.java]
        billingSettingsViewModel.liveData.observe(viewLifecycleOwner,
            Observer { onBillingInvoiceChanged(it) })

        // Renders straight away. The observer only delivers once the view lifecycle is started, so
        // without this call the first frame would show the bare layout.
        updateViews()

        // billType is nullable, and toString on a null value yields the text "null", which is then
        // sent as the invoice type.
        val billingSettingsContext = analyticsTracker.createScreenContextWithData(AnalyticsTracker2.ScreenEvent.PAGE_VIEW_BILLING_INVOICE_SETTINGS,
            mapOf(AnalyticsTracker2.TrackingKey.CONTEXT_INVOICE_TYPE to mBillingSettingsInvoice.billType.toString()))
        analyticsTracker.trackScreen(billingSettingsContext, this)
    }

    /**
     * The emitted value o is ignored. The Session is re-read as the source of truth, so anything
     * that posts to the view model must update the session first.
     */
    private fun onBillingInvoiceChanged(o: Any?) {
        val billSettings = Session.getInstance().billSettings
        if (billSettings == null) {
            AppLogger.logError(AppLogger.LogCategory.UI, "Received no ebillinfo! Will close")
            closeFragment()
            return
        }

        mBillingSettingsInvoice = billSettings
        updateViews()
    }

    override fun populateSubheader(inflater: LayoutInflater, container: ViewGroup?) {
        val subHeaderView = inflater.inflate(R.layout.mva10_view_simple_header, container, true) as ViewGroup
        val headerTitle = subHeaderView.findViewById<MCareTextView>(R.id.simple_header_title)
        headerTitle.setSanitizedText("texts.mva10.billing.settings.invoice.title")
    }

    /**
     * Runs on every emission, so each block sets visibility in both branches to clear what an
     * earlier render left behind. Views are looked up again on each call.
     */
    private fun updateViews() {
        val invoiceSettingsType = contentRootView.findViewById<MCareTextView>(R.id.invoice_settings_type)
        val invoiceSettingsFormat = contentRootView.findViewById<MCareTextView>(R.id.invoice_settings_format)
        val invoiceSettingsEmail = contentRootView.findViewById<MCareTextView>(R.id.invoice_settings_email)
        val changeFormatBtn = contentRootView.findViewById<MCareButton>(R.id.invoice_settings_change_format_btn)
        val changeEmailBtn = contentRootView.findViewById<MCareButton>(R.id.invoice_settings_change_email_btn)
        val descriptionsSeparator = contentRootView.findViewById<View>(R.id.invoice_settings_descriptions_separator)
        val descriptionsList = contentRootView.findViewById<RecyclerView>(R.id.invoice_settings_descriptions)

        val type = mBillingSettingsInvoice.billType
        if (type == null) {
            invoiceSettingsType.visibility = View.GONE
        } else {
            invoiceSettingsType.visibility = View.VISIBLE
            // The translation key is built by appending the string form of billType to a fixed
            // prefix.
            invoiceSettingsType.setSanitizedText("texts.mva10.billing.settings.invoice.type." + mBillingSettingsInvoice.billType)
        }

        val format = mBillingSettingsInvoice.billFormat
        if (format == null) {
            invoiceSettingsFormat.visibility = View.GONE
        } else {
            invoiceSettingsFormat.visibility = View.VISIBLE
            invoiceSettingsFormat.setSanitizedText("texts.mva10.billing.settings.invoice.format." + mBillingSettingsInvoice.billFormat)
        }

        val email = mBillingSettingsInvoice.email
        // A null or empty e-mail hides the address and labels the button "add" instead of
        // "change".
        if (email == null || email.isEmpty()) {
            invoiceSettingsEmail.visibility = View.GONE
            changeEmailBtn.setTranslatedText("texts.mva10.billing.settings.invoice.add.email.button")
        } else {
            invoiceSettingsEmail.visibility = View.VISIBLE
            invoiceSettingsEmail.text = mBillingSettingsInvoice.email
            changeEmailBtn.setTranslatedText("texts.mva10.billing.settings.invoice.change.email.button")
        }

        // PAPER invoices offer e-bill activation and hide the e-mail button
        if (mBillingSettingsInvoice.billType == BillDeliveryType.PAPER) {
            changeFormatBtn.setTranslatedText("texts.mva10.billing.settings.invoice.activate.ebill.button")
            // This block runs after the e-mail block, so hiding the button for PAPER overrides the
            // visibility that the e-mail block set.
            changeEmailBtn.visibility = View.GONE
        } else {
            changeFormatBtn.setTranslatedText("texts.mva10.billing.settings.invoice.change.type.button")
            changeEmailBtn.visibility = View.VISIBLE
        }

        val descriptions = mBillingSettingsInvoice.descriptionTexts
        if (descriptions == null || descriptions.isEmpty()) {
            descriptionsSeparator.visibility = View.GONE
            descriptionsList.visibility = View.GONE
        } else {
            descriptionsSeparator.visibility = View.VISIBLE
            descriptionsList.visibility = View.VISIBLE

            // A new layout manager and adapter are attached on every render, so the list always
            // reflects the current descriptionTexts.
            descriptionsList.layoutManager = LinearLayoutManager(context)
            descriptionsList.adapter = BillSettingsDescriptionsAdapter(mBillingSettingsInvoice.descriptionTexts)
        }

        // The listeners are reassigned on each render. They read mBillingSettingsInvoice at click
        // time, so they act on the latest settings.
        changeFormatBtn.setOnClickListener { onChangeFormatClicked(it) }
        changeEmailBtn.setOnClickListener { onChangeEmailClicked(it) }
    }

    private fun onChangeFormatClicked(view: View) {

        // ANALYTICS for user click on this button
        // context CONTEXT_INVOICE_TYPE contains the Type of the invoice in API - i.e. PDF
        // context CONTEXT_IS_ACTIVATION contains true if link is label "activate e-bill", false if "change type of e-bill"

        val data = mapOf(AnalyticsTracker2.TrackingKey.CONTEXT_INVOICE_TYPE to mBillingSettingsInvoice.billType.toString(),
            AnalyticsTracker2.TrackingKey.CONTEXT_IS_ACTIVATION to (mBillingSettingsInvoice.billType == BillDeliveryType.PAPER).toString())

        // CONTEXT_IS_ACTIVATION is "true" only when the bill type is PAPER, which matches the
        // button showing the activation label.
        val clickContext = analyticsTracker.createClickContextWithData(AnalyticsTracker2.ScreenEvent.EVENT_CLICK_CHANGE_SETTINGS_AT_BILLING_INVOICE_SETTINGS, data)
        analyticsTracker.trackClick(clickContext, this)


        // EDI gets a dialog that blocks the change, while PDF and PAPER open the update screen.
        // Any other value, including a null billType, does nothing beyond the analytics already
        // sent.
        when (mBillingSettingsInvoice.billType) {
            BillDeliveryType.EDI -> {
                // The dialog has no title and only a negative button, and it is cancelable, so it
                // can be closed with that button or with back.
                MCareDialog.MCareDialogBuilder(context)
                        .setCancelable(true)
                        .setTitle(null)
                        .setMessage(StringUtils.getText("texts.mva10.billing.settings.invoice.edi.alert.description"))
                        .setNegativeButton(StringUtils.getText("texts.mva10.billing.settings.invoice.edi.alert.button")) { dialog: DialogInterface, which: Int -> onEdiAlertDismissed(dialog, which) }
                        .create().show()
            }
            BillDeliveryType.PDF, BillDeliveryType.PAPER -> {
                val bundle = Bundle()
                // BACK_TO_LINK is forwarded only when this fragment's own arguments carry it.
                // Otherwise the update fragment receives an empty bundle.
                val backLink = arguments?.getString("BACK_TO_LINK")
                if (backLink != null) {
                    bundle.putString("BACK_TO_LINK", backLink)
                }
                val fragment = BillingSettingsInvoiceUpdateFragment()
                fragment.arguments = bundle
                showFragment(fragment)
            }
            else -> {}
        }
    }

    /**
     * The which argument is unused. The button handler closes the dialog itself after logging.
     */
    private fun onEdiAlertDismissed(dialog: DialogInterface, which: Int) {
        AppLogger.logInfo(AppLogger.LogCategory.LINKS, "User has dismissed the EDI Format Change Blocked Dialog")
        dialog.dismiss()
    }

    private fun onChangeEmailClicked(view: View) {
        val clickContext = analyticsTracker.createClickContextFromAction(AnalyticsTracker2.ScreenEvent.EVENT_CLICK_CHANGE_EMAIL_AT_BILLING_INVOICE_SETTINGS)
        analyticsTracker.trackClick(clickContext, this)


        // Unlike the format path, this opens the e-mail update fragment with no arguments, so
        // BACK_TO_LINK is not passed on.
        val fragment = BillingInvoiceEmailUpdateFragment()
        showFragment(fragment)
    }

    /**
     * Always shows a back button for this screen.
     */
    override fun hasBackButton(): Boolean {
        return true
    }
}
