/*
 * Lists payment methods as icons and keeps one selection, stored as selectedPosition, where -1
 * means none. A tap on an unselected row calls the listener, then stores the position and redraws
 * every row, so only the chosen row shows as selected. getSelectedItem reads the stored entry back
 * out of items.
 */
package com.ixvoza.mCare.ui.custom

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ixvoza.mCare.R
import com.ixvoza.mCare.model.VisibilityEntry
import com.ixvoza.mCare.model.types.PaymentMethodType
import com.ixvoza.mCare.ui.base.MCareImageView

class PaymentMethodAdapter(
    private val context: Context,
    private val items: List<VisibilityEntry>?,
    private val listener: OnPaymentMethodClickListener
) : RecyclerView.Adapter<PaymentMethodAdapter.PaymentMethodViewHolder>() {

    /**
     * Index into items shared by all holders; -1 means nothing has been picked yet.
     */
    private var selectedPosition = -1

    /**
     * Returns null while nothing is selected or when the list is null or empty.
     */
    fun getSelectedItem(): VisibilityEntry? = if (selectedPosition != -1 && items != null && items.isNotEmpty()) items[selectedPosition] else null

    override fun onBindViewHolder(holder: PaymentMethodViewHolder, position: Int) {
        checkNotNull(items)
        // Null entries are bound with position -1, and bind returns at once for them.
        items[position]?.let {
            holder.bind(items[position], position)
        } ?: holder.bind(null, -1)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PaymentMethodViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.mva10_payment_method_item, parent, false)
        return PaymentMethodViewHolder(view)
    }

    override fun getItemCount(): Int = items?.size ?: 0

    inner class PaymentMethodViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val icon: MCareImageView = itemView.findViewById(R.id.payment_method_item_icon)

        fun bind(item: VisibilityEntry?, position: Int) {
            if (item == null) return
            // Selected state is derived from the shared index on each bind, which is why every row
            // is redrawn after a change.
            itemView.isSelected = selectedPosition == position
            itemView.setOnClickListener {
                if (selectedPosition != position) {
                    // The listener runs before selectedPosition changes, so calling
                    // getSelectedItem inside it still returns the previous choice.
                    listener.onItemSelected(item)
                    selectedPosition = position
                    notifyDataSetChanged()
                }
            }
            // A null type or a type not listed clears the icon.
            item.type?.let {
                when (it) {
                    PaymentMethodType.MB_WAY -> icon.setImageDrawableById(context, R.drawable.ic_method_mb_way)
                    PaymentMethodType.MB_REF -> icon.setImageDrawableById(context, R.drawable.ic_method_mb_ref)
                    PaymentMethodType.CREDIT_CARD -> icon.setImageDrawableById(context, R.drawable.ic_method_credit_card)
                    PaymentMethodType.MB_PHONE -> icon.setImageDrawableById(context, R.drawable.ic_method_mb_phone)
                    PaymentMethodType.PAYPAL -> icon.setImageDrawableById(context, R.drawable.ic_method_paypal)
                    PaymentMethodType.GOOGLE_PAY_FIX -> icon.setImageDrawableById(context, R.drawable.ic_method_googlepay)
                    else -> icon.setImageDrawable(null)
                }
            } ?: icon.setImageDrawable(null)
        }
    }

    interface OnPaymentMethodClickListener {
        fun onItemSelected(item: VisibilityEntry)
    }
}
