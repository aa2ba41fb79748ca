/*
 * Lets the user choose how an automatic top-up is triggered (weekly, monthly or by threshold) and
 * then a trigger value, before navigating to the next step. onCreateView binds the views, wires
 * the listeners, puts the input into PICKER mode and preselects THRESHOLD. selectFrequency
 * restyles the three options and installs a fresh AutomaticTopupDayAdapter. That adapter's
 * callbacks switch between list selection and typed entry through applyInputMode, which keeps the
 * shared inputMode state. Continue reads the value through getSelectedTrigger and forwards the
 * frequency, the trigger and the incoming arguments as navigation arguments.
 */
package com.ixvoza.mCare.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.ixvoza.mCare.R
import com.ixvoza.mCare.analytics.AnalyticsTracker2
import com.ixvoza.mCare.extensions.addDecimalInputFilter
import com.ixvoza.mCare.extensions.parseCents
import com.ixvoza.mCare.model.types.TopupPeriodicity
import com.ixvoza.mCare.ui.base.MCareButton
import com.ixvoza.mCare.ui.base.MCareTextView
import com.ixvoza.mCare.ui.custom.AutomaticTopupDayAdapter
import com.ixvoza.mCare.ui.custom.AutoScaleTextDrawable
import com.ixvoza.mCare.ui.custom.SpacingItemDecoration
import com.ixvoza.mCare.utils.KeyboardUtils
import com.ixvoza.mCare.utils.StringUtils
import com.ixvoza.mCare.utils.debug.AppLogger

class CreateAutomaticTopupFrequencyNavQuickActionFragment : NavQuickActionFragment() {

  /**
   * PICKER takes the trigger from the adapter's selection; CUSTOM shows the text field and takes
   * the typed amount instead.
   */
  enum class InputMode {
    PICKER, CUSTOM
  }

  private lateinit var weeklyOption: MCareTextView
  private lateinit var monthlyOption: MCareTextView
  private lateinit var thresholdOption: MCareTextView
  private lateinit var daysTitle: MCareTextView
  private lateinit var daysDisclaimer: MCareTextView
  private lateinit var triggersRecyclerView: RecyclerView
  private lateinit var continueButton: MCareButton
  private lateinit var cancelButton: MCareButton
  private lateinit var customThresholdInputLayout: TextInputLayout
  private lateinit var customThresholdInputEditText: TextInputEditText

  /**
   * Stays null until the first applyInputMode call in onCreateView, so that first call never
   * matches the early-return guard and always runs in full.
   */
  private var inputMode: InputMode? = null
  /**
   * Stays null until selectFrequency runs; Continue only navigates once it is set.
   */
  private var frequency: TopupPeriodicity? = null

  /**
   * Returns null when no usable trigger exists. In CUSTOM mode it also sets or clears the field
   * error, so calling it shows the validation result to the user.
   */
  private fun getSelectedTrigger(): Int? {
    if (inputMode == InputMode.PICKER) {
      return (triggersRecyclerView.adapter as? AutomaticTopupDayAdapter)?.getSelectedValue()
    } else {
      val enteredValue = customThresholdInputEditText.parseCents()
      // Custom thresholds must be positive multiples of 50
      val isValid = enteredValue > 0 && enteredValue % 50 == 0

      // For example, 1050 passes because 1050 % 50 == 0, while 1025 and 0 fail, show the error and
      // yield null.
      return if (isValid) {
        customThresholdInputLayout.error = null
        customThresholdInputLayout.isErrorEnabled = false
        enteredValue
      } else {
        customThresholdInputLayout.error = StringUtils.getText("texts.mva10.payments.automatic.topup.custom.threshold.error")
        customThresholdInputLayout.isErrorEnabled = true
        null
      }
    }
  }

  private fun selectFrequency(freq: TopupPeriodicity) {
    // Tapping the option that is already chosen returns here, so the current adapter, its
    // selection and any typed amount are kept.
    if (frequency == freq) {
      AppLogger.logDebug(
        AppLogger.LogCategory.UI,
        "frequency was already this one, skipping"
      )
      return
    }

    frequency = freq
    // Continue stays disabled until one of the new adapter's callbacks below reports a choice.
    continueButton.isEnabled = false
    customThresholdInputLayout.visibility = View.GONE

    // If the mode is already PICKER this call returns early, which is why the field is also hidden
    // directly on the line above.
    applyInputMode(InputMode.PICKER)

    when (freq) {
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

      // _UNKNOWN is shown exactly like MONTHLY.
      TopupPeriodicity.MONTHLY, TopupPeriodicity._UNKNOWN -> {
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
        // Threshold is the only frequency that hides the disclaimer.
        daysDisclaimer.visibility = View.GONE
        weeklyOption.useRegularFont()
        monthlyOption.useRegularFont()
        thresholdOption.useBoldFont()

        weeklyOption.isSelected = false
        monthlyOption.isSelected = false
        thresholdOption.isSelected = true
      }

      else -> {
      }
    }

    // Each frequency change replaces the adapter and drops the previous selection. A day choice
    // returns to picker mode, while onThresholdSelected opens typed entry; both enable Continue.
    triggersRecyclerView.adapter = AutomaticTopupDayAdapter(freq, object : AutomaticTopupDayAdapter.OnItemClickListener {
      override fun onDaySelected() {
        applyInputMode(InputMode.PICKER)
        continueButton.isEnabled = true
      }

      override fun onThresholdSelected() {
        applyInputMode(InputMode.CUSTOM)
        continueButton.isEnabled = true
      }
    })
  }

  private fun applyInputMode(state: InputMode) {

    // Without this guard, repeated callbacks would clear typed text and toggle the keyboard each
    // time.
    if (inputMode == state) {
      AppLogger.logDebug(
        AppLogger.LogCategory.UI,
        "setTriggerInputUIState state was already ${state.name}, doing nothing"
      )
      return
    }

    AppLogger.logDebug(
      AppLogger.LogCategory.UI,
      "setTriggerInputUIState change state to ${state.name}"
    )

    // Input ui state changed, clean up
    customThresholdInputEditText.setText(null)
    // Clearing the text on every mode change keeps a stale amount from an earlier CUSTOM session
    // from being read after switching back.
    customThresholdInputLayout.isErrorEnabled = false

    when (state) {
      InputMode.PICKER -> customThresholdInputLayout.visibility = View.GONE
      InputMode.CUSTOM -> customThresholdInputLayout.visibility = View.VISIBLE
    }

    if (state == InputMode.CUSTOM) {
      KeyboardUtils.showKeyboard(context, customThresholdInputEditText)
    }

    if (state == InputMode.PICKER) {
      customThresholdInputEditText.clearFocus()
      KeyboardUtils.hideKeyboard(view)
    }

    // Stored last, so the guard above always reflects the mode whose UI has actually been applied.
    inputMode = state
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View {

    val view = inflater.inflate(
      R.layout.mva10_nav_quick_action_create_automatic_topup_frequency_fragment,
      container,
      false
    )

    weeklyOption = view.findViewById(R.id.automatic_topup_frequency_weekly)
    monthlyOption = view.findViewById(R.id.automatic_topup_frequency_monthly)
    thresholdOption = view.findViewById(R.id.automatic_topup_frequency_threshold)

    daysTitle = view.findViewById(R.id.automatic_topup_days_title)
    triggersRecyclerView = view.findViewById(R.id.automatic_topup_triggers_rv)
    daysDisclaimer = view.findViewById(R.id.automatic_topup_days_disclaimer)

    continueButton = view.findViewById(R.id.automatic_topup_continue)
    cancelButton = view.findViewById(R.id.automatic_topup_cancel)

    customThresholdInputLayout = view.findViewById(R.id.automatic_topup_custom_threshold_inputlayout)
    customThresholdInputEditText = view.findViewById(R.id.automatic_topup_custom_threshold_edittext)

    val context = inflater.context
    // The trigger options scroll horizontally, spaced by the decoration built below.
    triggersRecyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
    val outerMargin = inflater.context.resources.getDimensionPixelSize(R.dimen.automatic_topup_days_recycler_view_outer_item_margin)
    val innerMargin = inflater.context.resources.getDimensionPixelSize(R.dimen.automatic_topup_days_recycler_view_inner_item_margin)
    val spacingItemDecoration = SpacingItemDecoration(outerMargin, innerMargin)

    customThresholdInputLayout.hint = StringUtils.getText("texts.mva10.payments.automatic.topup.custom.threshold.hint")
    customThresholdInputLayout.isErrorEnabled = false
    customThresholdInputEditText.addDecimalInputFilter(true)
    customThresholdInputEditText.setCompoundDrawables(AutoScaleTextDrawable(customThresholdInputEditText, "€", false, true), null, null, null)
    // Refocusing the field hides an error left by a failed Continue, so the user can correct the
    // amount.
    customThresholdInputEditText.setOnFocusChangeListener { _, hasFocus -> if (hasFocus) customThresholdInputLayout.isErrorEnabled = false }

    triggersRecyclerView.addItemDecoration(spacingItemDecoration)

    weeklyOption.setOnClickListener { selectFrequency(TopupPeriodicity.WEEKLY) }
    monthlyOption.setOnClickListener { selectFrequency(TopupPeriodicity.MONTHLY) }
    thresholdOption.setOnClickListener { selectFrequency(TopupPeriodicity.THRESHOLD) }

    cancelButton.setOnClickListener {
      getUdlService().trackClick(
        getUdlService().createClickContextFromAction(AnalyticsTracker2.ScreenEvent.EVENT_CLICK_CANCEL_AT_CREATE_AUTOMATIC_TOPUP_FREQUENCY)
      )
      resetNavQuickAction()
    }

    // This call runs fully because inputMode is still null: it clears and hides the field, hides
    // the keyboard and records PICKER. The later selectFrequency call then finds PICKER already
    // set and skips it.
    applyInputMode(InputMode.PICKER)

    continueButton.setOnClickListener {
      it.requestFocus()

      val trigger = getSelectedTrigger()
      val freq = frequency

      // When validation fails, nothing happens beyond the error already shown on the field.
      if (trigger != null && freq != null) {
        getUdlService().trackClick(
          getUdlService().createClickContextWithData(
            AnalyticsTracker2.ScreenEvent.EVENT_CLICK_CONTINUE_AT_CREATE_AUTOMATIC_TOPUP_FREQUENCY, mapOf(
              AnalyticsTracker2.TrackingKey.CONTEXT_FREQUENCY to freq.toString(),
              AnalyticsTracker2.TrackingKey.CONTEXT_TRIGGER to trigger.toString()
            )
          )
        )

        val navController = navController

        val navArgs = Bundle()
        // The incoming arguments are copied first, so data from earlier steps is passed on; the
        // keys written below replace any entries of the same name.
        arguments?.let { navArgs.putAll(it) }

        navArgs.putString("AUTOMATIC_TOPUP_FREQUENCY", freq.toString())
        // The trigger is either the adapter's selected value or the validated typed amount,
        // depending on inputMode.
        navArgs.putInt("AUTOMATIC_TOPUP_TRIGGER", trigger)
        navArgs.putBoolean("nav_quick_action_back_enabled", true)

        navController.navigate(
          R.id.action_createAutomaticTopupFrequency_to_createAutomaticTopupData,
          navArgs
        )
      }
    }

    // THRESHOLD is preselected on open. Because frequency is still null, the same-frequency guard
    // cannot skip this call.
    selectFrequency(TopupPeriodicity.THRESHOLD)

    // The page view is tracked only after the view is fully set up.
    getUdlService().trackScreen(
      getUdlService().createScreenContextFromEvent(AnalyticsTracker2.ScreenEvent.PAGE_VIEW_CREATE_AUTOMATIC_TOPUP_FREQUENCY),
      this
    )
    return view
  }
}
