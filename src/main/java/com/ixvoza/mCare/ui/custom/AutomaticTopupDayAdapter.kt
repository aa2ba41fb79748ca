/*
 * Lists the selectable choices for an automatic top-up: weekdays for WEEKLY, days 1 to 31 for
 * MONTHLY or _UNKNOWN, and configured amounts plus one trailing custom-threshold row for
 * THRESHOLD. The adapter keeps one selected position. A click updates that position, tells the
 * listener which kind of row was chosen and rebinds every row so only the selected one is
 * highlighted. getSelectedValue turns the position back into a day index or an amount.
 */
package com.ixvoza.mCare.ui.custom

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ixvoza.mCare.R
import com.ixvoza.mCare.Session
import com.ixvoza.mCare.model.types.TopupPeriodicity
import com.ixvoza.mCare.ui.base.MCareTextView
import com.ixvoza.mCare.utils.StringUtils
import com.ixvoza.mCare.utils.debug.AppLogger
import com.ixvoza.mCare.utils.json.JsonMapper

class AutomaticTopupDayAdapter(
    private val frequency: TopupPeriodicity,
    private val itemClickListener: OnItemClickListener
) : RecyclerView.Adapter<AutomaticTopupDayAdapter.DayViewHolder>() {

    private val weekdayKeys = listOf(
            "texts.mva10.weekday.short.monday", "texts.mva10.weekday.short.tuesday", "texts.mva10.weekday.short.wednesday",
            "texts.mva10.weekday.short.thursday", "texts.mva10.weekday.short.friday", "texts.mva10.weekday.short.saturday",
            "texts.mva10.weekday.short.sunday"
    )

    /**
     * Reads the config value as a JSON list of numeric strings. Any failure, including a missing
     * value, wrong element types or a non-numeric entry, leaves an empty list, so THRESHOLD then
     * shows only the custom row.
     */
    private val thresholds = try {
        (JsonMapper.getInstance().fromJson(
                Session.getInstance().getConfigValue("AUTOMATIC_TOPUPS_THRESHOLDS"),
                ArrayList::class.java
        ) as? ArrayList<String> ?: ArrayList()).map {
            it.toInt()
        }
    } catch (exception: Exception){
        AppLogger.logDebug(AppLogger.LogCategory.MCARE, "Failed to parse AUTOMATIC_TOPUPS_THRESHOLDS")
        ArrayList<Int>()
    }

    /**
     * -1 means nothing is selected, and getSelectedValue returns null in that state.
     */
    private var selectedPosition: Int = -1

    class DayViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DayViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(
                        if (viewType == 1)
                            R.layout.mva10_automatic_topup_custom_threshold_item
                        else
                            R.layout.mva10_automatic_topup_day_item,
                        parent,
                        false
                )

        return DayViewHolder(view)
    }

    override fun onBindViewHolder(holder: DayViewHolder, position: Int) {
        // The custom-threshold row uses its own layout and gets no text from this block.
        if (!(frequency == TopupPeriodicity.THRESHOLD && position >= thresholds.size)) {
            val item: MCareTextView = holder.itemView.findViewById(R.id.automatic_topup_day_item)
            item.setText(
                    when {
                        frequency == TopupPeriodicity.WEEKLY -> {
                            StringUtils.getText(weekdayKeys[position])
                        }
                        // The value shown is one-based, so position 0 reads "1".
                        frequency == TopupPeriodicity.MONTHLY || frequency == TopupPeriodicity._UNKNOWN -> {
                            "${position + 1}"
                        }
                        else -> {
                            StringUtils.formatAmount(thresholds[position], false)
                        }
                    }
            )
        }
        holder.itemView.setOnClickListener {
            // Clicking the row that is already selected does nothing and does not notify the
            // listener again.
            if (selectedPosition != position) {
                if (frequency == TopupPeriodicity.THRESHOLD && position >= thresholds.size) {
                    itemClickListener.onThresholdSelected()
                } else {
                    itemClickListener.onDaySelected()
                }
                selectedPosition = position
                // Rebinds all rows so the previously selected row loses its selected state.
                notifyDataSetChanged()
            }
        }

        holder.itemView.isSelected = selectedPosition == position
    }

    override fun getItemCount(): Int {
        // The when has no else branch, so it lists every TopupPeriodicity value. For example,
        // thresholds [5, 10, 20] give 4 rows, and row 3 is the custom row.
        return when (frequency) {
            TopupPeriodicity.WEEKLY -> weekdayKeys.size
            TopupPeriodicity.MONTHLY -> 31
            TopupPeriodicity._UNKNOWN -> 31
            TopupPeriodicity.THRESHOLD -> thresholds.size + 1
        }
    }

    override fun getItemViewType(position: Int): Int {
        // View type 1 marks the single custom-threshold row after the last configured amount.
        return if (frequency == TopupPeriodicity.THRESHOLD && position == thresholds.size) 1 else 0
    }

    fun getSelectedValue(): Int? {
        if (selectedPosition == -1) return null

        return when (frequency) {
            // Returns the zero-based position, so Monday or day 1 is 0.
            TopupPeriodicity.WEEKLY, TopupPeriodicity.MONTHLY, TopupPeriodicity._UNKNOWN -> selectedPosition
            TopupPeriodicity.THRESHOLD -> {
                if (selectedPosition < thresholds.size) {
                    thresholds[selectedPosition]
                } else {
                    // The custom row has no fixed amount, so it returns null just as when nothing
                    // is selected.
                    null
                }
            }
        }
    }

    fun getThresholds() = thresholds

    /**
     * Does not notify the adapter, so the highlight changes only when the rows are next bound.
     */
    fun setSelectedPosition(position: Int) {
        selectedPosition = position
    }

    interface OnItemClickListener {
        fun onDaySelected()
        fun onThresholdSelected()
    }
}
