/*
 * Shows the automatic top-up history as a list and lets the user filter it by a date range.
 * setupContent hands the list passed in the arguments to TopupHistoryViewModel, then observes the
 * view model: topupItems feeds the adapter and picks the page-view event, and operationResult
 * shows an error overlay. Range picks arrive through the RangeSelectionListener callbacks.
 * onRangeSelected opens a Material date range picker and applyDateRange sends the chosen interval
 * to the view model. onSelectionCleared asks the view model to reset the interval. Both show the
 * loader first.
 */
package com.ixvoza.mCare.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.util.Pair
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.datepicker.CalendarConstraints
import com.google.android.material.datepicker.DateValidatorPointBackward
import com.google.android.material.datepicker.MaterialDatePicker
import com.ixvoza.mCare.R
import com.ixvoza.mCare.analytics.AnalyticsTracker2.ScreenEvent
import com.ixvoza.mCare.model.ScreenContent
import com.ixvoza.mCare.extensions.showOperationResultOverlay
import com.ixvoza.mCare.ui.base.MCareTextView
import com.ixvoza.mCare.ui.custom.CampaignAdapter
import com.ixvoza.mCare.ui.custom.CampaignItemType
import com.ixvoza.mCare.ui.custom.RangeSelectionListener
import com.ixvoza.mCare.ui.models.TopupHistoryViewModel
import com.ixvoza.mCare.utils.DateUtils2
import java.util.Calendar

/**
 * Fragment used to display the automatic top-up history
 */
class AutomaticTopupHistoryFragment : BaseHeaderFragment(), RangeSelectionListener {

    /**
     * Scoped to this fragment, so the view model and its current interval survive configuration
     * changes.
     */
    private val viewModel by viewModels<TopupHistoryViewModel>()

    override fun setupSubheader(inflater: LayoutInflater, contentContainer: ViewGroup) {}

    override fun setupContent(
        inflater: LayoutInflater,
        contentContainer: ViewGroup,
        savedInstanceState: Bundle?,
    ) {
        val view = inflater.inflate(
            R.layout.mva10_fragment_automatic_topup_history,
            contentContainer,
            true
        )
        val adapter = CampaignAdapter(this)
        view.findViewById<RecyclerView>(R.id.recycler_view).apply {
            this.adapter = adapter
            layoutManager = LinearLayoutManager(context)
        }
        viewModel.apply {
            topupItems.observe(viewLifecycleOwner) {
                // Loading is hidden in the submitList commit callback, so the loader stays until
                // the new list has been applied.
                adapter.submitList(it) { hideLoading() }
                // The event is chosen on every emission, filtered ones included. A list with at
                // least one TOPUP item tracks the normal page view; an empty list, or one with
                // only other item types, tracks the empty variant.
                if (it.any { it.type == CampaignItemType.TOPUP }) {
                    trackPageView(ScreenEvent.PAGE_VIEW_AUTOMATIC_TOPUP_HISTORY)
                } else {
                    trackPageView(ScreenEvent.PAGE_VIEW_AUTOMATIC_TOPUP_HISTORY_EMPTY)
                }
            }

            operationResult.observe(viewLifecycleOwner) {
                showOperationError(content = it)
            }

            // getParcelableArrayList returns null when no list was stored under
            // TOPUP_HISTORY_LIST, and that null is passed to showItems.
            showItems((arguments?.getParcelableArrayList(TOPUP_HISTORY_LIST)))
        }
    }

    override fun onSelectionCleared() {
        showLoader()
        viewModel.resetInterval()
    }

    override fun hasBackButton() = true

    override fun setHeaderTitle(headerTitleView: MCareTextView) {
        headerTitleView.setSanitizedText("texts.mva10.payments.automatic.topup.history.title")
    }

    private fun showOperationError(content: ScreenContent) {
        showOperationResultOverlay(
            activity,
            operationResult = content,
            screenContext = analyticsTracker.createScreenContextFromEvent(ScreenEvent.PAGE_VIEW_AUTOMATIC_TOPUP_HISTORY_OPERATIONRESULT_ERROR),
        )
    }

    /**
     * pair is the current selection to preselect. The constraints allow days from
     * TopupHistoryDateLimits.earliestSelectableDate up to today, and
     * DateValidatorPointBackward.now() disables every day after the present moment.
     */
    override fun onRangeSelected(pair: Pair<Long, Long>?) {
        val today = Calendar.getInstance()
        val constraintsBuilder = MaterialDatePicker
            .Builder
            .dateRangePicker()
            .apply {
                setTheme(R.style.MCareMaterialCalendarTheme)
                setSelection(pair)
                setCalendarConstraints(
                    CalendarConstraints.Builder()
                        .setEnd(today.timeInMillis)
                        .setStart(TopupHistoryDateLimits.earliestSelectableDate())
                        .setValidator(DateValidatorPointBackward.now())
                        .build()
                )
                setTitleText("")
            }
        val picker = constraintsBuilder.build().apply {
            // Leaves applyDateRange as the only positive-button listener on this picker.
            clearOnPositiveButtonClickListeners()
            addOnPositiveButtonClickListener { applyDateRange(it) }
        }
        // Requires the fragment to be attached to an activity; the !! throws otherwise.
        picker.show(activity?.supportFragmentManager!!, picker.toString())
    }

    /**
     * The picker reports each chosen day as UTC-midnight milliseconds. The start is used as its
     * calendar time, while the end is moved to the end of its day, so a one-day range still covers
     * that whole day.
     */
    private fun applyDateRange(pair: Pair<Long, Long>) {
        showLoader()
        viewModel.setInterval(
            Pair(
                DateUtils2.createCalendarFromMillis(pair.first).timeInMillis,
                EndOfDayMillis.endOfDayMillis(DateUtils2.createCalendarFromMillis(pair.second))
            )
        )
    }

    private fun trackPageView(event: ScreenEvent) {
        analyticsTracker.trackScreen(
            analyticsTracker.createScreenContextFromEvent(event),
            this
        )
    }

    companion object {
        /**
         * Key under which callers must store the history list in the fragment arguments.
         */
        const val TOPUP_HISTORY_LIST = "Automatic Topup History List"
    }
}
