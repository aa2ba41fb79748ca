/*
 * One view holder class serves three row layouts of the automatic top-up history list, and which
 * one it handles is chosen by the concrete type of the binding it was built with. The three are a
 * history entry, an empty-state message and a date-range picker row. For the picker row it shows
 * the current interval as two formatted dates, and its clear icon empties the field and tells the
 * RangeSelectionListener. Taps on the field, which cannot be typed into, ask the listener for a
 * range selection. The listener is passed in on each bind and is not stored.
 */
package com.ixvoza.mCare.ui.custom

import android.content.res.Resources
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import com.ixvoza.mCare.databinding.AutomaticTopupHistoryItemBinding
import com.ixvoza.mCare.databinding.AutomaticTopupListEmptyViewItemBinding
import com.ixvoza.mCare.databinding.BillingHistoryDatePickerItemBinding
import com.ixvoza.mCare.extensions.setTextWithReplacements
import com.ixvoza.mCare.utils.DateUtils2
import com.ixvoza.mCare.utils.StringUtils

class HistoryViewHolder(private val binding: ViewDataBinding)
    : RecyclerView.ViewHolder(binding.root) {

    fun bindHistoryItem(historyItem: AutomaticTopupHistoryItem,
                        listener: RangeSelectionListener) {

        // A binding of any other type is left unbound.
        when(binding) {
            is AutomaticTopupHistoryItemBinding -> binding.setHistoryItem(
                historyItem.item)
            is AutomaticTopupListEmptyViewItemBinding -> {
                binding.emptyViewTitle.setTextWithReplacements(
                    textKey = "texts.mva10.payments.automatic.topup.history.empty.description"
                )
            }
            is BillingHistoryDatePickerItemBinding -> {
                with(binding) {
                    // set the date text field parameters
                    dateInputLayout.hint = StringUtils.getText("texts.mva10.billing.history.datepicker.input.title")
                    val inputParam = dateInputLayout.layoutParams as ViewGroup.MarginLayoutParams
                    // Converts 44dp to pixels using the system display metrics, not the metrics of
                    // the view's context. For example, at a density of 3.0 this gives 132 pixels.
                    inputParam.bottomMargin = TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        44f,
                        Resources.getSystem().displayMetrics
                    ).toInt()
                    dateInputLayout.layoutParams = inputParam

                    // register the clear end icon clicked listener
                    dateInputLayout.setEndIconOnClickListener {
                        // The lambda captures the listener passed to this bind, so a recycled row
                        // reports to the most recent one.
                        onDateFieldCleared(binding = binding, listener = listener, view = it)
                    }
                    // date range end icon visibility
                    dateInputLayout.setEndIconVisible(historyItem.interval != null)

                    // register date range picker listener and provide the selected dat range
                    dateEditText.run {
                        // interval holds start and end millis as first and second, shown as
                        // "<start> - <end>" after formatShortDate. A null interval sets null text,
                        // which leaves the field empty.
                        setText(
                            historyItem.interval?.run {
                                "${DateUtils2.formatShortDate(DateUtils2.createDateFromMillis(first))} - ${DateUtils2.formatShortDate(
                                    DateUtils2.createDateFromMillis(second)
                                )}"
                            }
                        )
                        // Disable the keyboard and notify the listener on click
                        keyListener = null
                        // With keyListener cleared no keyboard input is taken, and a tap only asks
                        // the listener to pick a range.
                        setOnClickListener {
                            onHistoryItemSelected(
                                listener = listener,
                                historyItem = historyItem,
                                view = it
                            )
                        }
                    }
                }
            }
        }
    }

    companion object

    /**
     * Clears the field and hides the icon before notifying the listener. historyItem.interval is
     * not changed here, so a later bind with the same item shows the old interval again.
     */
    private fun onDateFieldCleared(
        binding: BillingHistoryDatePickerItemBinding,
        listener: RangeSelectionListener,
        view: View
    ) {
        with(binding){
            dateEditText.setText(null)
            dateInputLayout.setEndIconVisible(false)
        }
        listener.onSelectionCleared()
    }

    private fun onHistoryItemSelected(
        listener: RangeSelectionListener,
        historyItem: AutomaticTopupHistoryItem,
        view: View
    ) {
        // Passes the interval the item holds right now, or null when none is set.
        listener.onRangeSelected(historyItem.interval)
    }

}
