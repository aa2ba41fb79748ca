/*
 * Flattens bill parcels into one list row for each parcel row. The flat list is built once, in
 * init, from the constructor's list. Each item carries its row's amount, superscript and VAT. Only
 * the first row of each parcel also carries the parcel description, which is shown as the title;
 * the other rows show a blank title. For example, parcels with 2 rows and 1 row give 3 items, and
 * items 0 and 2 have titles.
 */
package com.ixvoza.mCare.ui.custom

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ixvoza.mCare.R
import com.ixvoza.mCare.model.BillDetailParcel
import com.ixvoza.mCare.model.GenericText
import com.ixvoza.mCare.ui.base.MCareTextView
import com.ixvoza.mCare.utils.debug.AppLogger

class ParcelAdapter(private val parcels: List<BillDetailParcel>?) :
    RecyclerView.Adapter<ParcelAdapter.ParcelViewHolder>() {

    /**
     * Filled only in init, so later changes to parcels are not reflected; null entries are never
     * added.
     */
    private var items: MutableList<ParcelDataItem?>

    /**
     * A null parcels list, or a parcel whose rows are null, contributes no items.
     */
    init {
        items = mutableListOf()
        // creates a data item for every row of every parcel
        parcels?.forEach { parcel ->
            parcel.rows.let { rows ->
                rows?.forEachIndexed { index, row ->
                    items.add(ParcelDataItem().apply {
                        // the first row of each parcel carries the parcel description
                        if (index == 0) {
                            description = parcel.description
                        }
                        amount = row.amount
                        superscript = row.superscript
                        vatTax = row.vatTax
                    })
                }
            }
        }
    }

    /**
     * An index outside the flat list is caught, logged and returned as null.
     */
    private fun getItem(i: Int): ParcelDataItem? {
        return try {
            items!![i]
        } catch (e: Exception) {
            AppLogger.logDebugWithThrowable(
                AppLogger.LogCategory.UI,
                "Exception at getItem, will return null.",
                e
            )
            null
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ParcelViewHolder {
        return ParcelViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.mva10_billing_bill_detail_parcel,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: ParcelViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    /**
     * Equals the total number of rows across all parcels.
     */
    override fun getItemCount(): Int = items?.size ?: 0

    // data container, to be used as items in the rv
    data class ParcelDataItem(
        var description: GenericText? = null, //only the first row of a parcel has a description
        var vatTax: GenericText? = null,
        var amount: GenericText? = null,
        var superscript: GenericText? = null,
    )

    /**
     * Receives one flattened row per bind and has no access to the adapter's list.
     */
    class ParcelViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val titleView: MCareTextView = itemView.findViewById(R.id.bill_detail_parcel_title)

        private val amountView: MCareTextView =
            itemView.findViewById(R.id.bill_detail_parcel_amount)

        private val superscriptView: MCareTextView =
            itemView.findViewById(R.id.bill_detail_parcel_superscript)

        private val taxView: MCareTextView =
            itemView.findViewById(R.id.bill_detail_parcel_tax)


        fun bind(parcelDataItem: ParcelDataItem?) {
            // Rows without a description get an explicit blank title, so a recycled holder does
            // not keep the title of an earlier parcel.
            if (parcelDataItem?.description != null) {
                titleView.setModelText(parcelDataItem.description)
            } else {
                titleView.text = ""
            }
            // These three fields are set on every bind; a null item passes null to each of them.
            amountView.setModelText(parcelDataItem?.amount)
            superscriptView.setModelText(parcelDataItem?.superscript)
            taxView.setModelText(parcelDataItem?.vatTax)
        }
    }
}
