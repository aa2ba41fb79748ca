/*
 * Shows billing movements in a RecyclerView that starts collapsed to at most MAX_VISIBLE_ITEMS
 * rows and shows the full list once expand() is called. getItemCount switches between visibleCount
 * and the full size based on the expanded flag, and expand() reports the newly shown tail rows as
 * inserted. Every row is a MovementViewHolder, which turns a movement's payment status into
 * padding, tint, text colour and label, and forwards clicks to the optional listener.
 * getItemViewType returns the movement type's ordinal, but onCreateViewHolder builds the same
 * holder for every view type.
 */
package com.ixvoza.mCare.ui.custom

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.ixvoza.mCare.Defaults
import com.ixvoza.mCare.R
import com.ixvoza.mCare.model.BillingMovement2
import com.ixvoza.mCare.model.GenericText
import com.ixvoza.mCare.model.types.BillDocumentType
import com.ixvoza.mCare.model.types.PaymentStatus
import com.ixvoza.mCare.ui.base.MCareTextView
import com.ixvoza.mCare.utils.debug.AppLogger

/**
 * A null items list is treated as empty: visibleCount and getItemCount both return 0.
 */
class MovementsAdapter(
    private var items: List<BillingMovement2>?,
    private val listener: OnMovementClickListener?
) : RecyclerView.Adapter<MovementsAdapter.BaseMovementViewHolder>() {

    companion object {
        /**
         * Row limit while collapsed; getMaxVisibleItems exposes it to callers.
         */
        private const val MAX_VISIBLE_ITEMS = 3
        fun getMaxVisibleItems(): Int = MAX_VISIBLE_ITEMS
    }

    /**
     * Set to true only by expand(); nothing in this class sets it back to false, so expansion
     * happens once per adapter.
     */
    private var expanded = false

    /**
     * Calculates and returns the number of visible items in the movements list
     * depending on its original size and the maximum size
     */
    private val visibleCount: Int
        get() {
            // Caps the collapsed count at the list size. With 5 items this gives 3, with 2 items
            // it gives 2, and with a null list it gives 0.
            if (items == null) return 0
            var count = MAX_VISIBLE_ITEMS
            if (count > items!!.size) count = items!!.size
            return count
        }

    /**
     * Returns null instead of throwing when the list is null or the position is out of range,
     * because the Exception catch covers both checkNotNull and the list lookup; the failure is
     * only logged at debug level.
     */
    private fun getItem(position: Int): BillingMovement2? {
        try {
            checkNotNull(items)
            return items!![position]
        } catch (ex: Exception) {
            AppLogger.logDebugWithThrowable(AppLogger.LogCategory.UI, "Exception at getItem, will return null.", ex)
        }
        return null
    }

    fun expand() {
        if (!expanded) {
            expanded = true
            // The flag is set first, so getItemCount already reports the full size when
            // RecyclerView reacts. With 7 items this inserts 4 rows starting at position 3; with 2
            // items it inserts 0. It needs a non-null items list.
            notifyItemRangeInserted(visibleCount, items!!.size - visibleCount)
        }
    }

    override fun onBindViewHolder(viewHolder: BaseMovementViewHolder, position: Int) {
        viewHolder.bind(getItem(position))
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): BaseMovementViewHolder {
        return MovementViewHolder(
            LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.mva10_billing_home_movements_item, viewGroup, false)
        )
    }

    /**
     * Collapsed: min(size, MAX_VISIBLE_ITEMS). Expanded: the whole list.
     */
    override fun getItemCount(): Int = if (items == null) 0 else if (!expanded) visibleCount else items!!.size

    /**
     * A null item from getItem, whether the list was null or the position out of range, fails the
     * !! check and falls back to the _UNKNOWN ordinal.
     */
    override fun getItemViewType(position: Int): Int {
        return try {
            val item = getItem(position)
            item!!
            item.type.ordinal
        } catch (ex: NullPointerException) {
            AppLogger.logWarningWithThrowable(AppLogger.LogCategory.UI, "Exception at item view type", ex)
            BillDocumentType._UNKNOWN.ordinal
        } catch (ex: ArrayIndexOutOfBoundsException) {
            AppLogger.logWarningWithThrowable(AppLogger.LogCategory.UI, "Exception at item view type", ex)
            BillDocumentType._UNKNOWN.ordinal
        }
    }

    /**
     * Inner class, so holders can reach the adapter's listener.
     */
    abstract inner class BaseMovementViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        abstract fun bind(movement: BillingMovement2?)
    }

    inner class MovementViewHolder(itemView: View) : BaseMovementViewHolder(itemView) {

        private val title: MCareTextView = itemView.findViewById(R.id.billing_home_movements_item_title)
        private val status: MCareTextView = itemView.findViewById(R.id.billing_home_movements_item_status)
        private val description: MCareTextView = itemView.findViewById(R.id.billing_home_movements_item_description)
        private val value: MCareTextView = itemView.findViewById(R.id.billing_home_movements_item_value)
        private val dueDate: MCareTextView = itemView.findViewById(R.id.billing_home_movements_item_duedate)
        private val disclaimer: MCareTextView = itemView.findViewById(R.id.billing_home_movements_item_disclaimer)
        private val arrow: View = itemView.findViewById(R.id.billing_home_movements_item_arrow)

        /**
         * Pill insets, used only when the status is known.
         */
        private val paddingHorizontal: Int = itemView.resources.getDimensionPixelSize(R.dimen.dimen_5dp)
        private val paddingVertical: Int = itemView.resources.getDimensionPixelSize(R.dimen.dimen_2dp)

        override fun bind(movement: BillingMovement2?) {
            // Returns before touching any view, so a recycled row keeps whatever it showed before.
            if (movement == null) {
                AppLogger.logDebug(AppLogger.LogCategory.UI, "Bill/movement data is null!!")
                return
            }
            title.setModelText(movement.title)
            value.setModelText(movement.amount)
            dueDate.setModelText(movement.dueDate)
            // The trim lambda removes spaces and control characters at both ends; a null
            // description shows as empty text.
            val descriptionText = if (movement.description != null) movement.description.toString().trim { it <= ' ' } else ""
            description.text = descriptionText
            // A null status is handled as _UNKNOWN. Its padding is removed so the fallback date
            // label sits flush instead of inside a pill.
            val stat = movement.status ?: PaymentStatus._UNKNOWN
            if (stat === PaymentStatus._UNKNOWN) {
                status.setPadding(0, 0, 0, 0)
            } else {
                status.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical)
            }
            val context = itemView.context
            // The pill tint follows the status: green for paid, yellow for not paid, red for past
            // due, and white for anything else.
            status.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(context, when (stat) {
                PaymentStatus.PAID -> R.color.PALETTE_Vodafone_Supporting_GreenFern
                PaymentStatus.NOT_PAID -> R.color.PALETTE_Vodafone_Supporting_YellowGamboge
                PaymentStatus.PASTDUE -> R.color.PALETTE_Vodafone_Core_Red
                else -> R.color.PALETTE_Vodafone_Neutral_White
            }))
            // White text on the three coloured pills, grey text on the white fallback.
            status.setTextColor(ColorStateList.valueOf(ContextCompat.getColor(context, when (stat) {
                PaymentStatus.PAID, PaymentStatus.NOT_PAID, PaymentStatus.PASTDUE -> R.color.PALETTE_Vodafone_Neutral_White
                else -> R.color.PALETTE_Vodafone_Neutral_9B
            })))
            // Known statuses use fixed text keys; any other status shows the movement's date in
            // the status view instead.
            val statusKey: GenericText? = when (stat) {
                PaymentStatus.PAID -> GenericText("texts.mva10.billing.movements.item.status.paid")
                PaymentStatus.NOT_PAID -> GenericText("texts.mva10.billing.movements.item.status.notpaid")
                PaymentStatus.PASTDUE -> GenericText("texts.mva10.billing.movements.item.status.pastdue")
                else -> movement.date
            }
            status.setModelText(statusKey)
            // Unbilled rows use INVISIBLE rather than GONE, so the arrow's space stays and the
            // layout lines up with billed rows.
            if (movement.billed) {
                arrow.visibility = View.VISIBLE
                disclaimer.setSanitizedText("texts.mva10.billing.movements.item.footer.details")
            } else {
                arrow.visibility = View.INVISIBLE
                disclaimer.setSanitizedText("texts.mva10.billing.movements.item.footer.unbilled")
            }
            // Reassigned on every bind so a recycled row reports its current movement; with a null
            // listener a tap does nothing.
            itemView.setOnClickListener { v -> listener?.onMovementClick(v, movement) }
            // In test environments the type name becomes the contentDescription so the row can be
            // found in UI tests.
            if (Defaults.IS_TEST_ENVIROMENT) itemView.contentDescription = movement.type.toString()
        }
    }

    interface OnMovementClickListener {
        fun onMovementClick(view: View, movement: BillingMovement2)
    }
}
