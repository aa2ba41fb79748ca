/*
 * Shows billing totals as a list of rows, each pairing a title with a value. onCreateViewHolder
 * inflates the totals item layout, onBindViewHolder looks the item up through getItem, and
 * TotalsViewHolder writes the item's text and value into two MCareTextViews. A null list yields no
 * rows.
 */
package com.ixvoza.mCare.ui.custom

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ixvoza.mCare.R
import com.ixvoza.mCare.model.BillingStatusTotalsItem
import com.ixvoza.mCare.ui.base.MCareTextView
import com.ixvoza.mCare.utils.debug.AppLogger

class BillingStatusTotalsAdapter(private val items: List<BillingStatusTotalsItem>?) :
    RecyclerView.Adapter<BillingStatusTotalsAdapter.TotalsViewHolder>() {
    override fun onBindViewHolder(holder: TotalsViewHolder, position: Int) {
        val item = getItem(position)
        holder.bind(item)
    }
    /**
     * The second parameter is the view type that RecyclerView passes, not a position. It is
     * unused, so every row shares one layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, position: Int): TotalsViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.mva10_billing_status_totals_item, parent, false
        )
        return TotalsViewHolder(view)
    }
    override fun getItemCount(): Int = items?.size ?: 0

    private fun getItem(position: Int): BillingStatusTotalsItem? {
        // An out-of-range position or a null list is logged and gives a null item, which bind
        // still accepts.
        return try {
            items!![position]
        } catch (e: Exception) {
            AppLogger.logDebugWithThrowable(AppLogger.LogCategory.UI, "Exception at getItem, will return null.", e)
            null
        }
    }

    class TotalsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val titleView: MCareTextView = itemView.findViewById(R.id.billing_status_totals_item_title)
        private val valueView: MCareTextView = itemView.findViewById(R.id.billing_status_totals_item_value)
        /**
         * With a null item, both views receive null through the safe calls.
         */
        fun bind(item: BillingStatusTotalsItem?) {
            titleView.setModelText(item?.text)
            valueView.setModelText(item?.value)
        }
    }
}
