/*
 * Lists GenericText superscripts for a bill detail screen, with one text view per item. The list
 * is fixed at construction and may be null, which gives zero rows. Each row's layout root is
 * itself the text view, so binding just passes the item to setModelText, even when the item is
 * null.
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

class SuperscriptsAdapter(private val items: List<GenericText>?) :
    RecyclerView.Adapter<SuperscriptsAdapter.SuperscriptViewHolder>() {

    /**
     * Returns null instead of throwing when the list is null or the position is out of range, and
     * logs the exception.
     */
    private fun getItem(position: Int): GenericText? {
        return try {
            items!![position]
        } catch (e: Exception) {
            AppLogger.logDebugWithThrowable(
                AppLogger.LogCategory.UI, "Exception at getItem, will return null.", e
            )
            null
        }
    }

    override fun onBindViewHolder(holder: SuperscriptViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SuperscriptViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(
                R.layout.mva10_billing_bill_detail_superscripts_item,
                parent,
                false
            )
        return SuperscriptViewHolder(view)
    }

    override fun getItemCount(): Int = items?.size ?: 0

    class SuperscriptViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * The inflated layout's root must be an MCareTextView, or this cast throws.
         */
        fun bind(item: GenericText?) {
            (itemView as MCareTextView).setModelText(item)
        }

    }

}
