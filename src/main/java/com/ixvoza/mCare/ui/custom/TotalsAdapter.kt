/*
 * Lists bill detail totals as rows, each showing a description and a value. The list is set once
 * at construction, and a null list yields no rows. Each holder finds its title and value views
 * when it is created. On bind it passes the item's description and value to those views.
 */
package com.ixvoza.mCare.ui.custom

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ixvoza.mCare.R
import com.ixvoza.mCare.model.BillDetailTotals
import com.ixvoza.mCare.ui.base.MCareTextView
import com.ixvoza.mCare.utils.debug.AppLogger

class TotalsAdapter(private val items: List<BillDetailTotals>?) :
    RecyclerView.Adapter<TotalsAdapter.TotalsViewHolder>() {

    /**
     * A null list or a bad position is logged and turned into null, so onBindViewHolder gets null
     * instead of an exception.
     */
    private fun getItem(position: Int): BillDetailTotals? {
        return try {
            items!![position]
        } catch (e: Exception) {
            AppLogger.logDebugWithThrowable(
                AppLogger.LogCategory.UI, "Exception at getItem, will return null.", e
            )
            null
        }
    }

    override fun onBindViewHolder(holder: TotalsViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TotalsViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(
                R.layout.mva10_billing_bill_detail_totals_item,
                parent,
                false
            )
        return TotalsViewHolder(view)
    }

    override fun getItemCount(): Int = items?.size ?: 0

    class TotalsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Both views are found once per holder and reused for every item it is bound to later. The
         * casts throw if either view in the layout is not an MCareTextView.
         */
        private val titleView: MCareTextView =
            itemView.findViewById<View>(R.id.bill_detail_totals_item_title) as MCareTextView
        private val valueView: MCareTextView =
            itemView.findViewById<View>(R.id.bill_detail_totals_item_value) as MCareTextView

        /**
         * For a null item the safe calls pass null to both views.
         */
        fun bind(totals: BillDetailTotals?) {
            titleView.setModelText(totals?.description)
            valueView.setModelText(totals?.value)
        }
    }
}
