/*
 * Shows a list of eligibility addresses in a RecyclerView, with one row per address holding its
 * title and an edit icon. The list may be null, and a null list counts as zero rows. setItems and
 * clearItems replace the list and redraw every row. Tapping a row's edit icon passes that row's
 * address to the EditClickListener given at construction.
 */
package com.ixvoza.mCare.ui.custom

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ixvoza.mCare.R
import com.ixvoza.mCare.model.EligibilityCurrentRVAddress
import com.ixvoza.mCare.ui.base.MCareImageView
import com.ixvoza.mCare.ui.base.MCareTextView
import com.ixvoza.mCare.utils.debug.AppLogger

class AddressAdapter(
        private var addresses: List<EligibilityCurrentRVAddress>?,
        private val editListener: EditClickListener
) : RecyclerView.Adapter<AddressAdapter.AddressViewHolder>() {

  /**
   * A null list and an out-of-range position both throw inside the try. The exception is logged
   * and null is returned instead, so onBindViewHolder gets null rather than crashing.
   */
  private fun getItem(position: Int): EligibilityCurrentRVAddress? {
    return try {
      addresses!![position]
    } catch (e: Exception) {
      AppLogger.logDebugWithThrowable(AppLogger.LogCategory.UI,
              "Exception at getItem, will return null.", e)
      null
    }
  }

  /**
   * A null list stays null and no refresh is sent. Otherwise the list becomes an empty list and
   * every row is redrawn, so the count drops to zero.
   */
  fun clearItems() {
    if (addresses != null) {
      addresses = ArrayList<EligibilityCurrentRVAddress>()
      notifyDataSetChanged()
    }
  }

  override fun onBindViewHolder(addressViewHolder: AddressViewHolder, position: Int) {
    addressViewHolder.bind(getItem(position))
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AddressViewHolder {
    val v = LayoutInflater.from(parent.context).inflate(
            R.layout.mva10_view_eligibility_current_address_entry, parent, false)
    return AddressViewHolder(v)
  }

  fun setItems(subItems: List<EligibilityCurrentRVAddress>) {
    addresses = subItems
    notifyDataSetChanged()
  }

  override fun getItemCount(): Int {
    return if (addresses != null) addresses!!.size else 0
  }

  inner class AddressViewHolder(v: View) : RecyclerView.ViewHolder(v) {
    private val titleView: MCareTextView = itemView.findViewById(R.id.address_title)
    private val editIcon: MCareImageView = itemView.findViewById(R.id.address_edit_icon)

    /**
     * For a null address nothing is set. The click listener captures this exact address, so the
     * holder reports the address it was last bound to.
     */
    fun bind(eligibilityRVAddress: EligibilityCurrentRVAddress?) {
      eligibilityRVAddress?.apply {
        titleView.text = title
        editIcon.setOnClickListener { editListener.onEditClicked(eligibilityRVAddress) }
      }
    }
  }

  interface EditClickListener {
    fun onEditClicked(address: EligibilityCurrentRVAddress)
  }
}
