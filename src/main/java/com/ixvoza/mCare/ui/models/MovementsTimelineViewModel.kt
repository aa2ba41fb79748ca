/*
 * Turns the movements list into the rows of a billing history timeline and publishes them as one
 * list. The rows are a date picker first, then a date separator before each run of movements that
 * share a date, then the movements, filtered to the picker's range when one is given. If no
 * movement row is added, an empty-state row follows the picker.
 */
package com.ixvoza.mCare.ui.models

import androidx.core.util.Pair
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.ixvoza.mCare.model.BillingMovement
import com.ixvoza.mCare.ui.custom.BillingHistoryAdapter
import com.ixvoza.mCare.utils.arch.SingleLiveEvent

class MovementsTimelineViewModel : ViewModel() {

    /**
     * Must be set before buildTimeline is called. Equal dates must sit next to each other, because
     * separators are added only where the date changes between neighbours.
     */
    var movements : List<BillingMovement>? = null
    private val timelineItemsEvents  = SingleLiveEvent<List<BillingHistoryAdapter.BillingHistoryItem>>()
    val timelineItems : LiveData<List<BillingHistoryAdapter.BillingHistoryItem>> = timelineItemsEvents

    /**
     * A null range keeps every movement. A given range is inclusive at both ends, and both bounds
     * must be non-null or the !! throws. For example, dates [10, 10, 12] with no range give
     * picker, separator 10, movement, movement, separator 12, movement.
     */
    fun buildTimeline(validDateRange : Pair<Long, Long>?) {
        val billingHistoryList : MutableList<BillingHistoryAdapter.BillingHistoryItem> = ArrayList()
        billingHistoryList.add(BillingHistoryAdapter.BillingHistoryItem(
                BillingHistoryAdapter.BillingHistoryItemType.DATE_PICKER, interval = validDateRange))

        var lastDateSeparatorValue: Long? = null
        if (movements?.isNotEmpty() == true) {
            for (index in 0..movements!!.size - 1) {
                val movement = movements!![index]
                // Separate the movements by date. If a date picker was applied, apply the filter.
                if (validDateRange == null ||
                        (validDateRange.first!! <= (movement.date ?: -1) &&
                                validDateRange.second!! >= (movement.date ?: -1))) {

                    // Compares with the previous movement in the full list, not the previous kept
                    // one. A previous movement that was filtered out has a different date, so the
                    // first kept movement still gets its separator.
                    if (index == 0 || movements?.getOrNull(index - 1)?.date != movement.date) {
                        lastDateSeparatorValue = movement.date
                        billingHistoryList.add(BillingHistoryAdapter.BillingHistoryItem(
                                BillingHistoryAdapter.BillingHistoryItemType.DATE_SEPARATOR, date = lastDateSeparatorValue))
                    }
                    // Add movement item
                    billingHistoryList.add(BillingHistoryAdapter.BillingHistoryItem(
                            BillingHistoryAdapter.BillingHistoryItemType.MOVEMENT, movement = movement))
                }
            }
        }

        if (billingHistoryList.size <= 1)
            // This list will be always have the date picker (1), so if it only has one is because there aren't movements.
            billingHistoryList.add(BillingHistoryAdapter.BillingHistoryItem(
                    BillingHistoryAdapter.BillingHistoryItemType.EMPTY_DISCLAIMER))

        // Posts a new list on every call, so each call replaces the whole timeline.
        timelineItemsEvents.postValue(billingHistoryList)
    }
}
