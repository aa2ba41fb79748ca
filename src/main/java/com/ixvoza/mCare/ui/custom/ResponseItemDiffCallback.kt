/*
 * Lets DiffUtil match automatic top-up history rows by transaction id, and redraw a matched row
 * when any of its data-class fields differ.
 */
package com.ixvoza.mCare.ui.custom

import androidx.recyclerview.widget.DiffUtil

class ResponseItemDiffCallback : DiffUtil.ItemCallback<AutomaticTopupHistoryItem>() {

    override fun areContentsTheSame(oldItem: AutomaticTopupHistoryItem, newItem: AutomaticTopupHistoryItem): Boolean =
        oldItem == newItem

    /**
     * Rows without a transaction both have a null id, so any two such rows count as the same item.
     */
    override fun areItemsTheSame(oldItem: AutomaticTopupHistoryItem, newItem: AutomaticTopupHistoryItem): Boolean =
        oldItem.item?.id == newItem.item?.id
}
