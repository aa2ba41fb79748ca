/*
 * Lists addresses as tappable title rows and passes the tapped address to the listener. The
 * backing list may be null and then counts as empty. setItems replaces the list and clear swaps in
 * an empty one, each followed by a full refresh. getItem turns any lookup failure into a logged
 * null, and bind then leaves the row untouched.
 */
package com.ixvoza.mCare.ui.custom

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ixvoza.mCare.R
import com.ixvoza.mCare.model.EligibilityRvAddress
import com.ixvoza.mCare.ui.base.MCareTextView
import com.ixvoza.mCare.utils.debug.AppLogger

class EligibilityAddressAdapter(
    private var addresses: List<EligibilityRvAddress>?,
    private val mEligibilityOptionClickListener: EligibilityAddressClickListener
) :
    RecyclerView.Adapter<EligibilityAddressAdapter.EligibilityAddressViewHolder>() {

    interface EligibilityAddressClickListener {
        fun onAddressSelected(address: EligibilityRvAddress)
    }

    inner class EligibilityAddressViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val titleView: MCareTextView =
            itemView.findViewById(R.id.address_title)

        fun bind(address: EligibilityRvAddress?) {
            // For a null address, neither the title nor the click listener is changed, so a
            // recycled row keeps whatever it showed before.
            address?.let { rvAddress ->
                titleView.text = rvAddress.title
                itemView.setOnClickListener { onAddressClick(rvAddress, it) }
            }
        }

        private fun onAddressClick(address: EligibilityRvAddress, view: View) {
            // The address passed here is the one captured when the row was bound.
            mEligibilityOptionClickListener?.onAddressSelected(address)
        }
    }

    /**
     * A null list, which fails the !! check, and an out-of-range index are both caught, logged and
     * returned as null.
     */
    private fun getItem(i: Int): EligibilityRvAddress? {
        return try {
            addresses!![i]
        } catch (e: Exception) {
            AppLogger.logDebugWithThrowable(
                AppLogger.LogCategory.UI,
                "Exception at getItem, will return null.",
                e
            )
            null
        }
    }

    /**
     * Replaces the whole list, so every row is redrawn.
     */
    fun setItems(subItems: List<EligibilityRvAddress>) {
        addresses = subItems
        notifyDataSetChanged()
    }

    fun clear() {
        // Acts only when a list is held; a null list stays null and triggers no refresh.
        addresses?.let {
            addresses = ArrayList()
            notifyDataSetChanged()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EligibilityAddressViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(
            R.layout.mva10_view_eligibility_address_entry,
            parent,
            false
        )
        return EligibilityAddressViewHolder(view)
    }

    override fun onBindViewHolder(holder: EligibilityAddressViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    /**
     * A null list counts as zero rows.
     */
    override fun getItemCount(): Int = addresses?.size ?: 0
}
