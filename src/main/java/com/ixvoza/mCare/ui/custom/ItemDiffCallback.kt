/*
 * Tells DiffUtil that rows are the same item when their itemData ids match, and unchanged when the
 * items are equal.
 */
package com.ixvoza.mCare.ui.custom

import androidx.recyclerview.widget.DiffUtil

class ItemDiffCallback : DiffUtil.ItemCallback<AutomaticTopupListItem>(){
    /**
     * Two rows whose itemData or id are both null count as the same item.
     */
    override fun areItemsTheSame(oldItem: AutomaticTopupListItem, newItem: AutomaticTopupListItem): Boolean =
        oldItem.itemData?.id == newItem.itemData?.id

    override fun areContentsTheSame(oldItem: AutomaticTopupListItem, newItem: AutomaticTopupListItem): Boolean =
        oldItem == newItem

}
