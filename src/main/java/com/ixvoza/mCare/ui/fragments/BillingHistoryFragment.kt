/*
 * Shows billing movements as a timeline list that the user can narrow to a date range.
 * onViewCreated first registers the timeline observer, then hands the movements from the fragment
 * arguments to MovementsTimelineViewModel and builds an unfiltered timeline. The first emission
 * creates a BillingHistoryAdapter with a listener, and later emissions only replace its items.
 * That listener opens a Material date range picker whose confirmed range rebuilds the timeline,
 * while clearing the date rebuilds it with no range.
 */
package com.ixvoza.mCare.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.util.Pair
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.datepicker.CalendarConstraints
import com.google.android.material.datepicker.DateValidatorPointBackward
import com.google.android.material.datepicker.MaterialDatePicker
import com.ixvoza.mCare.R
import com.ixvoza.mCare.analytics.AnalyticsTracker2.ScreenEvent
import com.ixvoza.mCare.ui.base.MCareTextView
import com.ixvoza.mCare.ui.custom.BillingHistoryAdapter
import com.ixvoza.mCare.ui.models.MovementsTimelineViewModel
import com.ixvoza.mCare.utils.DateUtils2
import com.ixvoza.mCare.utils.StringUtils
import com.ixvoza.mCare.utils.debug.AppLogger

class BillingHistoryFragment : BaseHeaderFragment() {
    private lateinit var billingHistoryViewModel: MovementsTimelineViewModel
    private lateinit var contentRecyclerView: RecyclerView

    override fun hasBackButton(): Boolean {
        return true
    }

    override fun setupContent(inflater: LayoutInflater, container: ViewGroup, savedInstanceState: Bundle?) {
        // Reuses the usage page layout and keeps only its RecyclerView; the zero padding replaces
        // any padding that layout sets.
        contentRecyclerView = inflater.inflate(R.layout.mva10_fragment_my_plan_page_usage, container, true).findViewById(R.id.mva10_my_plan_usage_recyclerview)
        contentRecyclerView.setPadding(0, 0, 0, 0)
        contentRecyclerView.layoutManager = LinearLayoutManager(context)

        analyticsTracker.trackScreen(analyticsTracker.createScreenContextFromEvent(ScreenEvent.PAGE_VIEW_BILLING_HISTORY), this)
    }

    override fun setupSubheader(inflater: LayoutInflater, headerViewGroup: ViewGroup) {
        val header = inflater.inflate(R.layout.mva10_view_simple_header, headerViewGroup, true) as ViewGroup
        header.findViewById<MCareTextView>(R.id.simple_header_title).setSanitizedText("texts.mva10.billing.history.title")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        billingHistoryViewModel = ViewModelProviders.of(this).get(MovementsTimelineViewModel::class.java)
        billingHistoryViewModel.timelineItems.observe(viewLifecycleOwner) { items ->
            if (contentRecyclerView.adapter == null) {
                val adapter = BillingHistoryAdapter(items, object : BillingHistoryAdapter.BillingHistoryListener {
                    override fun onRangeSelected(selection: Pair<Long, Long>?) {
                        val rangePicker = MaterialDatePicker.Builder.dateRangePicker()

                        rangePicker.setTheme(R.style.MCareMaterialCalendarTheme)
                        // Preselects the range the adapter passes in, which may be null for no
                        // preselection.
                        rangePicker.setSelection(selection)
                        // Selectable dates run from minDate to the current time, and the backward
                        // validator also disables every day after today.
                        rangePicker.setCalendarConstraints(CalendarConstraints.Builder()
                            .setEnd(System.currentTimeMillis())
                            .setStart(minDate)
                            .setValidator(DateValidatorPointBackward.now())
                            .build()
                        )
                        rangePicker.setTitleText(StringUtils.getText("texts.mva10.billing.history.title"))

                        val picker = rangePicker.build()

                        picker.clearOnPositiveButtonClickListeners()
                        picker.addOnPositiveButtonClickListener {
                            // A missing bound falls back to 0L milliseconds before it is passed
                            // through DateUtils2.
                            val startDate = DateUtils2.createCalendarFromMillis(it?.first ?: 0L).timeInMillis
                            val endDate = DateUtils2.createCalendarFromMillis(it?.second ?: 0L).timeInMillis

                            AppLogger.logDebug(AppLogger.LogCategory.UI, "The selected date range is $startDate - $endDate")

                            // Each confirmed range triggers a new timeline build whose result
                            // reaches the observer above, which then updates the existing adapter.
                            billingHistoryViewModel.buildTimeline(Pair(startDate, endDate))
                        }

                        // The picker is shown on the activity's fragment manager and tagged with
                        // its own toString value.
                        picker.show(activity?.supportFragmentManager!!, picker.toString())
                    }

                    override fun onClearDate() {
                        // Null means no range, the same call used for the initial unfiltered list.
                        billingHistoryViewModel.buildTimeline(null)
                    }
                })

                contentRecyclerView.adapter = adapter
            } else {
                (contentRecyclerView.adapter as? BillingHistoryAdapter)?.setItems(items)
            }
        }

        // Movements must be set before buildTimeline runs, and the observer is registered above so
        // the first build's emission is received; the value is null when the argument is absent.
        billingHistoryViewModel.movements = arguments?.getParcelableArrayList("ARG_BILLING_HISTORY_MOVEMENTS")
        billingHistoryViewModel.buildTimeline(null)
    }

    companion object {
        /**
         * Earliest selectable picker date, built once from year 1992, month index 0, day 1.
         */
        private val minDate = DateUtils2.createCalendar(1992, 0, 1).timeInMillis
    }
}
