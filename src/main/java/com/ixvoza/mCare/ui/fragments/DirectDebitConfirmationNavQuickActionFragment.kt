/*
 * Shows a confirmation screen for creating or editing a direct debit, filled from fragment
 * arguments, and hands the confirmed data to BankTransferViewModel. onCreateView reads the
 * arguments into nullable fields, renders each with a not-defined fallback text, picks the create
 * or edit texts and tracks the page view. onViewCreated, which Android calls after onCreateView,
 * gets the view model and observes it: reset shows loading, and results goes back and shows an
 * operation result overlay. Confirm tracks the click and submits all fields to the view model,
 * while cancel tracks the click and navigates up.
 */
package com.ixvoza.mCare.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.ixvoza.mCare.R
import com.ixvoza.mCare.analytics.AnalyticsTracker2
import com.ixvoza.mCare.extensions.showOperationResultOverlay
import com.ixvoza.mCare.model.types.IbanType
import com.ixvoza.mCare.model.types.MenuType
import com.ixvoza.mCare.ui.base.MCareButton
import com.ixvoza.mCare.ui.base.MCareTextView
import com.ixvoza.mCare.ui.models.BankTransferViewModel
import com.ixvoza.mCare.utils.DateUtils2
import com.ixvoza.mCare.utils.DeepLinkManager
import com.ixvoza.mCare.utils.StringUtils
import com.ixvoza.mCare.utils.debug.AppLogger
import com.ixvoza.mCare.utils.debug.AppLogger.LogCategory
import java.util.Date

class DirectDebitConfirmationNavQuickActionFragment : NavQuickActionFragment() {

    // Model
    private lateinit var viewModel: BankTransferViewModel

    // Data from argument
    private var isNewDirectDebit: Boolean = true
    /**
     * These fields start null and are filled only in onCreateView from the arguments. Null means
     * the value was absent or, for amount and date, negative.
     */
    private var ibanType: IbanType? = null
    private var iban: String? = null
    private var bic: String? = null
    private var bankName: String? = null
    private var amount: Int? = null
    private var dateMillis: Long? = null

    // Text from data
    private fun getIbanText(): String? = if (iban.isNullOrEmpty()) StringUtils.getText("texts.mva10.billing.settings.directdebit.confirm.detail.notdefined") else iban

    /**
     * Each text getter returns the raw value, or the not-defined text when the value is null or
     * empty. The IBAN, amount and date getters are reused for the success overlay description.
     */
    private fun getBicText(): String? = if (bic.isNullOrEmpty()) StringUtils.getText("texts.mva10.billing.settings.directdebit.confirm.detail.notdefined") else bic

    private fun getBankText() = if (bankName.isNullOrEmpty()) StringUtils.getText("texts.mva10.billing.settings.directdebit.confirm.detail.notdefined") else bankName

    /**
     * The null branch is tested before amount!! is read. For example, 50 goes to formatAmount(50,
     * true), while null gives the not-defined text.
     */
    private fun getMaxAmountText() = if (amount == null) StringUtils.getText("texts.mva10.billing.settings.directdebit.confirm.detail.notdefined") else StringUtils.formatAmount(amount!!, true)

    private fun getExpireDateText(): String {
        // A present value is read as milliseconds for java.util.Date and formatted as a short
        // date; null falls through to the not-defined text.
        dateMillis?.let {
            return DateUtils2.formatShortDate(Date(it))
        }

        return StringUtils.getText("texts.mva10.billing.settings.directdebit.confirm.detail.notdefined")
    }

    // Click handlers
    private fun onConfirmClick(udlContextMap: HashMap<AnalyticsTracker2.TrackingKey, String>, clickView: View) {
        getUdlService().trackClick(getUdlService().createClickContextWithData(
                if (isNewDirectDebit) AnalyticsTracker2.ScreenEvent.EVENT_CLICK_DIRECT_DEBIT_CREATE_CONFIRM_CONFIRM else AnalyticsTracker2.ScreenEvent.EVENT_CLICK_DIRECT_DEBIT_EDIT_CONFIRM_CONFIRM,
                udlContextMap
        ), this);

        // All seven fields are passed as they stand, nulls included. This handler shows no loading
        // itself; hideKeyboardAndShowLoading runs only in the reset observer set in onViewCreated.
        viewModel.submitBankTransfer(isNewDirectDebit, ibanType, iban, bic, bankName, amount, dateMillis);
    }

    private fun onCancelClick(udlContextMap: HashMap<AnalyticsTracker2.TrackingKey, String>, clickView: View) {
        getUdlService().trackClick(getUdlService().createClickContextWithData(
                if (isNewDirectDebit) AnalyticsTracker2.ScreenEvent.EVENT_CLICK_DIRECT_DEBIT_CREATE_CONFIRM_CANCEL else AnalyticsTracker2.ScreenEvent.EVENT_CLICK_DIRECT_DEBIT_EDIT_CONFIRM_CANCEL,
                udlContextMap
        ), this);

        // Cancel only navigates up; nothing is sent to the view model.
        navController.navigateUp();
    }

    // Life cycle
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState);

        // Model
        viewModel = ViewModelProviders.of(this).get(BankTransferViewModel::class.java);

        // ViewModelProviders.of(this) scopes the view model to the fragment, so it outlives view
        // recreation. The observers use viewLifecycleOwner, so they are removed with each
        // destroyed view and added again with the new one.
        viewModel.reset.observe(viewLifecycleOwner, Observer {
            hideKeyboardAndShowLoading();
        });

        viewModel.results.observe(viewLifecycleOwner, Observer { result ->
            goBack();

            // A null result still triggers goBack but shows no overlay. The screen event is picked
            // from isNewDirectDebit and success; for example, a failed edit gives
            // PAGE_VIEW_DIRECT_DEBIT_EDIT_CONFIRM_OPERATIONRESULT_ERROR.
            result?.let {
                // apply changes the result's own operationResult object before passing it on, so
                // the rewritten button actions persist on that object.
                showOperationResultOverlay(requireActivity(), null, it.operationResult.apply {
                    // The button rewrite happens only when the arguments carry BACK_TO_LINK. With
                    // no such argument, or with null buttons, the operation result is shown
                    // unchanged.
                    arguments?.let { args ->
                        args.getString("BACK_TO_LINK")?.let { backToLink ->
                            // Every button of the result leads to the back link
                            buttons?.forEach { button ->
                                button.action = DeepLinkManager.buildDeepLink(MenuType.VDF_MOBILE_SITE, backToLink)

                                AppLogger.logDebug(LogCategory.UI, "BackToLink overrides operationResult button action to [" + button + ".action]");
                            }
                        }
                    }
                }, getUdlService().createScreenContextWithData(if (isNewDirectDebit) if (it.success) AnalyticsTracker2.ScreenEvent.PAGE_VIEW_DIRECT_DEBIT_CREATE_CONFIRM_OPERATIONRESULT_SUCCESS else AnalyticsTracker2.ScreenEvent.PAGE_VIEW_DIRECT_DEBIT_CREATE_CONFIRM_OPERATIONRESULT_ERROR else if (it.success) AnalyticsTracker2.ScreenEvent.PAGE_VIEW_DIRECT_DEBIT_EDIT_CONFIRM_OPERATIONRESULT_SUCCESS else AnalyticsTracker2.ScreenEvent.PAGE_VIEW_DIRECT_DEBIT_EDIT_CONFIRM_OPERATIONRESULT_ERROR, hashMapOf(AnalyticsTracker2.TrackingKey.CONTEXT_DIRECT_DEBIT_IBAN_TYPE to ibanType.toString())), {
                    // This block is handed to the overlay. Only on success does it switch off the
                    // default description and set HTML listing the IBAN, maximum amount and expiry
                    // date, each with its not-defined fallback; BIC and bank are left out.
                    if (it.success) {
                        setDefaultDescriptionEnabled(false);
                        setHtmlDescription("<b>${StringUtils.getText("texts.mva10.billing.settings.directdebit.confirm.detail.iban")}</b><br/>${getIbanText()}<br/><b>${StringUtils.getText("texts.mva10.billing.settings.directdebit.confirm.detail.maxamount")}</b><br/>${getMaxAmountText()}<br/><b>${StringUtils.getText("texts.mva10.billing.settings.directdebit.confirm.detail.expiredate")}</b><br/>${getExpireDateText()}")
                    }
                })
            }
        });
    }

    /**
     * The arguments are read before the UI is built, so every field the getters and handlers use
     * is set before the view is returned. With no arguments, the screen is in create mode and
     * every value shows as not defined.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.mva10_nav_quick_action_direct_debit_confirmation_fragment, container, false);

        // Get data from the arguments
        arguments?.let {
            // Bundle.getBoolean returns false for a missing key, so the default of true applies
            // only when arguments is null. A bundle without IS_NEW_DIRECT_DEBIT gives edit mode.
            isNewDirectDebit = arguments?.getBoolean("IS_NEW_DIRECT_DEBIT") ?: true;
            ibanType = IbanType.fromString(it.getString("ARG_DIRECT_DEBIT_IBAN_TYPE"));
            iban = it.getString("ARG_DIRECT_DEBIT_IBAN");
            bic = it.getString("ARG_DIRECT_DEBIT_BIC");
            bankName = it.getString("ARG_DIRECT_DEBIT_BANK");
            // Bundle.getInt returns 0 for a missing key, so only negatives mean not set. For
            // example, -1 becomes null and shows the not-defined text, while a missing key gives
            // 0, which is formatted as an amount.
            amount = it.getInt("ARG_DIRECT_DEBIT_AMOUNT").let { if (it < 0) null else it };
            // The same rule holds for the date: -1 gives null, while a missing key gives 0, which
            // is formatted as the date of instant 0.
            dateMillis = it.getLong("ARG_DIRECT_DEBIT_DATE").let { if (it < 0) null else it };
        }

        // UDL context
        val udlContextMap: HashMap<AnalyticsTracker2.TrackingKey, String> = hashMapOf(AnalyticsTracker2.TrackingKey.CONTEXT_DIRECT_DEBIT_IBAN_TYPE to ibanType.toString())

        // Get the UI views to be updated
        val ibanTypeText: MCareTextView = rootView.findViewById(R.id.direct_debit_confirmation_ibantype_value);
        val ibanText: MCareTextView = rootView.findViewById(R.id.direct_debit_confirmation_iban_value);
        val bicText: MCareTextView = rootView.findViewById(R.id.direct_debit_confirmation_bic_value);
        val bankTitleText: MCareTextView = rootView.findViewById(R.id.direct_debit_confirmation_bank_title);
        val bankText: MCareTextView = rootView.findViewById(R.id.direct_debit_confirmation_bank_value);
        val maxAmountText: MCareTextView = rootView.findViewById(R.id.direct_debit_confirmation_maxamount_value);
        val expireDateText: MCareTextView = rootView.findViewById(R.id.direct_debit_confirmation_expiredate_value);
        val warningText: MCareTextView = rootView.findViewById(R.id.direct_debit_confirmation_warning);
        val continueButton: MCareButton = rootView.findViewById(R.id.direct_debit_confirmation_continue_button);
        val cancelButton: MCareButton = rootView.findViewById(R.id.direct_debit_confirmation_cancel_button);

        // Compose the UI
        if (ibanType == IbanType.INTERNATIONAL) {
            // Only INTERNATIONAL hides both bank views. The bank text is still set below but stays
            // invisible.
            ibanTypeText.setSanitizedText("texts.mva10.billing.settings.directdebit.type.international");

            bankTitleText.visibility = View.GONE;
            bankText.visibility = View.GONE;
        } else {
            // This branch also covers a null ibanType, which shows the national text and the bank
            // views.
            ibanTypeText.setSanitizedText("texts.mva10.billing.settings.directdebit.type.national");

            bankTitleText.visibility = View.VISIBLE;
            bankText.visibility = View.VISIBLE;
        }

        ibanText.text = getIbanText();
        bicText.text = getBicText();
        bankText.text = getBankText();
        maxAmountText.text = getMaxAmountText();
        expireDateText.text = getExpireDateText();

        // Different texts for creating/editing
        if (isNewDirectDebit) {
            // Only the warning and the button labels differ between create and edit; the detail
            // values above are the same in both modes.
            warningText.setSanitizedText("texts.mva10.billing.settings.directdebit.create.confirm.warning");
            cancelButton.setTranslatedText("texts.mva10.billing.settings.directdebit.create.confirm.button.cancel");
            continueButton.setTranslatedText("texts.mva10.billing.settings.directdebit.create.confirm.button.confirm");
        } else {
            warningText.setSanitizedText("texts.mva10.billing.settings.directdebit.edit.confirm.warning");
            cancelButton.setTranslatedText("texts.mva10.billing.settings.directdebit.edit.confirm.button.cancel");
            continueButton.setTranslatedText("texts.mva10.billing.settings.directdebit.edit.confirm.button.confirm");
        }

        // Event handlers
        continueButton.setOnClickListener { onConfirmClick(udlContextMap, it) }
        // Both handlers capture the same udlContextMap, whose IBAN type entry is
        // ibanType.toString(), so a null type is tracked as the string "null".
        cancelButton.setOnClickListener { onCancelClick(udlContextMap, it) }

        // Analytics
        getUdlService().trackScreen(getUdlService().createScreenContextWithData(if (isNewDirectDebit) AnalyticsTracker2.ScreenEvent.PAGE_VIEW_DIRECT_DEBIT_CREATE_CONFIRM else AnalyticsTracker2.ScreenEvent.PAGE_VIEW_DIRECT_DEBIT_EDIT_CONFIRM, udlContextMap), this);

        // The page-view event is chosen by isNewDirectDebit and sent on every onCreateView, so a
        // recreated view tracks it again.
        return rootView;
    }

    companion object
}
