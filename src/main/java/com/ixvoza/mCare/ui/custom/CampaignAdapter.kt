/*
 * Renders a list of AutomaticTopupHistoryItem rows in a RecyclerView and picks one of three
 * layouts for each row. getItemViewType reports the ordinal of the item's type. onCreateViewHolder
 * maps that ordinal to a view binding and wraps the binding in a HistoryViewHolder.
 * onBindViewHolder then hands the item and the shared RangeSelectionListener to that holder.
 * ListAdapter diffs each submitted list using ResponseItemDiffCallback.
 */
package com.ixvoza.mCare.ui.custom

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import com.ixvoza.mCare.databinding.AutomaticTopupHistoryItemBinding
import com.ixvoza.mCare.databinding.AutomaticTopupListEmptyViewItemBinding
import com.ixvoza.mCare.databinding.BillingHistoryDatePickerItemBinding

class CampaignAdapter constructor(private val clickListener: RangeSelectionListener) :
    ListAdapter<AutomaticTopupHistoryItem, HistoryViewHolder>(ResponseItemDiffCallback()) {

    /**
     * Every row gets the same listener, and bindHistoryItem decides what each row does with it.
     */
    override fun onBindViewHolder(holder: HistoryViewHolder, position: Int) =
        holder.bindHistoryItem(getItem(position), clickListener)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HistoryViewHolder {
        // Only DATE_PICKER and EMPTY_DISCLAIMER get their own layouts, and every other item type
        // falls through to the history row layout.
        return when (viewType) {
            CampaignItemType.DATE_PICKER.ordinal -> {
                val binding: BillingHistoryDatePickerItemBinding =
                    BillingHistoryDatePickerItemBinding.inflate(
                        LayoutInflater.from(parent.context),
                        parent,
                        false
                    )
                HistoryViewHolder(binding)
            }
            CampaignItemType.EMPTY_DISCLAIMER.ordinal -> {
                val binding: AutomaticTopupListEmptyViewItemBinding =
                    AutomaticTopupListEmptyViewItemBinding.inflate(
                        LayoutInflater.from(parent.context),
                        parent,
                        false
                    )
                HistoryViewHolder(binding)
            }
            else -> {
                val binding: AutomaticTopupHistoryItemBinding =
                    AutomaticTopupHistoryItemBinding.inflate(
                        LayoutInflater.from(parent.context),
                        parent,
                        false
                    )
                HistoryViewHolder(binding)
            }
        }
    }

    /**
     * The view type is the enum ordinal, which matches the ordinal comparisons in
     * onCreateViewHolder.
     */
    override fun getItemViewType(position: Int) = getItem(position).type.ordinal
}
