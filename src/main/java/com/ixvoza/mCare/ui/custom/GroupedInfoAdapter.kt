/*
 * Renders bill detail groups. Each row has a title, an identifier shown as the subtitle, a VAT
 * disclaimer, a nested list of parcels and an optional nested list of superscript notes. The outer
 * adapter looks groups up by position, and any lookup failure is logged and becomes null. Each
 * bind builds fresh ParcelAdapter and SuperscriptsAdapter instances. A text field whose text comes
 * out empty is cleared and hidden, so recycled rows don't show old content.
 */
package com.ixvoza.mCare.ui.custom

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixvoza.mCare.R
import com.ixvoza.mCare.model.BillDetailGroupedInfo
import com.ixvoza.mCare.ui.base.MCareTextView
import com.ixvoza.mCare.utils.debug.AppLogger

class GroupedInfoAdapter(private val items: List<BillDetailGroupedInfo>?) :
    RecyclerView.Adapter<GroupedInfoAdapter.GroupedInfoViewHolder>() {

    /**
     * A null list or an out-of-range index is caught, logged and returned as null, and bind then
     * treats the group as missing.
     */
    private fun getItem(i: Int): BillDetailGroupedInfo? {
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

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GroupedInfoViewHolder {
        return GroupedInfoViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.mva10_billing_bill_detail_grouped_info_item,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: GroupedInfoViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    override fun getItemCount(): Int = items?.size ?: 0

    /**
     * A nested class, not an inner one, so it has no access to the outer adapter's state.
     */
    class GroupedInfoViewHolder(
        itemView: View
    ) : RecyclerView.ViewHolder(itemView) {
        private val titleView: MCareTextView =
            itemView.findViewById(R.id.bill_detail_grouped_info_item_title)

        private val subtitleView: MCareTextView =
            itemView.findViewById(R.id.bill_detail_grouped_info_item_subtitle)

        private val parcelsRecycler: RecyclerView =
            itemView.findViewById(R.id.bill_detail_grouped_info_item_parcels_rv)

        private val vatDisclaimerView: MCareTextView =
            itemView.findViewById(R.id.bill_detail_grouped_info_item_vat_disclaimer)

        private val superscriptsRecycler: RecyclerView =
            itemView.findViewById(R.id.bill_detail_grouped_info_item_superscripts_notes_rv)

        /**
         * Layout managers are set once for each holder; only the adapters change on each bind.
         */
        init {
            parcelsRecycler.layoutManager = LinearLayoutManager(itemView.context)
            superscriptsRecycler.layoutManager = LinearLayoutManager(itemView.context)
        }

        fun bind(groupedInfo: BillDetailGroupedInfo?) {
            // The value returned by setModelText decides visibility: a null or empty result clears
            // and hides the title.
            if (!TextUtils.isEmpty(titleView.setModelText(groupedInfo?.title))) {
                titleView.visibility = View.VISIBLE
            } else {
                titleView.text = ""
                titleView.visibility = View.GONE
            }

            // The group's identifier is shown as the subtitle, with the same empty-means-hidden
            // rule.
            if (!TextUtils.isEmpty(subtitleView.setModelText(groupedInfo?.identifier))) {
                subtitleView.visibility = View.VISIBLE
            } else {
                subtitleView.text = ""
                subtitleView.visibility = View.GONE
            }

            // The VAT disclaimer follows the same rule, so groups without VAT text lose the line
            // entirely.
            if (!TextUtils.isEmpty(vatDisclaimerView.setModelText(groupedInfo?.vatText))) {
                vatDisclaimerView.visibility = View.VISIBLE
            } else {
                vatDisclaimerView.text = ""
                vatDisclaimerView.visibility = View.GONE
            }

            // A new ParcelAdapter is attached on every bind, even for a null group; ParcelAdapter
            // builds no rows from a null list.
            val parcelAdapter = ParcelAdapter(groupedInfo?.parcels)
            parcelsRecycler.adapter = parcelAdapter

            // Any non-null superscripts list shows the notes list, even an empty one, and null
            // entries are dropped. When the list is null, the recycler is hidden but keeps its
            // earlier adapter.
            if (groupedInfo?.superscripts != null) {
                superscriptsRecycler.visibility = View.VISIBLE
                val superscriptsAdapter = SuperscriptsAdapter(groupedInfo.superscripts?.filterNotNull())
                superscriptsRecycler.adapter = superscriptsAdapter
            } else {
                superscriptsRecycler.visibility = View.GONE
            }
        }
    }
}
