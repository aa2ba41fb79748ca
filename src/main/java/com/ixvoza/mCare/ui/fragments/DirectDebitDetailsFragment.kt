/*
 * Shows the direct debit stored in the session's billing info and offers buttons to edit or
 * deactivate it. populateContent fills the detail rows and wires the buttons. onViewCreated
 * obtains the IbanCheckViewModel and observes its reset and results streams. Edit opens the direct
 * debit form as a nav quick action. Deactivate asks for confirmation and then calls checkIban; a
 * reset shows the loader, and a result hides it and shows an operation result overlay. When the
 * ARG_OS_STATUS argument is true, both buttons show a pending dialog instead of their normal
 * action.
 */
package com.ixvoza.mCare.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.lorvolix.mva10.foundation.ui.confirmationquickaction.ConfirmationCallback
import com.lorvolix.mva10.foundation.ui.confirmationquickaction.ConfirmationQuickActionBuilder
import com.ixvoza.mCare.R
import com.ixvoza.mCare.Session
import com.ixvoza.mCare.analytics.AnalyticsTracker2
import com.ixvoza.mCare.analytics.AnalyticsTracker2.ScreenEvent
import com.ixvoza.mCare.analytics.AnalyticsTracker2.TrackingKey
import com.ixvoza.mCare.extensions.showDialogFragment
import com.ixvoza.mCare.extensions.showOperationResultOverlay
import com.ixvoza.mCare.model.DirectDebit
import com.ixvoza.mCare.model.types.IbanType
import com.ixvoza.mCare.model.types.MenuType
import com.ixvoza.mCare.ui.base.MCareButton
import com.ixvoza.mCare.ui.base.MCareTextView
import com.ixvoza.mCare.ui.custom.confirmationdialog.ButtonListener
import com.ixvoza.mCare.ui.custom.confirmationdialog.ConfirmationDialogBuilder
import com.ixvoza.mCare.ui.custom.confirmationdialog.ConfirmationDialogFragment
import com.ixvoza.mCare.ui.helpers.NavQuickActionHelper
import com.ixvoza.mCare.ui.models.IbanCheckViewModel
import com.ixvoza.mCare.utils.DateUtils2
import com.ixvoza.mCare.utils.DeepLinkManager
import com.ixvoza.mCare.utils.StringUtils
import com.ixvoza.mCare.utils.debug.AppLogger
import java.util.Date

class DirectDebitDetailsFragment : BaseMenuFragment() {

    /**
     * Assigned in populateContent. The click listeners set there are the only way the edit and
     * deactivate flows start.
     */
    private lateinit var editBTN: MCareButton
    private lateinit var deactivateBTN: MCareButton
    /**
     * Assigned in onViewCreated. It is read only by the disable confirmation's primary action,
     * which runs after the view exists.
     */
    private lateinit var viewModel: IbanCheckViewModel
    private lateinit var rootView: ViewGroup
    /**
     * Copied from the ARG_OS_STATUS argument. While it is true, both buttons track their click and
     * then show the pending dialog instead of their normal action.
     */
    private var osStatus: Boolean = false

    override fun configureHeaderTitle(headerTitleView: MCareTextView) {
        headerTitleView.setSanitizedText("texts.mva10.billing.settings.directdebit.details.title")
    }

    override fun populateSubheader(inflater: LayoutInflater, group: ViewGroup?) {
    }

    override fun populateContent(inflater: LayoutInflater, container: ViewGroup, savedInstanceState: Bundle?) {
        // Because attachToRoot is true, inflate returns the container, not the inflated layout.
        // The lookups below therefore search the container, which now holds the layout.
        rootView = inflater.inflate(R.layout.mva10_fragment_direct_debit_details, container, true) as ViewGroup
        val ibanType = rootView.findViewById<MCareTextView>(R.id.direct_debit_details_ibantype_value)
        val iban = rootView.findViewById<MCareTextView>(R.id.direct_debit_details_iban_value)
        val bic = rootView.findViewById<MCareTextView>(R.id.direct_debit_details_bic_value)
        val bank = rootView.findViewById<MCareTextView>(R.id.direct_debit_details_bank_value)
        val maxValue = rootView.findViewById<MCareTextView>(R.id.direct_debit_details_maxamount_value)
        val expiryDate = rootView.findViewById<MCareTextView>(R.id.direct_debit_details_expiredate_value)

        editBTN = rootView.findViewById(R.id.direct_debit_details_button)
        deactivateBTN = rootView.findViewById(R.id.direct_debit_details_cancel_button)

        // Throws if the fragment was created without arguments. A missing key reads as false.
        osStatus = arguments!!.getBoolean("ARG_OS_STATUS")

        // Read once here. The same object is captured by the deactivate listener, so checkIban
        // uses the values shown on screen.
        val directDebit = Session.getInstance().billingInfo
        // Shared by the page view and every click event from this screen. It holds the IBAN type
        // as a string.
        val replacerMap = hashMapOf(AnalyticsTracker2.TrackingKey.CONTEXT_DIRECT_DEBIT_IBAN_TYPE to directDebit.type.toString())

        // Any type other than INTERNATIONAL is labelled national.
        if (directDebit.type === IbanType.INTERNATIONAL) {
            ibanType.setSanitizedText("texts.mva10.billing.settings.directdebit.type.international")
        } else {
            ibanType.setSanitizedText("texts.mva10.billing.settings.directdebit.type.national")
        }

        // Null and empty values fall back to the "not defined" text. The BIC and bank rows below
        // follow the same rule.
        if (!directDebit.iban.isNullOrEmpty()) {
            iban.text = directDebit.iban
        } else {
            iban.setSanitizedText("texts.mva10.billing.settings.directdebit.confirm.detail.notdefined")
        }

        if (!directDebit.bic.isNullOrEmpty()) {
            bic.text = directDebit.bic
        } else {
            bic.setSanitizedText("texts.mva10.billing.settings.directdebit.confirm.detail.notdefined")
        }

        if (!directDebit.bank.isNullOrEmpty()) {
            bank.text = directDebit.bank
        } else {
            bank.setSanitizedText("texts.mva10.billing.settings.directdebit.confirm.detail.notdefined")
        }

        val directDebitMaxValue = directDebit.maxValue

        // A null amount maps to -1, so null, zero and negative amounts all show "not defined". For
        // example, 0 shows "not defined", while 25 is formatted.
        if ((directDebitMaxValue ?: -1) > 0) {
            maxValue.text = StringUtils.formatAmount(directDebitMaxValue ?: -1, true)
        } else {
            maxValue.setSanitizedText("texts.mva10.billing.settings.directdebit.confirm.detail.notdefined")
        }

        val directDebitExpiryDate = directDebit.expiryDate
        // As with the amount, a null expiry maps to -1 and takes the "not defined" branch. The !!
        // is therefore reached only with a positive value, which Date reads as epoch milliseconds.
        if ((directDebitExpiryDate ?: -1L) > 0) {
            expiryDate.text = DateUtils2.formatShortDate(Date(directDebitExpiryDate!!))
        } else {
            expiryDate.setSanitizedText("texts.mva10.billing.settings.directdebit.confirm.detail.notdefined")
        }

        editBTN.setTranslatedText("texts.mva10.billing.settings.directdebit.home.button.changedirectdebit")
        deactivateBTN.setTranslatedText("texts.mva10.billing.settings.directdebit.home.button.disabledirectdebit")

        // Both listeners capture this call's replacerMap, and deactivate also captures
        // directDebit.
        editBTN.setOnClickListener { onEditClicked(replacerMap, it) }
        deactivateBTN.setOnClickListener { onCancelClicked(replacerMap, directDebit, it) }

        // Sent every time the content is populated.
        analyticsTracker.trackScreen(analyticsTracker.createScreenContextWithData(ScreenEvent.PAGE_VIEW_DIRECT_DEBIT_HOMEPAGE, replacerMap), this)
    }

    /**
     * The click is tracked before the osStatus check, so it is recorded even when the pending
     * dialog is shown.
     */
    private fun onEditClicked(replacerMap: HashMap<TrackingKey, String>, view: View) {
        analyticsTracker.trackClick(analyticsTracker.createClickContextWithData(ScreenEvent.EVENT_CLICK_DIRECT_DEBIT_HOMEPAGE_EDIT, replacerMap), this)
        if (osStatus) {
            showPendingOsDialog()
        } else {
            val activity = requireActivity()
            // Copies this fragment's arguments so the form receives the same keys.
            // IS_NEW_DIRECT_DEBIT is set to false to mark an edit of the existing direct debit.
            val bundle = Bundle(arguments)
            bundle.putBoolean("IS_NEW_DIRECT_DEBIT", false)
            NavQuickActionHelper.showNavQuickAction(activity, "texts.mva10.billing.settings.directdebit.edit.title", R.navigation.mva10_direct_debit_form_nav_quick_action_graph, bundle)
        }
    }

    private fun onCancelClicked(replacerMap: HashMap<TrackingKey, String>, directDebit: DirectDebit, view: View) {
        analyticsTracker.trackClick(analyticsTracker.createClickContextWithData(ScreenEvent.EVENT_CLICK_DIRECT_DEBIT_HOMEPAGE_CANCEL, replacerMap),
                             this)
        if (osStatus) {
            showPendingOsDialog()
        } else {
            val confirmationDialog = ConfirmationDialogBuilder()
                .setTitle("texts.mva10.billing.settings.directdebit.disable.title")
                .setSubTitle("texts.mva10.billing.settings.directdebit.disable.subtitle")
                .setPrimaryButton("texts.mva10.billing.settings.directdebit.disable.confirm")
                .setSecondaryButton("texts.mva10.billing.settings.directdebit.disable.cancel")
                .setPrimaryAction(object : ButtonListener {
                    override fun onClick(dialog: ConfirmationDialogFragment) {
                        analyticsTracker.trackClick(analyticsTracker.createClickContextWithData(
                            ScreenEvent.EVENT_CLICK_DIRECT_DEBIT_CANCEL_CONFIRM_CONFIRM,
                            replacerMap), this@DirectDebitDetailsFragment)
                        // Starts the check with the captured type and IBAN. The view model's reset
                        // and results streams then drive the loader and the overlay through the
                        // observers set in onViewCreated.
                        viewModel.checkIban(directDebit.type, directDebit.iban)
                        dialog.dismiss()
                    }
                })
                .setSecondaryAction(object : ButtonListener {
                    override fun onClick(dialog: ConfirmationDialogFragment) {
                        analyticsTracker.trackClick(analyticsTracker.createClickContextWithData(
                            ScreenEvent.EVENT_CLICK_DIRECT_DEBIT_CANCEL_CONFIRM_CANCEL,
                            replacerMap), this@DirectDebitDetailsFragment)
                        dialog.dismiss()
                    }
                })
                .setPageView(analyticsTracker.createScreenContextWithData(ScreenEvent.PAGE_VIEW_DIRECT_DEBIT_CANCEL_CONFIRM, replacerMap))
                .build()
            confirmationDialog.showDialogFragment(activity, "DisableDirectDebitDialog")
        }
    }

    /**
     * Tracks a page view, then shows a warning bottom sheet. Its single button tracks the OK click
     * and dismisses it.
     */
    private fun showPendingOsDialog() {
        analyticsTracker.trackScreen(analyticsTracker.createScreenContextFromEvent(ScreenEvent.PAGE_VIEW_DIRECT_DEBIT_PENDING_OS), this)
        (ConfirmationQuickActionBuilder()
                               .setIcon(R.drawable.ic_warning_red)
                               .setTitle(StringUtils.getText("texts.mva10.billing.settings.directdebit.pending.os.title"))
                               .setSubTitle(StringUtils.getText("texts.mva10.billing.settings.directdebit.pending.os.message"))
                               .setConfirmationButtonText(StringUtils.getText("texts.mva10.billing.settings.directdebit.pending.os.button"))
                               .setPositiveAction(object : ConfirmationCallback {
                                   override fun onConfirmation(dialog: BottomSheetDialogFragment) {
                                       analyticsTracker.trackClick(analyticsTracker.createClickContextFromAction(ScreenEvent.EVENT_CLICK_OK_AT_DIRECT_DEBIT_PENDING_OS),
                                                            this@DirectDebitDetailsFragment)
                                       dialog.dismiss()
                                   }
                               })
                               .build()).showDialogFragment(requireActivity() as AppCompatActivity, "CONFIRMATION_QUICK_ACTION_DIALOG_TAG")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoping to this fragment keeps the view model across configuration changes. Observing
        // with viewLifecycleOwner removes the observers when the view is destroyed, so a recreated
        // view does not register duplicates.
        viewModel = ViewModelProviders.of(this).get(IbanCheckViewModel::class.java)
        viewModel.reset.observe(viewLifecycleOwner, Observer {
            onViewModelChanged(it)
        })
        viewModel.results.observe(viewLifecycleOwner, Observer {
            onOperationResult(it)
        })
    }

    /**
     * The emitted value is ignored; any reset shows the loading indicator until the result comes.
     */
    private fun onViewModelChanged(it: Any?) {
        showLoader()
    }

    override fun hasBackButton(): Boolean {
        return true
    }

    /**
     * The loader is hidden first, even for a null payload. A null payload then shows nothing.
     */
    private fun onOperationResult(it: IbanCheckViewModel.ResultPayload?) {
        hideLoading()
        if (it != null) {
            val activity = requireActivity()
            val operationResult = it.operationResult
            // A back link passed in the arguments replaces the action of every result button
            arguments?.getString("BACK_TO_LINK")?.let { backToLink ->
                operationResult.buttons?.forEach { button ->
                    button.action = DeepLinkManager.buildDeepLink(MenuType.VDF_MOBILE_SITE, backToLink)
                    AppLogger.logDebug(AppLogger.LogCategory.UI,
                                       "BackToLink overrides operationResult button action to [${button.action}]")
                }
            }
            // The screen event is chosen by the success flag. The IBAN type is read again from the
            // session rather than taken from the click-time map. The configure block changes the
            // negative button only for successful results.
            showOperationResultOverlay(activity,
                                       operationResult = operationResult,
                                       screenContext = analyticsTracker.createScreenContextWithData(
                                               if (it.success)
                                                   ScreenEvent.PAGE_VIEW_DIRECT_DEBIT_CANCEL_CONFIRM_OPERATIONRESULT_SUCCESS
                                               else
                                                   ScreenEvent.PAGE_VIEW_DIRECT_DEBIT_CANCEL_CONFIRM_OPERATIONRESULT_ERROR,
                                               hashMapOf(TrackingKey.CONTEXT_DIRECT_DEBIT_IBAN_TYPE to Session.getInstance().billingInfo.type.toString())),
                                       configure = {
                                           if (it.success)
                                               setNegativeButtonText("")
                                       }
            )
        }
    }

    companion object

}
