/*
 * Binds one automatic top-up row built from AutomaticTopupItemBinding2. Taps on its edit text go
 * to the listener's onItemAdded, and taps on its status switch go to onItemRemoved, both with the
 * row item's itemData.
 */
package com.ixvoza.mCare.ui.custom

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.ixvoza.mCare.databinding.AutomaticTopupItemBinding2

class SwitchItemViewHolder : RecyclerView.ViewHolder {

    /**
     * Stays null when the holder is built from a plain View, and then bind sets nothing.
     */
    private var binding: AutomaticTopupItemBinding2? = null


    constructor(view: View): super(view) {
    }

    constructor(binding: AutomaticTopupItemBinding2): this(binding.root) {
        this.binding = binding
    }

    /**
     * itemData must be non-null by the time of a tap, or the !! throws inside the click handler.
     */
    private fun onItemClicked(listener: ItemActionListener, item: AutomaticTopupListItem, view: View) {
        listener.onItemAdded(item.itemData!!)
    }

    private fun onSwitchClicked(listener: ItemActionListener, item: AutomaticTopupListItem, view: View) {
        listener.onItemRemoved(item.itemData!!)
    }

    fun bind(item: AutomaticTopupListItem, listener: ItemActionListener) {

        binding?.editText?.setOnClickListener {
            onItemClicked(listener,item,it)
        }
        binding?.statusSwitch?.setIsToggleDisabled(true)
        binding?.statusSwitch?.setOnClickListener {
            onSwitchClicked(listener, item, it)
        }
        // Listeners are set before the item is handed to the binding, and they capture this call's
        // item and listener.
        binding?.setItem(item.itemData)
    }
}
