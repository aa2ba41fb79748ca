/*
 * Feeds a nullable list of GenericText into RecyclerView rows, one text view per row. Each row
 * inflates the descriptions item layout, and binding hands the item at that position to the row's
 * MCareTextView through setModelText. A null list shows no rows.
 */
package com.ixvoza.mCare.ui.custom

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ixvoza.mCare.R
import com.ixvoza.mCare.model.GenericText
import com.ixvoza.mCare.ui.base.MCareTextView
import com.ixvoza.mCare.utils.debug.AppLogger

class BillSettingsDescriptionsAdapter(private val items: List<GenericText>?) :
        RecyclerView.Adapter<BillSettingsDescriptionsAdapter.DescriptionViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DescriptionViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
                R.layout.mva10_bill_settings_descriptions_item, parent, false
        )
        return DescriptionViewHolder(view)
    }

    override fun onBindViewHolder(holder: DescriptionViewHolder, position: Int) {
        val item = getItem(position)
        holder.bind(item)
    }

    /**
     * A null list counts as zero rows, so RecyclerView has no positions to ask for.
     */
    override fun getItemCount(): Int = items?.size ?: 0

    private fun getItem(position: Int): GenericText? {
        // Any failure here, whether from a null list hit by !! or an out-of-range position, is
        // logged and becomes a null item instead of a crash.
        return try {
            items!![position]
        } catch (e: Exception) {
            AppLogger.logDebugWithThrowable(AppLogger.LogCategory.UI, "Exception at getItem, will return null.", e)
            null
        }
    }

    class DescriptionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val descriptionView: MCareTextView = itemView.findViewById(R.id.bill_settings_descriptions_item)

        /**
         * A null item is passed on unchanged, and setModelText decides how it renders.
         */
        fun bind(item: GenericText?) {
            descriptionView.setModelText(item)
        }
    }
}
