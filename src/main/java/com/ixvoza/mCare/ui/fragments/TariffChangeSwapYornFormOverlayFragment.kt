/*
 * Shows an overlay form that collects a name, birth year, identity card number and control code
 * and two consents, then submits them through the activity-scoped SubscriptionViewModel2. onCreate
 * calls initExtras, which reads the FIS id and product from the arguments, initializes the model
 * and registers four observers; without a product the overlay closes. onViewCreated wires the
 * views, and the confirm click validates the fields and starts the submission. The outcome arrives
 * later through the observers, which send Omnitrue and Adobe tracking and then hide the overlay,
 * open the proof-id fragment or show a success or failure result. All tracking reuses the screen
 * name and replacers set in initExtras.
 */
package com.ixvoza.mCare.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.CompoundButton
import android.widget.LinearLayout
import androidx.lifecycle.ViewModelProviders
import com.ixvoza.mCare.R
import com.ixvoza.mCare.ui.base.ActivityBase
import com.ixvoza.mCare.analytics.OmnitureReplacer
import com.ixvoza.mCare.analytics.OmnitureTrackState
import com.ixvoza.mCare.analytics.TrackingPairList
import com.ixvoza.mCare.analytics.AnalyticsTracker2
import com.ixvoza.mCare.extensions.allChecked
import com.ixvoza.mCare.extensions.setTextKey
import com.ixvoza.mCare.model.ScreenContent
import com.ixvoza.mCare.model.Product
import com.ixvoza.mCare.ui.base.MCareButton
import com.ixvoza.mCare.ui.base.MCareCheckBox
import com.ixvoza.mCare.ui.base.MCareLinearLayout
import com.ixvoza.mCare.ui.base.MCareTextView
import com.ixvoza.mCare.ui.custom.MCareComboBox
import com.ixvoza.mCare.ui.custom.ValidatedEditText
import com.ixvoza.mCare.ui.helpers.SuccessMessageHelper
import com.ixvoza.mCare.ui.models.SubscriptionViewModel2
import com.ixvoza.mCare.utils.FisPdfHelper
import com.ixvoza.mCare.utils.DeepLinkUtils
import com.ixvoza.mCare.utils.StringUtils
import com.ixvoza.mCare.utils.SerializableHolder
import com.ixvoza.mCare.utils.ValidationUtils
import com.ixvoza.mCare.utils.debug.AppLogger
import com.ixvoza.mCare.Session
import java.util.Calendar
import java.util.Locale

class TariffChangeSwapYornFormOverlayFragment: AbstractOverlayFragment() {
    /**
     * Defaults to an empty string when the "FIS_ID" argument is missing; it goes to
     * model.initialize and to FisPdfHelper when a consent link asks for the FIS download.
     */
    private var fisId: String = ""
    /**
     * Taken from the activity's ViewModelProviders, so any fragment of the same activity asking
     * for SubscriptionViewModel2 gets this instance. It is assigned only when a product argument
     * is present.
     */
    private lateinit var model: SubscriptionViewModel2
    private lateinit var cardIdNumberEditText: ValidatedEditText
    private lateinit var cardIdControlCodeEditText: ValidatedEditText

    /**
     * Both error views come from ViewStubs inflated in onViewCreated, so validateYear and
     * validateCardIdNumber must not run before the view exists.
     */
    private lateinit var yearErrorView: MCareTextView
    private lateinit var cardIdErrorView: MCareTextView

    companion object {
    }
    private fun initExtras() {
        fisId = arguments?.getString("FIS_ID") ?: ""
        // Class.cast throws if the serializable is not a SerializableHolder and passes null
        // through, while the as? cast yields null when the held value is not a Product.
        val product = SerializableHolder::class.java.cast(arguments?.getSerializable("EXTRA_PRODUCT"))?.value as? Product
        if (product != null) {
            model = ViewModelProviders.of(requireActivity()).get(SubscriptionViewModel2::class.java)
            model.initialize(product, fisId)
            // The fragment is the lifecycle owner, so these callbacks stop with its lifecycle.
            // Registering here in onCreate attaches them once per fragment instance.
            model.objectResults.observe(this, this::onPageReset)
            model.proofTypes.observe(this, this::onUploadCardSuccess)
            model.operationResults.observe(this, this::onSubmitSuccess)
            model.uiMessages.observe(this, this::onSubmitError)
            setCloseMode(CloseMode.CLEARSTACK_TO_LAST_MENU_FRAGMENT)

            // The placeholder in the screen name is paired by the replacer with the product name,
            // or with "product unknown" when the name is null.
            mOmnitureTrackingScreen = "offers and extras - change <tariff name> - form"
            mOmnitureTrackingReplacers = arrayListOf( OmnitureReplacer( "<tariff name>" , product.productName ?: "product unknown"))

        } else {
            closeWithDefault()
        }
    }

    /**
     * Any emission closes the overlay; the emitted value is ignored.
     */
    private fun onPageReset(unused: Any?) {
        hideOverlay()
    }

    private fun onUploadCardSuccess(proofType: SubscriptionViewModel2.ProofType?) {

        trackPageView()
        // trackClick omniture
        val trackingValues = TrackingPairList()
        // The state "<screen> - upload card" plus the replacers is added only when a screen name
        // is set; otherwise trackByList receives an empty list.
        mOmnitureTrackingScreen?.let {
            trackingValues.add(OmnitureTrackState("$it - upload card"))
            mOmnitureTrackingReplacers?.let { if( it.isNotEmpty() ) trackingValues.addAll(it) }
        }

        omnitureTracker.trackByList(activity, Session.getInstance(), trackingValues)



        // The emitted proof type is not passed on; every emission opens a new
        // TariffChangeProofIdFragment.
        showFragment(TariffChangeProofIdFragment())
    }

    private fun onSubmitSuccess(operationResult: ScreenContent?) {
        // trackScreen
        trackPageView()

        // trackClick omniture
        val trackingValues = TrackingPairList()
        mOmnitureTrackingScreen?.let {
            trackingValues.add(OmnitureTrackState("$it - success"))
            mOmnitureTrackingReplacers?.let { if( it.isNotEmpty() ) trackingValues.addAll(it) }
        }

        omnitureTracker.trackByList(activity, Session.getInstance(), trackingValues)

        // Track Adobe Analytics
                val adobeScreenContext = analyticsTracker.createScreenContextWithData(
            AnalyticsTracker2.ScreenEvent.PAGE_VIEW_TARIFF_PLAN_CHANGE_REQUESTED_WITH_SUCCESS,
            mapOf(
                AnalyticsTracker2.TrackingKey.CONTEXT_TARIFF_NAME to model.product?.productName.toString(),
                AnalyticsTracker2.TrackingKey.CONTEXT_TARIFF_CATEGORY to "Tariff"
            )
        )
        analyticsTracker.trackScreen(adobeScreenContext, this)

        // Result content from the model is shown in OperationResultFragment2. Without it, a
        // generic success dialog is built from text keys, and both paths clear the stack back to
        // the last menu fragment.
        if( operationResult != null ) {
            showFragment(OperationResultFragment2.createFragment(
                title,
                omnitureTracker.getPageName(trackingValues),
                operationResult,
                OperationResultFragment2.resultTypeSuccess,
                CloseMode.CLEARSTACK_TO_LAST_MENU_FRAGMENT
            ))
        } else {
            SuccessMessageHelper.showFragmentDialog(
                this,
                this.title,
                getText("texts.screen.swap.yorn.success.title"),
                getText("texts.screen.swap.yorn.success.description"),
                null,
                getText("texts.main.ok"),
                OperationResultFragment2.ButtonAction.CLOSE,
                CloseMode.CLEARSTACK_TO_LAST_MENU_FRAGMENT,
                null,
                null
            )
        }
    }

    /**
     * A null message is tracked only as a page view and nothing is shown.
     */
    private fun onSubmitError(uiMessage: SubscriptionViewModel2.UiMessage?) {
        // trackScreen
        trackPageView()

        if( uiMessage != null ) {
            // trackClick omniture
            val omnitureTrackingValues = TrackingPairList()
            mOmnitureTrackingScreen?.let {
                omnitureTrackingValues.add(OmnitureTrackState("$it - error"))

                mOmnitureTrackingReplacers?.let { if( it.isNotEmpty() ) omnitureTrackingValues.addAll(it) }
            }
            omnitureTracker.trackByList(activity, Session.getInstance(), omnitureTrackingValues)
            // Track Adobe Analytics
                    val adobeScreenContext = analyticsTracker.createScreenContextWithData(
                AnalyticsTracker2.ScreenEvent.PAGE_VIEW_TARIFF_PLAN_CHANGE_REQUESTED_WITH_ERROR ,
                mapOf(
                    AnalyticsTracker2.TrackingKey.CONTEXT_TARIFF_NAME to model.product?.productName.toString(),
                    AnalyticsTracker2.TrackingKey.CONTEXT_TARIFF_CATEGORY to "Tariff"
                )
            )
            analyticsTracker.trackScreen(adobeScreenContext, this)

            // Result content from the model is used directly. Otherwise the failure screen is
            // built by hand from the message text, with the page name derived from the same
            // tracking values.
            val fragment = if (uiMessage.operationResult != null) {
                OperationResultFragment2.createFragment(
                        title,
                        omnitureTracker.getPageName(omnitureTrackingValues),
                        uiMessage.operationResult,
                        OperationResultFragment2.resultTypeFailure,
                        CloseMode.POP
                )
            } else {
                OperationResultFragment2().also { f ->
                    f.arguments = Bundle().also {
                        it.putString("TITLE_ARG", title)
                        it.putString("MESSAGE_ARG", uiMessage.message)
                        it.putString("DESCRIPTION_ARG", uiMessage.title)
                        it.putInt("ARG_RESULT_TYPE", OperationResultFragment2.resultTypeFailure)
                        it.putString("ARG_BUTTON_PRIMARY_CAPTION",  f.getText("texts.error.main.button"))
                        it.putString("pageName", omnitureTracker.getPageName(omnitureTrackingValues))
                        // The close mode travels as its ordinal, matching CloseMode.POP in the
                        // other branch.
                        it.putInt("ARG_CLOSE_METHOD", CloseMode.POP.ordinal)
                    }
                }
            }
            showFragment(fragment)
        }
    }

    override fun getTitle(): String = StringUtils.getText("texts.screen.changetariff.title")

    /**
     * Every creation of the view sends the form's screen tracking before inflating the layout
     * without attaching it to the container.
     */
    override fun createContent(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // trackClick omniture
        val trackingValues = TrackingPairList()
        mOmnitureTrackingScreen?.let {
            trackingValues.add(OmnitureTrackState("$it"))
            mOmnitureTrackingReplacers?.let { if( it.isNotEmpty() ) trackingValues.addAll(it) }
        }

        omnitureTracker.trackByList(activity, Session.getInstance(), trackingValues)

        // Track Adobe Analytics

        val adobeScreenContext = analyticsTracker.createScreenContextWithData(
            AnalyticsTracker2.ScreenEvent.PAGE_VIEW_TARIFF_PLAN_CHANGE_IDENTITY_VALIDATION_FORM ,
            mapOf(
                AnalyticsTracker2.TrackingKey.CONTEXT_TARIFF_NAME to model.product?.productName.toString(),
                AnalyticsTracker2.TrackingKey.CONTEXT_TARIFF_CATEGORY to "Tariff"
            )
        )
        analyticsTracker.trackScreen(adobeScreenContext, this)

        return inflater.inflate(R.layout.fragment_overlay_tariff_change_swap_yorn_form, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs here so the model and the tracking fields are set before createContent and
        // onViewCreated read them.
        initExtras()
    }

    override fun hideOverlay() {
        (activity as? ActivityBase)?.hideKeyboard()
        super.hideOverlay()
    }

    override fun onDetach() {
        (activity as? ActivityBase)?.hideKeyboard()
        super.onDetach()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val nameEditText = view.findViewById<ValidatedEditText>(R.id.nameEditText)
        val yearComboBox = view.findViewById<MCareComboBox>(R.id.yearComboBox)
        val yearErrorViewStub = view.findViewById<ViewStub>(R.id.yearComboBoxErrorViewStub)
        val cardIdErrorViewStub = view.findViewById<ViewStub>(R.id.cardIdErrorViewStub)
        val cardIdLabelLayout = view.findViewById<LinearLayout>(R.id.cardIdLabelContainer)
        val cardIdTip = view.findViewById<MCareLinearLayout>(R.id.cardIdTipView)

        cardIdNumberEditText = view.findViewById(R.id.cardIdNumberEditText)
        cardIdControlCodeEditText = view.findViewById(R.id.cardIdControlCodeEditText)
        val firstCheckBox = view.findViewById<MCareCheckBox>(R.id.firstCheckbox)
        val firstCheckboxText = view.findViewById<MCareTextView>(R.id.firstCheckboxText)
        val secondCheckBox = view.findViewById<MCareCheckBox>(R.id.secondCheckbox)
        val secondCheckboxText = view.findViewById<MCareTextView>(R.id.secondCheckboxText)
        val confirmButton = view.findViewById<MCareButton>(R.id.confirmButton)
        val cancelButton = view.findViewById<MCareButton>(R.id.cancelButton)

        // Prefills the name from the model.
        nameEditText.setText(model.fullName)
        // The year list counts down from the current year to 1900 and is then reversed into
        // ascending order; a current year of 2000 gives 101 entries, from "1900" to "2000".
        val years = Calendar.getInstance().get(Calendar.YEAR).downTo(1900).reversed()
        yearComboBox.setValues(years.map(Int::toString))
        // Index -1 leaves no year chosen, so validateYear fails until the user picks one.
        yearComboBox.setSelectedItem(-1)
        yearComboBox.setSelectItemBeforeEvents(true)
        // Both callbacks revalidate, so the year error appears or clears as soon as the selection
        // changes.
        yearComboBox.onItemSelectedListener = object: MCareComboBox.OnItemSelectedListener {
            override fun onNothingSelected(comboBox: MCareComboBox?) {
                validateYear()
            }

            override fun onItemSelected(comboBox: MCareComboBox?, position: Int) {
                validateYear()
            }
        }

        // The stub's layout must be set before inflate, and a ViewStub can be inflated only once,
        // so this setup belongs in onViewCreated alone.
        yearErrorViewStub.layoutResource = R.layout.view_validated_edit_text_error_dark
        yearErrorView = yearErrorViewStub.inflate() as MCareTextView
        yearErrorView.visibility = View.GONE
        yearErrorView.setTextKey("texts.form.swap.yorn.from.required.field")

        cardIdErrorViewStub.layoutResource = R.layout.view_validated_edit_text_error_dark
        cardIdErrorView = cardIdErrorViewStub.inflate() as MCareTextView
        cardIdErrorView.visibility = View.GONE
        cardIdErrorView.setTextKey("texts.form.swap.yorn.from.invalid.nationalidcard")
        // Tapping the card label shows or hides the tip; validateCardIdNumber also hides it on
        // failure.
        cardIdLabelLayout.setOnClickListener {  toggleTipVisibility(cardIdTip, it) }

        // Losing focus on either card field revalidates both fields together, because a single
        // error view covers the number and the control code.
        cardIdNumberEditText.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                validateCardIdNumber()
            }
        }
        cardIdControlCodeEditText.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                validateCardIdNumber()
            }
        }
        firstCheckboxText.setHtmlTextWithLinks(StringUtils.getText("texts.mva10.screen.swap.yorn.form.first.checkbox.text")) { view, url ->
            onFirstCheckboxLinkClick(view, url)
        }

        // Both boxes share the same listener logic, so a change to either one recomputes the
        // button state from both.
        firstCheckBox.setOnCheckedChangeListener(
            createCheckedChangeListener(confirmButton, firstCheckBox, secondCheckBox)
        )

        secondCheckboxText.setHtmlTextWithLinks(StringUtils.getText("texts.mva10.screen.swap.yorn.form.second.checkbox.text")) { view, url ->
            onSecondCheckboxLinkClick(view, url)
        }
        secondCheckBox.setOnCheckedChangeListener(
            createCheckedChangeListener(confirmButton, firstCheckBox, secondCheckBox)
        )

        confirmButton.setOnClickListener { view -> onConfirmClick(nameEditText, yearComboBox, view)  }
        cancelButton.setOnClickListener { view -> onCancelClick(view) }
    }

    /**
     * The listener ignores which box changed and its new state and checks all given boxes each
     * time; confirm is enabled only when every box is checked.
     */
    private fun createCheckedChangeListener(button: MCareButton, vararg boxes: MCareCheckBox) = CompoundButton.OnCheckedChangeListener { _, _ ->
        button.isEnabled = allChecked(*boxes)
    }

    private fun toggleTipVisibility(
            tipView: MCareLinearLayout,
            @Suppress("UNUSED_PARAMETER") view: View?
    ) {
        // Switches between VISIBLE and GONE; a tip that starts INVISIBLE becomes VISIBLE on the
        // first tap.
        tipView.visibility =
                if (tipView.visibility == View.VISIBLE) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
    }

    private fun onFirstCheckboxLinkClick(@Suppress("UNUSED_PARAMETER") view: View, url: String) {
        handleTermsLink(url)
    }

    private fun onSecondCheckboxLinkClick(@Suppress("UNUSED_PARAMETER") view: View, url: String) {
        handleTermsLink(url)
    }


    /**
     * Sends the Adobe click event first, whether or not validation later passes.
     */
    private fun onConfirmClick(
            nameEditText: ValidatedEditText,
            yearComboBox: MCareComboBox,
          @Suppress("UNUSED_PARAMETER") view: View?
    ) {
        // trackClick Adobe analytics click confirm
        val adobeScreenContextEventClick = analyticsTracker.createClickContextWithData(
            AnalyticsTracker2.ScreenEvent.EVENT_CLICK_CONFIRM_TARIFF_PLAN_CHANGE_IDENTITY_VALIDATION_FORM ,
            mapOf(
                AnalyticsTracker2.TrackingKey.CONTEXT_TARIFF_NAME to model.product?.productName.toString(),
                AnalyticsTracker2.TrackingKey.CONTEXT_TARIFF_CATEGORY to "Tariff"
            )
        )
        analyticsTracker.trackClick(adobeScreenContextEventClick, this)

        (activity as? ActivityBase)?.hideKeyboard()
        // The && chain stops at the first failure. If the name is invalid, the year and card
        // checks do not run, so their error views keep whatever state they last had.
        val areAllValid = nameEditText.validateAndUpdateState() &&
                          validateYear() &&
                          validateCardIdNumber()
        if (areAllValid) {
            // Submission is asynchronous. The outcome comes back through the observers registered
            // in initExtras: success, error message, proof upload or reset. The year combo box
            // value is sent as the birth year.
            model.submitPersonalInfo(this) {
                name = nameEditText.text
                birthYear = yearComboBox.value.toString()
                cardIdNumber = cardIdNumberEditText.text
                cardIdControlCode = cardIdControlCodeEditText.text
            }
        }
    }

    private fun onCancelClick(@Suppress("UNUSED_PARAMETER") view: View?) {
        // trackClick Adobe analytics click cancel
        val adobeScreenContextEventClick = analyticsTracker.createClickContextWithData(
            AnalyticsTracker2.ScreenEvent.EVENT_CLICK_CANCEL_TARIFF_PLAN_CHANGE_IDENTITY_VALIDATION_FORM ,
            mapOf(
                AnalyticsTracker2.TrackingKey.CONTEXT_TARIFF_NAME to model.product?.productName.toString(),
                AnalyticsTracker2.TrackingKey.CONTEXT_TARIFF_CATEGORY to "Tariff"
            )
        )
        analyticsTracker.trackClick(adobeScreenContextEventClick, this)

        closeWithDefault()
    }

    /**
     * A URL containing "fisdownload", in any letter case, opens the FIS PDF for fisId. Any other
     * URL goes to DeepLinkUtils, with the page name taken from analytics when analytics is not
     * null.
     */
    private fun handleTermsLink(url: String) {
        AppLogger.logDebug(AppLogger.LogCategory.MCARE, " Terms and conditions click handler action: $url")
        when {
            (url.toLowerCase(Locale.ROOT)).contains("fisdownload") -> FisPdfHelper().showFisPdf(this, fisId)
            else -> DeepLinkUtils.openUrl(
                this,
                url,
                analytics?.let { analyticsTracker.getScreenField(it, AnalyticsTracker2.TrackingKey.PAGE_NAME.value) }
            )
        }
    }

        private fun validateCardIdNumber(): Boolean {
        // The !! throws when the fragment has no view; the callers run from view listeners and the
        // confirm click while the view exists.
        val cardIdTip = view?.findViewById<View>(R.id.cardIdTipView)!!
        // Both fields are validated together, and the second check is skipped when the first
        // fails.
        val editTextsOk =
            cardIdNumberEditText.validateAndUpdateState() && cardIdControlCodeEditText.validateAndUpdateState()

        return when {
            editTextsOk -> {
                cardIdErrorView.visibility = View.GONE
                true
            }
            else -> {
                cardIdErrorView.visibility = View.VISIBLE
                cardIdTip.visibility = View.GONE
                false
            }
        }
    }

            private fun validateYear(): Boolean {
        // Looks up the combo box on each call. With no view, selectedYear is null and the result
        // rests on ValidationUtils.isValidYear's handling of null.
        val yearComboBox = view?.findViewById<MCareComboBox>(R.id.yearComboBox)
        val selectedYear = yearComboBox?.value?.toString()
        val isValid = ValidationUtils.isValidYear(selectedYear)
        // The error view follows the result both ways, so a valid selection clears an earlier
        // error.
        when {
            isValid -> {
                yearErrorView.visibility = View.GONE

            }
            else -> {
                yearErrorView.visibility = View.VISIBLE
            }
        }

        return isValid
    }
}
