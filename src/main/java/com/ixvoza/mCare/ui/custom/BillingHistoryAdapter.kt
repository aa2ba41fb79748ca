/*
 * Shows a billing history list in a RecyclerView that mixes four row kinds: a date-range picker,
 * date separators, billing movements and an empty-state row. Each BillingHistoryItem's type
 * ordinal becomes the view type, onCreateViewHolder turns that number back into a layout and
 * holder, and onBindViewHolder hands the item to that holder's bind. The holders are inner
 * classes, so they share the adapter's listener and icon mapping, and the picker row reports range
 * taps and clears through that listener. The whole list is swapped through setItems, which redraws
 * every row.
 */
package com.ixvoza.mCare.ui.custom

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.util.Pair
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.ixvoza.mCare.Defaults
import com.ixvoza.mCare.R
import com.ixvoza.mCare.model.BillingMovement
import com.ixvoza.mCare.model.types.BillDocumentType
import com.ixvoza.mCare.ui.base.MCareImageView
import com.ixvoza.mCare.ui.base.MCareTextView
import com.ixvoza.mCare.utils.DateUtils2
import com.ixvoza.mCare.utils.KeyboardUtils
import com.ixvoza.mCare.utils.StringUtils
import com.ixvoza.mCare.utils.debug.AppLogger

/**
 * The list may be null; getItemCount then reports 0 rows, so a null list behaves like an empty
 * one.
 */
class BillingHistoryAdapter(
    private var items: List<BillingHistoryItem>?,
    val listener: BillingHistoryListener?
) : RecyclerView.Adapter<BillingHistoryAdapter.BillingHistoryViewHolder>() {

    /**
     * Returns null instead of throwing when the list is null or the position is outside it,
     * logging at debug level, so every bind and getItemViewType must cope with a null item.
     */
    private fun getItem(position: Int): BillingHistoryItem? {
        try {
            return items!![position]
        } catch (exception: Exception) {
            AppLogger.logDebugWithThrowable(AppLogger.LogCategory.UI, "Exception at getItem, will return null.", exception)
        }

        return null
    }

    /**
     * CREDITNOTE and CHARGENOTE share the credit icon, DEBITNOTE and RETURNNOTE share the debit
     * icon, and any type not listed falls through to the generic bill icon.
     */
    private fun getIconResource(type: BillDocumentType): Int {
        return when (type) {
            BillDocumentType.PAYMENT -> R.drawable.ic_payment
            BillDocumentType.CREDITNOTE -> R.drawable.ic_credit
            BillDocumentType.CHARGENOTE -> R.drawable.ic_credit
            BillDocumentType.DEBITNOTE, BillDocumentType.RETURNNOTE -> R.drawable.ic_debit
            BillDocumentType.REVERSAL -> R.drawable.ic_reversal
            BillDocumentType.EXTERNALENTITIESPAYMENT -> R.drawable.ic_enterprise
            BillDocumentType.PAYMENTBYINSTALMENTS -> R.drawable.ic_mobile
            else -> R.drawable.ic_bill
        }
    }

    /**
     * Keeps the given list reference and redraws all rows; passing null empties the list.
     */
    fun setItems(items: List<BillingHistoryItem>?) {
        this.items = items
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: BillingHistoryViewHolder, position: Int) {
        val item = getItem(position)
        holder.bind(item)
    }

    /**
     * View types are BillingHistoryItemType ordinals: DATE_PICKER 0, DATE_SEPARATOR 1 and
     * EMPTY_DISCLAIMER 3 get their own layouts, and every other value, MOVEMENT 2 included, gets
     * the movement row. Reordering or adding enum entries shifts these numbers, so a new row kind
     * needs its own branch here.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BillingHistoryViewHolder {
        return when {
            viewType == BillingHistoryItemType.EMPTY_DISCLAIMER.ordinal -> {
                EmptyViewHolder(
                        LayoutInflater.from(parent.context).inflate(R.layout.mva10_billing_history_empty_view_item,
                                parent, false))
            }
            viewType == BillingHistoryItemType.DATE_PICKER.ordinal -> {
                DatePickerViewHolder(
                        LayoutInflater.from(parent.context).inflate(R.layout.mva10_billing_history_date_picker_item,
                                parent, false))
            }
            viewType == BillingHistoryItemType.DATE_SEPARATOR.ordinal -> {
                DateSeparatorViewHolder(
                        LayoutInflater.from(parent.context).inflate(R.layout.mva10_billing_history_date_separator_item,
                                parent, false))
            }
            else -> {
                MovementViewHolder(
                        LayoutInflater.from(parent.context).inflate(R.layout.mva10_billing_history_item,
                                parent, false))
            }
        }
    }

    override fun getItemCount(): Int {
        return items?.size ?: 0
    }

    /**
     * The item's type ordinal is the view type. When getItem yields null, item!! throws
     * NullPointerException, which is logged as a warning, and the method returns the ordinal of
     * BillDocumentType._UNKNOWN instead.
     */
    override fun getItemViewType(position: Int): Int {
        try {
            val item = getItem(position)
            return item!!.type.ordinal
        } catch (exception: NullPointerException) {
            val description = "Exception at item view type"
            AppLogger.logWarningWithThrowable(AppLogger.LogCategory.UI, description, exception)
        } catch (exception: ArrayIndexOutOfBoundsException) {
            val description = "Exception at item view type"
            AppLogger.logWarningWithThrowable(AppLogger.LogCategory.UI, description, exception)
        }

        return BillDocumentType._UNKNOWN.ordinal
    }

    /**
     * onRangeSelected fires when the picker field is tapped and carries the interval bound to that
     * row, which may be null; onClearDate fires when the field's end icon clears it.
     */
    interface BillingHistoryListener {
        fun onRangeSelected(range: Pair<Long, Long>?)
        fun onClearDate()
    }

    /**
     * The type picks the holder; only movement rows read movement, only separators read date and
     * only the picker reads interval, so the other fields may stay null.
     */
    data class BillingHistoryItem constructor(
        val type: BillingHistoryItemType,
        val movement: BillingMovement? = null,
        var date: Long? = null,
        val interval: Pair<Long, Long>? = null)

    enum class BillingHistoryItemType {
        DATE_PICKER,
        DATE_SEPARATOR,
        MOVEMENT,
        EMPTY_DISCLAIMER
    }

    /**
     * Inner so that subclasses can reach listener and getIconResource; bind takes a nullable item
     * because getItem can return null.
     */
    abstract inner class BillingHistoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        abstract fun bind(item: BillingHistoryItem?)
    }

    inner class MovementViewHolder(itemView: View) : BillingHistoryViewHolder(itemView) {

        private val title: MCareTextView = itemView.findViewById(R.id.billing_history_item_title)
        private val amount: MCareTextView = itemView.findViewById(R.id.billing_history_item_amount)
        private val balanceAmount: MCareTextView = itemView.findViewById(R.id.billing_history_item_balance_amount)
        private val balanceDescription: MCareTextView = itemView.findViewById(R.id.billing_history_item_balance_description)
        private val icon: MCareImageView = itemView.findViewById(R.id.billing_history_item_icon)

        /**
         * Logs and returns without touching the views when the item or its movement is missing.
         */
        override fun bind(item: BillingHistoryItem?) {
            val movement = item?.movement

            if (movement == null) {
                AppLogger.logDebug(AppLogger.LogCategory.UI, "Bill/movement data is null!!")
                return
            }

            icon.setImageDrawableById(itemView.context, getIconResource(movement.type))
            title.setModelText(movement.title)
            // The amount is shown without its sign, and a missing value shows as 0.
            amount.text = StringUtils.formatAmount(Math.abs(movement.value ?: 0), true)
            // The balance is converted to Int; its sign picks the wording and colour while the
            // absolute value is displayed. For example, -1250 shows 1250 with the "positive" key
            // in the neutral colour, 1250 shows 1250 with the "negative" key in violet, and 0
            // counts as positive.
            movement.balance?.let {
                val balanceValue = it.toInt()
                balanceAmount.text = StringUtils.formatAmount(Math.abs(balanceValue), true)
                balanceDescription.setSanitizedText(if (balanceValue <= 0) "texts.mva10.billing.history.item.balance.positive" else "texts.mva10.billing.history.item.balance.negative")
                balanceDescription.setTextColor(ContextCompat.getColor(itemView.context, if (balanceValue <= 0) R.color.PALETTE_Vodafone_Neutral_33 else R.color.PALETTE_Vodafone_Supporting_Violet))
                balanceAmount.setTextColor(ContextCompat.getColor(itemView.context, if (balanceValue > 0) R.color.PALETTE_Vodafone_Supporting_Violet else R.color.PALETTE_Vodafone_Neutral_33))
            } ?: run {
                balanceAmount.text = null
                balanceDescription.text = null
            }

            // In the test environment, the movement type name is exposed as the row's content
            // description.
            if (Defaults.IS_TEST_ENVIROMENT) {
                itemView.contentDescription = movement.type.toString()
            }
        }
    }

    inner class DateSeparatorViewHolder(itemView: View) : BillingHistoryViewHolder(itemView) {

        private val title: MCareTextView = itemView.findViewById(R.id.billing_history_date_separator_item_title)

        override fun bind(item: BillingHistoryItem?) {
            if (item == null) {
                AppLogger.logDebug(AppLogger.LogCategory.UI, "Bill/movement data is null!!")
                return
            }

            // A null date clears the title; otherwise the millis are turned into a date and
            // formatted in long form.
            val date = item.date
            title.setText(date?.let { DateUtils2.formatLongDate(DateUtils2.createDateFromMillis(it)) })
        }
    }

    inner class DatePickerViewHolder(itemView: View) : BillingHistoryViewHolder(itemView) {

        private val titleLayout: TextInputLayout = itemView.findViewById(R.id.billing_history_date_picker_tit)
        private val editText: TextInputEditText = itemView.findViewById(R.id.billing_history_date_picker_tiet)

        override fun bind(item: BillingHistoryItem?) {
            if (item == null) {
                AppLogger.logDebug(AppLogger.LogCategory.UI, "Bill/movement data is null!!")
                return
            }

            titleLayout.hint = StringUtils.getText("texts.mva10.billing.history.datepicker.input.title")

            // The end icon clears the shown text, hides itself and notifies onClearDate.
            titleLayout.setEndIconOnClickListener{
                editText.text = null
                titleLayout.isEndIconVisible = false
                listener?.onClearDate()
            }

            // Builds "start - end", formatting each end as a short date; a missing end or a null
            // format result becomes an empty string, so an interval with only a start shows "start
            // - ". A null interval clears the field.
            editText.setText(
                if (item.interval == null) null else (("${(if (item.interval.first != null) DateUtils2.formatShortDate(
                    DateUtils2.createDateFromMillis(item.interval.first)
                ) ?: "" else "")} - ${if (item.interval.second != null) DateUtils2.formatShortDate(
                    DateUtils2.createDateFromMillis(item.interval.second)
                ) ?: "" else ""}")))
            // The clear icon is shown only while a range is displayed.
            titleLayout.isEndIconVisible = item.interval != null
            // With no key listener the field cannot be typed into and works as a tap target only.
            editText.keyListener = null
            // Drops focus and hides the keyboard, then passes the interval from this binding to
            // onRangeSelected.
            editText.setOnClickListener {
                editText.clearFocus()
                KeyboardUtils.hideKeyboard(editText)
                listener?.onRangeSelected(item.interval)
            }
        }
    }

    /**
     * The empty-state layout is shown as inflated; bind leaves it unchanged.
     */
    inner class EmptyViewHolder(itemView: View) : BillingHistoryViewHolder(itemView) {

        private val emptyTitle: MCareTextView = itemView.findViewById(R.id.billing_history_empty_view_item_title)

        override fun bind(item: BillingHistoryItem?) {
            // Nothing here at th moment!
        }
    }
}
