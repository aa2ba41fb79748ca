/*
 * Lists top-up filter rows in a RecyclerView that uses one layout for every row. Each bind shows
 * either the row's msisdn or, when that is empty, the text for its textKey. It then styles the row
 * as selected or not and wires a click that reports the msisdn, or an empty string, to
 * TopupFilterCallback. The adapter keeps no selection of its own: the highlight comes only from
 * each item's selected flag, and setItems swaps the list and redraws every row.
 */
package com.ixvoza.mCare.ui.custom

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.ixvoza.mCare.R
import com.ixvoza.mCare.ui.base.MCareLinearLayout
import com.ixvoza.mCare.ui.base.MCareTextView
import com.ixvoza.mCare.utils.debug.AppLogger

class TopupFilterAdapter (
        private var mItems: List<TopupFilterListItem>,
        val listener: TopupFilterCallback?
) : RecyclerView.Adapter<TopupFilterAdapter.TopupFilterViewHolder>()  {

    /**
     * Returns null and logs at debug level when the position falls outside the list.
     */
    private fun getItem(position: Int): TopupFilterListItem? {
        return try {
            mItems[position]
        } catch (exception: Exception) {
            AppLogger.logDebugWithThrowable(AppLogger.LogCategory.UI, "Exception at getItem, will return null.", exception)

            null
        }
    }

    /**
     * Keeps the given list reference and redraws all rows.
     */
    fun setItems(data: List<TopupFilterListItem>) {
        this.mItems = data
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: TopupFilterViewHolder, position: Int) {
        val item = getItem(position)
        holder.bind(item)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TopupFilterViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.mva10_automatic_topup_filter_item,
                parent, false)

        return TopupFilterViewHolder(view)
    }

    override fun getItemCount(): Int {
        return mItems.size
    }

    interface TopupFilterCallback {
        fun onSelected(msisdn: String?)
    }

    /**
     * equals and hashCode both use all three fields, so items with the same msisdn, textKey and
     * selected are equal; a null textKey or selected hashes to 0 through Kotlin's nullable
     * hashCode.
     */
    class TopupFilterListItem constructor(val msisdn: String, val textKey: String?, val selected: Boolean?) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is TopupFilterListItem) return false

            if (msisdn != other.msisdn) return false
            if (textKey != other.textKey) return false
            if (selected != other.selected) return false

            return true
        }

        override fun hashCode(): Int {
            var result = msisdn.hashCode()
            result = 31 * result + textKey.hashCode()
            result = 31 * result + selected.hashCode()
            return result
        }

        override fun toString(): String {
            return "TopupFilterListItem(msisdn=$msisdn, textkey=$textKey, selected=$selected)"
        }
    }

    inner class TopupFilterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val container = itemView.findViewById<MCareLinearLayout>(R.id.automatic_topup_item_container)
        private val msisdnText = itemView.findViewById<MCareTextView>(R.id.automatic_topup_item_msisdn)

        /**
         * A null item or an empty msisdn shows the textKey text and reports "" on click; otherwise
         * the msisdn is shown as is and reported on click.
         */
        fun bind(item: TopupFilterListItem?) {
            container.apply {
                if (item?.msisdn.isNullOrEmpty()) {
                    this@TopupFilterViewHolder.msisdnText.setSanitizedText(item?.textKey)
                    setOnClickListener {
                        listener?.onSelected("")
                    }
                } else {
                    this@TopupFilterViewHolder.msisdnText.text = item?.msisdn
                    setOnClickListener {
                        if(item != null) {
                            listener?.onSelected(item.msisdn)
                        }
                    }
                }

                // Both branches set the background and text colour, so a recycled row never keeps
                // an earlier highlight; a null selected is styled as unselected.
                if(item?.selected == true) {
                    background = ContextCompat.getDrawable(itemView.context, R.drawable.background_drawable_blue_rounded_corners)
                    msisdnText.setTextColor(ContextCompat.getColor(itemView.context, R.color.white))
                } else {
                    background = ContextCompat.getDrawable(itemView.context, R.drawable.background_drawable_white_rounded_corners)
                    msisdnText.setTextColor(ContextCompat.getColor(itemView.context, R.color.black))
                }
            }
        }
    }
}
