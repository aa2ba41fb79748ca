/*
 * Feeds automatic top-up rows into a RecyclerView through ListAdapter's diffing, picking a layout
 * from each row's TopupMessageType ordinal and handing the row and the action listener to
 * SwitchItemViewHolder for binding. EMPTY_DISCLAIMER rows get a plain inflated layout, and every
 * other type uses the AutomaticTopupItemBinding2 binding.
 */
package com.ixvoza.mCare.ui.custom

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import com.ixvoza.mCare.R
import com.ixvoza.mCare.databinding.AutomaticTopupItemBinding2

class AutomaticTopupListAdapter(private val listener: ItemActionListener) : ListAdapter<AutomaticTopupListItem, SwitchItemViewHolder>(ItemDiffCallback()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SwitchItemViewHolder {
        return when (viewType) {
            TopupMessageType.EMPTY_DISCLAIMER.ordinal -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.mva10_automatic_topup_list_empty_view_item, parent, false)
                SwitchItemViewHolder(view)
            }
            else -> {
                val binding = AutomaticTopupItemBinding2.inflate(LayoutInflater.from(parent.context), parent, false)
                SwitchItemViewHolder(binding)
            }
        }
    }

    override fun onBindViewHolder(holder: SwitchItemViewHolder, position: Int) {
        holder.bind(getItem(position), listener)
    }

    /**
     * The ordinal returned here is the viewType matched in onCreateViewHolder, so both sides stay
     * consistent even if the enum constants are reordered.
     */
    override fun getItemViewType(position: Int): Int {
        return getItem(position).type.ordinal
    }

    /**
     * Builds a new list of shallow data-class copies whose itemData is replaced by the result of
     * its own copy(), so the snapshot ListAdapter diffs against does not share those references
     * with the caller's list; a null list is submitted as an empty list rather than null.
     */
    override fun submitList(list: MutableList<AutomaticTopupListItem>?, commitCallback: Runnable?) {
        val _tmpList = ArrayList<AutomaticTopupListItem>()
        list?.forEach {
            val tmpItem = it.copy()
            tmpItem.itemData = it.itemData?.copy()
            _tmpList.add(tmpItem)
        }
        super.submitList(_tmpList, commitCallback)
    }
}
