/*
 * Edits an existing automatic top-up received in the fragment arguments. The user picks a
 * frequency, a day or threshold trigger and an amount, and the form submits them through
 * AutomaticPaymentViewModel. onCreateView binds the views and applies the original frequency.
 * onViewCreated then subscribes to both view models and requests the allowed amounts, which fill
 * the pager and the amount error text when they arrive. The two input-state enums, driven by
 * setAmountInputState and setTriggerInputState, decide whether a picker or a text field supplies
 * each value, and getSelectedAmount and getSelectedTrigger read whichever is active.
 */
package com.ixvoza.mCare.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.lorvolix.mva10.foundation.ui.mva10layout.MVA10TextInputLayout
import com.ixvoza.mCare.R
import com.ixvoza.mCare.analytics.AnalyticsTracker2
import com.ixvoza.mCare.events.EmptyEvent
import com.ixvoza.mCare.events.EventBus
import com.ixvoza.mCare.extensions.addDecimalInputFilter
import com.ixvoza.mCare.extensions.addDecimalInputFilter
import com.ixvoza.mCare.extensions.parseCents
import com.ixvoza.mCare.extensions.setAmountFromCents
import com.ixvoza.mCare.model.AutomaticTopup
import com.ixvoza.mCare.model.ScreenContent
import com.ixvoza.mCare.model.types.OperationResultType
import com.ixvoza.mCare.model.types.TopupPeriodicity
import com.ixvoza.mCare.ui.base.MCareButton
import com.ixvoza.mCare.ui.base.MCareTextView
import com.ixvoza.mCare.ui.custom.AutoScaleTextDrawable
import com.ixvoza.mCare.ui.custom.AutomaticTopupDayAdapter
import com.ixvoza.mCare.ui.custom.SpacingItemDecoration
import com.ixvoza.mCare.ui.custom.TopupAmountsPagerAdapter
import com.ixvoza.mCare.ui.custom.TopupAmountsViewPager
import com.ixvoza.mCare.ui.models.AutomaticPaymentViewModel
import com.ixvoza.mCare.ui.models.TopupAmountsViewModel
import com.ixvoza.mCare.utils.KeyboardUtils
import com.ixvoza.mCare.utils.StringUtils
import com.ixvoza.mCare.utils.debug.AppLogger
import com.ixvoza.mCare.utils.debug.AppLogger.LogCategory

/**
 * Every navigation out of this screen first copies this fragment's own arguments into the new
 * bundle, so the next screen still receives AUTOMATIC_TOPUP and anything else the caller passed,
 * plus the keys added here.
 */
class EditAutomaticTopupDataNavQuickActionFragment : NavQuickActionFragment() {

    /**
     * The three frequency tabs; setFrequency makes exactly one of them bold and selected and the
     * other two regular and unselected.
     */
    private lateinit var weeklyOption: MCareTextView
    private lateinit var monthlyOption: MCareTextView
    private lateinit var thresholdOption: MCareTextView

    /**
     * Free-text threshold field, shown only while triggerInputState is CUSTOM and read by
     * getSelectedTrigger in that state.
     */
    private lateinit var customThresholdInputLayout: TextInputLayout
    private lateinit var customThresholdEditText: TextInputEditText
    private lateinit var daysTitle: MCareTextView
    private lateinit var triggersRecyclerView: RecyclerView
    private lateinit var daysDisclaimer: MCareTextView
    private lateinit var amountTitle: MCareTextView
    /**
     * Shows the amounts from the loaded payload; in PICKER mode getSelectedAmount reads the amount
     * of its current page.
     */
    private lateinit var amountsViewPager: TopupAmountsViewPager
    private lateinit var customAmountInputLayout: MVA10TextInputLayout
    private lateinit var customAmountTitle: MCareTextView
    private lateinit var customAmountEditText: TextInputEditText
    private lateinit var continueButton: MCareButton

    /**
     * onCreateView sets PICKER again, and onTopupAmountsLoaded switches to CUSTOM when the custom
     * field already holds the original amount.
     */
    private var amountInputState: AmountInputState = AmountInputState.PICKER // default case.
    /**
     * Null until the first setTriggerInputState call, so that first call never hits the same-state
     * early return and always lays out the threshold field.
     */
    private var triggerInputState: TriggerInputState? = null

    /**
     * Both are assigned only in onSubmitClick and are reused as tracking values in
     * onOperationResult; null means the last read failed validation or found no selection.
     */
    private var selectedAmount: Int? = null
    private var selectedTrigger: Int? = null

    enum class AmountInputState {
        PICKER, CUSTOM
    }

    enum class TriggerInputState {
        PICKER, CUSTOM
    }

    /**
     * Null until setFrequency accepts a value. setFrequency compares against it to ignore repeated
     * taps on the same tab, and onSubmitClick does not submit while it is null.
     */
    private var frequency: TopupPeriodicity? = null

    private lateinit var automaticTopupViewModel: AutomaticPaymentViewModel

    /**
     * Assigned from the AUTOMATIC_TOPUP argument in onCreateView. When that argument is missing it
     * stays uninitialized, which is why onViewCreated checks isInitialized before using it.
     */
    private lateinit var originalAutomaticTopup: AutomaticTopup
    /**
     * In PICKER mode the value received from the adapter is passed to setCurrentItem as a page
     * index. In CUSTOM mode the tap only switches back to PICKER and hides the keyboard, without
     * moving the pager.
     */
    private val amountPickListener = object : TopupAmountsPagerAdapter.OnAmountSelectedListener {
        override fun onAmountSelected(amount: Int) {
            if (amountInputState == AmountInputState.PICKER) {
                amountsViewPager.setCurrentItem(amount, true)
            } else {
                setAmountInputState(AmountInputState.PICKER, showKeyboard = false)
            }
        }
    }
    private lateinit var topupAmountsViewModel: TopupAmountsViewModel

    /**
     * Both paths return the inflated root, but only the valid path binds the lateinit views and
     * listeners.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val root = inflater.inflate(R.layout.mva10_nav_quick_action_edit_automatic_topup_data_fragment,
                                    container,
                                    false)

        //region set up variables with original values
        if (arguments?.getParcelable<AutomaticTopup>(
                        "AUTOMATIC_TOPUP") == null) {
            AppLogger.logDebug(LogCategory.UI, "Invalid Automatic Topup provided! Closing quickaction")
            // Returning right after this leaves every lateinit field unassigned; onViewCreated
            // relies on that state to skip its setup.
            resetNavQuickAction()
            // page view tracking is skipped on this path
            return root
        }

        // The null check above ensures the argument exists at this point, so both force-unwraps
        // hold.
        originalAutomaticTopup = arguments!!.getParcelable("AUTOMATIC_TOPUP")!!
        //endregion

        //region bind UI elements
        weeklyOption = root.findViewById(R.id.automatic_topup_frequency_weekly)
        monthlyOption = root.findViewById(R.id.automatic_topup_frequency_monthly)
        thresholdOption = root.findViewById(R.id.automatic_topup_frequency_threshold)

        daysTitle = root.findViewById(R.id.automatic_topup_days_title)
        triggersRecyclerView = root.findViewById(R.id.automatic_topup_triggers_rv)
        daysDisclaimer = root.findViewById(R.id.automatic_topup_days_disclaimer)

        amountTitle = root.findViewById(R.id.automatic_topup_amount_title)
        amountsViewPager = root.findViewById(R.id.automatic_topup_amounts_viewpager)
        customAmountInputLayout = root.findViewById(R.id.automatic_topup_custom_amount_inputlayout)
        customAmountTitle = root.findViewById(R.id.automatic_topup_custom_amount_title)
        customAmountEditText = root.findViewById(R.id.automatic_topup_custom_amount_edittext)

        continueButton = root.findViewById(R.id.automatic_topup_submit_btn)

        customThresholdInputLayout = root.findViewById(R.id.automatic_topup_custom_threshold_inputlayout)
        customThresholdEditText = root.findViewById(R.id.automatic_topup_custom_threshold_edittext)

        // The hint comes from StringUtils by text key rather than from a string resource.
        customThresholdInputLayout.setHint(StringUtils.getText("texts.mva10.payments.automatic.topup.custom.threshold.hint"))
        customThresholdInputLayout.isErrorEnabled = false

        customThresholdEditText.addDecimalInputFilter(true)
        // AutoScaleTextDrawable draws the given symbol as the start compound drawable, next to the
        // entered number; the amount field below gets the same treatment.
        customThresholdEditText.setCompoundDrawables(AutoScaleTextDrawable(customThresholdEditText,
                                                                           "\u20ac",
                                                                           false,
                                                                           true), null, null, null)
        // Focusing the field hides an error left by a failed submit; getSelectedTrigger shows it
        // again if the next submit still fails.
        customThresholdEditText.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                customThresholdInputLayout.isErrorEnabled = false
            }
        }

        customAmountEditText.setCompoundDrawables(AutoScaleTextDrawable(customAmountEditText,
                                                                        "\u20ac",
                                                                        false,
                                                                        true), null, null, null)
        // Focusing hides the amount error; getSelectedAmount enables it again on the next invalid
        // submit.
        customAmountEditText.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                customAmountInputLayout.isErrorEnabled = false
            }
        }
        customAmountEditText.addDecimalInputFilter()
        //endregion

        //region set up UI
        //region main amount
        val amountsContainer = root.findViewById<LinearLayout>(R.id.automatic_topup_amounts_viewpager_container)
        // A tap anywhere on the pager container only leaves CUSTOM mode; in PICKER mode it does
        // nothing.
        amountsContainer.setOnClickListener(this::onAmountsContainerClick)

        customAmountTitle.setOnClickListener(this::onCustomAmountTitleClick)
        // Only a positive original amount is written into the custom field. A null or zero amount
        // leaves the field empty, so onTopupAmountsLoaded later keeps PICKER instead of CUSTOM.
        originalAutomaticTopup.amount?.let {
            if (it > 0) {
                customAmountEditText.setAmountFromCents(it)
            }
        }
        // The screen always starts in PICKER here; the final amount mode is chosen in
        // onTopupAmountsLoaded, once the amounts exist, from whether the line above filled the
        // field.
        setAmountInputState(AmountInputState.PICKER, false)
        // #endregion

        // region frequency

        triggersRecyclerView.layoutManager = LinearLayoutManager(inflater.context, RecyclerView.HORIZONTAL, false)
        // Two spacing values, read from dimension resources, are handed to SpacingItemDecoration
        // for the horizontal trigger list.
        val edgeMarginForRecyclerView = inflater.context.resources.getDimensionPixelSize(R.dimen.automatic_topup_days_recycler_view_outer_item_margin)
        val internalMarginForRecyclerView = inflater.context.resources.getDimensionPixelSize(R.dimen.automatic_topup_days_recycler_view_inner_item_margin)
        val layoutManager = SpacingItemDecoration(edgeMarginForRecyclerView, internalMarginForRecyclerView)
        triggersRecyclerView.addItemDecoration(layoutManager)

        //endregion options
        weeklyOption.setOnClickListener(this::onWeeklyClick)
        monthlyOption.setOnClickListener(this::onMonthlyClick)
        // All three tabs go through setFrequency, so a tap that crosses between THRESHOLD and
        // non-THRESHOLD leaves this screen instead of switching tabs.
        thresholdOption.setOnClickListener(this::onThresholdClick)

        //region buttons
        root.findViewById<MCareButton>(R.id.automatic_topup_delete_btn).setOnClickListener(this::onDeleteClick)
        continueButton.setOnClickListener(this::onSubmitClick)
        //endregion

        // set initial state
        setFrequency(originalAutomaticTopup.frequency)

        //endregion

        getUdlService().trackScreen(getUdlService().createScreenContextWithData(AnalyticsTracker2.ScreenEvent.PAGE_VIEW_EDIT_AUTOMATIC_TOPUP_DATA,
                      mapOf(AnalyticsTracker2.TrackingKey.CONTEXT_FREQUENCY to originalAutomaticTopup.frequency.toString(),
                            AnalyticsTracker2.TrackingKey.CONTEXT_TRIGGER to (originalAutomaticTopup.day?.toString()
                                    ?: ""),
                            AnalyticsTracker2.TrackingKey.AMOUNT to (originalAutomaticTopup.amount?.toString()
                                    ?: ""))),
               this)
        // Before this return, setFrequency has applied the original frequency, which also builds
        // the trigger adapter and enables the continue button. The page view tracked just above
        // reports a null day or amount as an empty string.
        return root
    }

    /**
     * Tap on the pager area; see amountsContainer in onCreateView.
     */
    private fun onAmountsContainerClick(view: View) {
        if (amountInputState == AmountInputState.CUSTOM) {
            setAmountInputState(AmountInputState.PICKER, /*showKeyboard*/ false)
        }
    }

    /**
     * Toggles between the two modes. showKeyboard is passed as true, but setAmountInputState uses
     * it only when entering CUSTOM.
     */
    private fun onCustomAmountTitleClick(view: View) {
        setAmountInputState(if (amountInputState == AmountInputState.CUSTOM) {
            AmountInputState.PICKER
        } else {
            AmountInputState.CUSTOM
        }, /*showKeyboard*/ true)
    }

    private fun onWeeklyClick(view: View) {
        setFrequency(TopupPeriodicity.WEEKLY)
    }

    private fun onMonthlyClick(view: View) {
        setFrequency(TopupPeriodicity.MONTHLY)
    }

    private fun onThresholdClick(view: View) {
        setFrequency(TopupPeriodicity.THRESHOLD)
    }

    /**
     * Runs after onCreateView, so on the valid path the views are bound before any observer can
     * fire.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // If onCreateView bailed out, no view model is created or observed and no amounts are
        // requested.
        if (!::originalAutomaticTopup.isInitialized) return

        //region view model set up

        automaticTopupViewModel = ViewModelProvider(this).get(AutomaticPaymentViewModel::class.java)
        // The submit flow takes two steps: an objectLiveData emission shows the loading layer,
        // then the autoThresholdLiveData result hides it and navigates.
        automaticTopupViewModel.objectLiveData
                .observe(viewLifecycleOwner, Observer { this.onAutomaticTopupUpdated(it) })
        automaticTopupViewModel.autoThresholdLiveData
                .observe(viewLifecycleOwner, Observer { this.onOperationResult(it) })

        topupAmountsViewModel = ViewModelProvider(this).get(TopupAmountsViewModel::class.java)
        // Amount loading follows the same pattern: a requestEvents emission shows the loading
        // layer, and topupAmountsEvents delivers the payload.
        topupAmountsViewModel.requestEvents
                .observe(viewLifecycleOwner, Observer { this.onAmountsRefreshed(it) })
        topupAmountsViewModel.topupAmountsEvents
                .observe(viewLifecycleOwner, Observer { this.onTopupAmountsLoaded(it) })

        // msisdn is force-unwrapped; the response arrives only through the two observers
        // registered just above.
        topupAmountsViewModel.loadTopupAmounts(originalAutomaticTopup.msisdn!!)
        //endregion
    }

    // region Event Handlers for Events
    private fun onAutomaticTopupUpdated(result: Any?) {
        // The update is sent: the loading layer shows until its result arrives.
        hideKeyboardAndShowLoading()
    }

    private fun onOperationResult(result: ScreenContent?) {
        // Runs for every result, null included; a null result only hides the loading layer.
        goBack()

        // A null result stops after goBack. A non-null result of any type leads to the operation
        // result screen, and only a SUCCESS result also posts EmptyEvent on the EventBus.
        result?.let {
            if (it.type == OperationResultType.SUCCESS) {
                AppLogger.logDebug(LogCategory.MCARE, "Will signal AutomaticTopupsChanged event to refresh")
                EventBus.post(EmptyEvent())
            }

            AppLogger.logDebug(LogCategory.MCARE, "Got Result at edit automatic topup! Will launch operationresult")

            val navController = navController
            val bundle = Bundle()

            arguments?.let { bundle.putAll(it) }
            bundle.putParcelable("OPERATION_RESULT", it)
            // The tracking values are the ones read at the last submit. Because they use toString
            // on nullable fields, a missing amount, trigger or frequency is sent as the text null,
            // not as an empty string.
            bundle.putParcelable("ARG_UDL_OPERATION_RESULT", OperationResultNavQuickActionFragment.UdlContextFactory.createContext(
                    AnalyticsTracker2.ScreenEvent.PAGE_VIEW_EDIT_AUTOMATIC_TOPUP_DATA_OPERATIONRESULT_SUCCESS,
                    AnalyticsTracker2.ScreenEvent.PAGE_VIEW_EDIT_AUTOMATIC_TOPUP_DATA_OPERATIONRESULT_ERROR,
                    it,
                    mapOf(AnalyticsTracker2.TrackingKey.AMOUNT to selectedAmount.toString(),
                          AnalyticsTracker2.TrackingKey.IS_CUSTOM_AMOUNT to (AmountInputState.CUSTOM == amountInputState).toString(),
                          AnalyticsTracker2.TrackingKey.CONTEXT_FREQUENCY to frequency.toString(),
                          AnalyticsTracker2.TrackingKey.CONTEXT_TRIGGER to selectedTrigger.toString())))
            // The result screen gets back enabled, unlike the amounts error navigation, which
            // passes false.
            bundle.putBoolean("nav_quick_action_back_enabled", true)

            navController.navigate(R.id.action_to_OperationResultNavQuickActionFragment, bundle)
        }
    }

    private fun onAmountsRefreshed(result: Any?) {
        // The amounts are requested: the loading layer shows until they arrive.
        hideKeyboardAndShowLoading()
    }

    /**
     * As in onOperationResult, goBack runs first for every payload, before any branching.
     */
    private fun onTopupAmountsLoaded(payload: TopupAmountsViewModel.TopupAmountsPayload?) {
        goBack()

        //region populating the amounts
        if (payload == null || !payload.eligible) {
            // A null payload or one not marked eligible leads to the amounts error screen. Its
            // tracking data uses the original top-up values, since nothing has been selected yet.
            AppLogger.logDebug(LogCategory.UI, "topupAmounts not eligible")

            // go to ERROR
            val navController = navController
            val bundle = Bundle()
            arguments?.let { bundle.putAll(it) }
            bundle.putParcelable("OPERATION_RESULT", payload?.operationResult!!)
            bundle.putParcelable("ARG_UDL_OPERATION_RESULT", OperationResultNavQuickActionFragment.UdlContextFactory.createContext(
                    AnalyticsTracker2.ScreenEvent.PAGE_VIEW_EDIT_AUTOMATIC_TOPUP_DATA_AMOUNTS_OPERATIONRESULT_ERROR,
                    AnalyticsTracker2.ScreenEvent.PAGE_VIEW_EDIT_AUTOMATIC_TOPUP_DATA_AMOUNTS_OPERATIONRESULT_ERROR,
                    payload?.operationResult!!,
                    mapOf(
                            AnalyticsTracker2.TrackingKey.CONTEXT_FREQUENCY to originalAutomaticTopup.frequency.toString(),
                            AnalyticsTracker2.TrackingKey.CONTEXT_TRIGGER to originalAutomaticTopup.day?.toString()
                                    .orEmpty(),
                            AnalyticsTracker2.TrackingKey.AMOUNT to originalAutomaticTopup.amount?.toString()
                                    .orEmpty())))
            // This navigation sets back to false; the others in this fragment set it to true.
            bundle.putBoolean("nav_quick_action_back_enabled", false)
            navController.navigate(R.id.action_editAutomaticTopupData_to_AmountsErrorOperationResultNavQuickActionFragment, bundle)

        } else {
            AppLogger.logDebug(LogCategory.UI, "topupAmounts number is eligible. prefilling amounts")
            // amountPickListener is handed to the adapter, so taps on pages come back through it
            // to switch mode or move the pager.
            amountsViewPager.adapter = TopupAmountsPagerAdapter(requireContext(),
                                                                    payload.amounts!!,
                                                                    amountPickListener)

            // Set the initial position to the middle of the amounts
            val initialAmountIndex = amountsViewPager.adapter?.count?.div(2) ?: 0
            // Integer division picks the middle page. For example, 5 amounts give index 2 and 4
            // amounts also give index 2; without an adapter the index is 0.
            amountsViewPager.currentItem = initialAmountIndex

            //region set the error message according to min and max value
            val error = StringUtils.getText("texts.mva10.payments.automatic.topup.invalid.amount")
            // Both placeholders are replaced in the localized text. For example, a
            // formattedMinimum of 5 and a formattedMaximum of 50 fill both slots, while a null
            // value leaves that slot empty.
            val errorWithMinValue = error.replace("{{minValue}}", payload.formattedMinimum ?: "")
            // The text is set once here; getSelectedAmount and setAmountInputState only toggle
            // whether it is shown.
            customAmountInputLayout.setError(errorWithMinValue.replace("{{maxValue}}", payload.formattedMaximum ?: ""))
            // endregion

            //region make sure the appropriate input state is set
            if (customAmountEditText.text.isNullOrEmpty()) {
                // An empty field means there was no positive original amount, so the picker is
                // used. A prefilled field keeps the original custom amount visible in CUSTOM mode.
                setAmountInputState(AmountInputState.PICKER, showKeyboard = false)
            } else {
                setAmountInputState(AmountInputState.CUSTOM, showKeyboard = false)
            }
            //endregion

            //endregion
        }
    }

    // endregion
    private fun onSubmitClick(view: View) {
        // Moves focus to the clicked view, when it can take focus, before the fields are read.
        view.requestFocus()

        // get selection from UI
        selectedTrigger = getSelectedTrigger()

        // Both readers run even when the trigger is already null, so one click can show the errors
        // of both fields at once.
        selectedAmount = getSelectedAmount()

        // If any of the three values is missing, nothing is tracked or submitted; the only
        // feedback is the field errors set by the two readers.
        if (selectedAmount != null && selectedTrigger != null && frequency != null) {
            getUdlService().trackClick(getUdlService().createClickContextWithData(AnalyticsTracker2.ScreenEvent.EVENT_CLICK_SUBMIT_AT_EDIT_AUTOMATIC_TOPUP_DATA,
                          mapOf(AnalyticsTracker2.TrackingKey.AMOUNT to selectedAmount.toString(),
                                AnalyticsTracker2.TrackingKey.IS_CUSTOM_AMOUNT to (AmountInputState.CUSTOM == amountInputState).toString(),
                                AnalyticsTracker2.TrackingKey.CONTEXT_FREQUENCY to frequency.toString(),
                                AnalyticsTracker2.TrackingKey.CONTEXT_TRIGGER to selectedTrigger.toString())))
            // Nothing is returned here; progress and the outcome come back through the
            // autoThresholdLiveData and objectLiveData observers.
            automaticTopupViewModel.submitAutomaticThreshold(originalAutomaticTopup,
                                                         selectedAmount!!,
                                                         frequency!!,
                                                         selectedTrigger!!)
        }
    }

    /**
     * Deletion is not performed here. The original top-up is handed to the remove confirmation
     * screen, and the tracked values use toString, so a null amount or day is sent as null.
     */
    private fun onDeleteClick(view: View) {
        getUdlService().trackClick(getUdlService().createClickContextWithData(AnalyticsTracker2.ScreenEvent.EVENT_CLICK_REMOVE_AT_EDIT_AUTOMATIC_TOPUP_DATA,
                      mapOf(AnalyticsTracker2.TrackingKey.AMOUNT to originalAutomaticTopup.amount.toString(),
                            AnalyticsTracker2.TrackingKey.CONTEXT_FREQUENCY to originalAutomaticTopup.frequency.toString(),
                            AnalyticsTracker2.TrackingKey.CONTEXT_TRIGGER to originalAutomaticTopup.day.toString())))

        val navController = navController
        val bundle = Bundle()
        arguments?.let { bundle.putAll(it) }
        bundle.putParcelable("AUTOMATIC_TOPUP", originalAutomaticTopup)
        // The title is passed as a text key, not as resolved text.
        bundle.putString("nav_quick_action_title", "texts.mva10.payments.automatic.topup.remove.confirmation.nav.quickaction.title")
        bundle.putBoolean("nav_quick_action_back_enabled", true)
        navController.navigate(R.id.action_editAutomaticTopupData_to_RemoveAutomaticTopupConfirmationNavQuickActionFragment, bundle)
    }

    /**
     * @return the amount selected registered as a valid one or null
     */
    private fun getSelectedAmount(): Int? {
        // check selected amount
        return when (amountInputState) {
            // The result is whatever the adapter returns for the current page; this branch does no
            // range or step validation.
            AmountInputState.PICKER -> {
                val adapter = amountsViewPager.adapter
                val amountPickerAdapter = adapter as TopupAmountsPagerAdapter
                amountPickerAdapter.getAmount(amountsViewPager.currentItem)
            }
            AmountInputState.CUSTOM -> {
                // validate custom text
                val customAmount = customAmountEditText.parseCents()
                // Valid means positive, inside the payload's minimum and maximum, and a multiple
                // of 50. For example, with bounds 500 and 5000: 1250 passes, 1225 fails the step
                // and 6000 fails the maximum. Without a loaded payload both bounds fall back to 0,
                // so no positive value passes.
                val isCustomAmountValid = customAmount > 0 && (customAmount >= (topupAmountsViewModel.topupAmountsEvents.value?.minimum ?: 0) &&
                                                               customAmount <= (topupAmountsViewModel.topupAmountsEvents.value?.maximum ?: 0)) &&
                                          customAmount % 50 == 0

                // Only the visibility of the error is toggled here; its text was set in
                // onTopupAmountsLoaded.
                customAmountInputLayout.setErrorEnabled(!isCustomAmountValid)

                if (isCustomAmountValid) customAmount else null
            }
        }
    }

    /**
     * @return the trigger threshold selected registered as a valid one or null
     */
    private fun getSelectedTrigger(): Int? {
        // check selected trigger or custom threshold input
        return if (triggerInputState == TriggerInputState.PICKER) {
            // With no AutomaticTopupDayAdapter attached, or no selection reported, the trigger is
            // null and the submit is skipped.
            val adapter = triggersRecyclerView.adapter as? AutomaticTopupDayAdapter
            adapter?.getSelectedValue()
        } else {
            // A positive multiple of 50 is accepted. For example, 1000 passes, while 1010 and 0
            // are rejected and show the threshold error text.
            val customThreshold = customThresholdEditText.parseCents()

            //region custom threshold error handling
            if (customThreshold > 0 && customThreshold % 50 == 0) {
                // clear error
                customThresholdInputLayout.error = null
                customThresholdInputLayout.isErrorEnabled = false

                customThreshold
            } else {
                customThresholdInputLayout.error = StringUtils.getText("texts.mva10.payments.automatic.topup.custom.threshold.error")
                customThresholdInputLayout.isErrorEnabled = true

                null
            }
            //endregion
        }
    }
    //endregion

    //region logic for UI selection

    private fun setAmountInputState(state: AmountInputState, showKeyboard: Boolean) {
        // The pager and both titles stay visible in both modes; only whether the pager is enabled
        // changes.
        AppLogger.logDebug(LogCategory.UI, "setAmountInputUIState state ordinal ${state.ordinal}")


        amountTitle.visibility = View.VISIBLE
        amountsViewPager.visibility = View.VISIBLE
        amountsViewPager.isEnabled = (state != AmountInputState.CUSTOM)

        customAmountTitle.visibility = View.VISIBLE

        // INVISIBLE, not GONE, keeps the space of the custom field in PICKER mode, so the layout
        // does not shift when toggling. The threshold field uses GONE instead.
        customAmountInputLayout.visibility = if (state == AmountInputState.CUSTOM) View.VISIBLE else View.INVISIBLE

        // Entering CUSTOM hides any stale error until the next submit validates the field again.
        if (state == AmountInputState.CUSTOM) {
            if (showKeyboard) {
                KeyboardUtils.showKeyboard(context, customAmountEditText)
            }
            customAmountInputLayout.setErrorEnabled(false)
        }
        // Unlike setTriggerInputState, there is no same-state check here, so every PICKER call
        // clears focus and hides the keyboard.
        if (state == AmountInputState.PICKER) {
            customAmountEditText.clearFocus()
            KeyboardUtils.hideKeyboard(view)
        }

        // The state is stored last, so the blocks above compare only against the requested state,
        // never the old one.
        amountInputState = state
    }

    /**
     * Called once from onCreateView with the original frequency, which passes both guards because
     * frequency is still null, and again on each tab tap.
     */
    private fun setFrequency(frequencyValue: TopupPeriodicity) {
        // need to mark it as selected
        if (frequency == frequencyValue) {
            AppLogger.logDebug(LogCategory.UI, "frequency was already this one, skipping")
            return // nothing to do here
        }

        // switching from or to threshold redirects the user to remove
        if ((originalAutomaticTopup.frequency == TopupPeriodicity.THRESHOLD) != (frequencyValue == TopupPeriodicity.THRESHOLD)) {
            // The comparison is true when exactly one of the original and the requested frequency
            // is THRESHOLD. For example, MONTHLY to WEEKLY stays here, while MONTHLY to THRESHOLD
            // or THRESHOLD to WEEKLY goes to the remove confirmation, with the requested value
            // passed as AUTOMATIC_TOPUP_FREQUENCY.
            AppLogger.logDebug(LogCategory.UI, "going to remove confirmation due to incompatible frequencies")
            val navController = navController
            val bundle = Bundle()
            arguments?.let { bundle.putAll(it) }
            bundle.putParcelable("AUTOMATIC_TOPUP", originalAutomaticTopup)
            bundle.putString("AUTOMATIC_TOPUP_FREQUENCY", frequencyValue.toString())
            bundle.putBoolean("nav_quick_action_back_enabled", true)
            navController.navigate(R.id.action_editAutomaticTopupData_to_RemoveAutomaticTopupConfirmationNavQuickActionFragment, bundle)

            return
        }


        // Stored only after both guards, so a redirect leaves the previous tab, adapter and
        // frequency unchanged.
        this.frequency = frequencyValue

        when (frequencyValue) {
            TopupPeriodicity.WEEKLY -> {
                daysTitle.setSanitizedText("texts.mva10.payments.automatic.topup.frequency.weekly.day.title")
                daysDisclaimer.visibility = View.VISIBLE
                daysDisclaimer.setSanitizedText("texts.mva10.payments.automatic.topup.frequency.weekly.day.disclaimer")

                weeklyOption.useBoldFont()
                monthlyOption.useRegularFont()
                thresholdOption.useRegularFont()

                weeklyOption.isSelected = true
                monthlyOption.isSelected = false
                thresholdOption.isSelected = false
            }

            TopupPeriodicity.MONTHLY -> {
                daysTitle.setSanitizedText("texts.mva10.payments.automatic.topup.frequency.monthly.day.title")
                daysDisclaimer.visibility = View.VISIBLE
                daysDisclaimer.setSanitizedText("texts.mva10.payments.automatic.topup.frequency.monthly.day.disclaimer")

                weeklyOption.useRegularFont()
                monthlyOption.useBoldFont()
                thresholdOption.useRegularFont()

                weeklyOption.isSelected = false
                monthlyOption.isSelected = true
                thresholdOption.isSelected = false
            }

            TopupPeriodicity.THRESHOLD -> {
                daysTitle.setSanitizedText("texts.mva10.payments.automatic.topup.frequency.threshold.title")
                daysDisclaimer.visibility = View.GONE

                weeklyOption.useRegularFont()
                monthlyOption.useRegularFont()
                thresholdOption.useBoldFont()

                weeklyOption.isSelected = false
                monthlyOption.isSelected = false
                thresholdOption.isSelected = true
            }
            // _UNKNOWN is displayed like MONTHLY, but frequency stays _UNKNOWN, and that value is
            // given to the adapter and sent on submit.
            TopupPeriodicity._UNKNOWN -> {
                // default case to monthly
                daysTitle.setSanitizedText("texts.mva10.payments.automatic.topup.frequency.monthly.day.title")
                daysDisclaimer.visibility = View.VISIBLE
                daysDisclaimer.setSanitizedText("texts.mva10.payments.automatic.topup.frequency.monthly.day.disclaimer")

                weeklyOption.useRegularFont()
                monthlyOption.useBoldFont()
                thresholdOption.useRegularFont()

                weeklyOption.isSelected = false
                monthlyOption.isSelected = true
                thresholdOption.isSelected = false

            }
        }


        // A new adapter is built for every accepted frequency. A day tap or a threshold tap also
        // enables the continue button.
        val adapter = AutomaticTopupDayAdapter(frequencyValue, object : AutomaticTopupDayAdapter.OnItemClickListener {
            override fun onDaySelected() {
                setTriggerInputState(TriggerInputState.PICKER, /*showKeyboard*/ true)
                continueButton.isEnabled = true
            }

            override fun onThresholdSelected() {
                setTriggerInputState(TriggerInputState.CUSTOM, /*showKeyboard*/ true)
                continueButton.isEnabled = true
            }
        })

        // check if original day was selected

        if (frequencyValue == originalAutomaticTopup.frequency) {
            // setTriggerInputState must run before the prefill because changing state clears the
            // threshold text. The selected position equals the thresholds count, the index just
            // past the last threshold entry.
            if (frequencyValue == TopupPeriodicity.THRESHOLD) {
                setTriggerInputState(TriggerInputState.CUSTOM, /*showKeyboard*/ false)
                originalAutomaticTopup.thresholdBalance?.let { customThresholdEditText.setAmountFromCents(it) }
                adapter.setSelectedPosition(adapter.getThresholds().size)
            } else {
                setTriggerInputState(TriggerInputState.PICKER, /*showKeyboard*/ false)
                // The original day is passed directly as the adapter position.
                originalAutomaticTopup.day?.let { adapter.setSelectedPosition(it) }
            }

            // The original selection is restored, so the form can be submitted without further
            // taps.
            continueButton.isEnabled = true
        } else {
            // nothing is preselected for a frequency other than the original one
            setTriggerInputState(TriggerInputState.PICKER, /*showKeyboard*/ false)
            // The button stays disabled until an adapter item tap fires onDaySelected or
            // onThresholdSelected.
            continueButton.isEnabled = false
        }


        triggersRecyclerView.adapter = adapter
        triggersRecyclerView.adapter.let {
            val adapter = it as? AutomaticTopupDayAdapter
            // The selected value, if any and not negative, is used as the scroll position so the
            // preselected item comes into view.
            adapter?.getSelectedValue()?.let { position -> if (position >= 0) triggersRecyclerView.scrollToPosition(position) }
        }
    }

    /**
     * Only the threshold field is reset on a mode change; the day adapter selection is left as it
     * is.
     */
    private fun setTriggerInputState(state: TriggerInputState, showKeyboard: Boolean) {
        // Reselecting the current mode keeps the typed threshold, because the early return skips
        // the reset below.
        if (triggerInputState == state) {
            AppLogger.logDebug(LogCategory.UI, "setTriggerInputUIState state was already ${state.name}, doing nothing")
            return
        } else {
            AppLogger.logDebug(LogCategory.UI, "setTriggerInputUIState change state to ${state.name}")
        }

        //**** begin resetting inputs
        customThresholdEditText.setText(null)
        customThresholdInputLayout.isErrorEnabled = false
        //**** end resetting inputs


        customThresholdInputLayout.visibility = if (state == TriggerInputState.CUSTOM) View.VISIBLE else View.GONE

        if (state == TriggerInputState.CUSTOM && showKeyboard) {
            KeyboardUtils.showKeyboard(context, customThresholdEditText)
        }
        if (state == TriggerInputState.PICKER) {
            customThresholdEditText.clearFocus()
            KeyboardUtils.hideKeyboard(view)
        }

        // Stored last so that the same-state check above compares against the previous mode.
        triggerInputState = state
    }

    //endregion
}
