/*
 * Shows the items of a SubSubTrayState in a RecyclerView and sends each row click, with the row's
 * bound item, to the state's clickHandler. The count and items are read from the state on every
 * call, and setCallbacks swaps in a new state.
 */
package com.lorvolix.mva10.framework.tray

import com.lorvolix.mva10.framework.tray.TrayViewModel.SubSubTrayState
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lorvolix.mva10.framework.tray.databinding.TrayTabBinding

class SubSubTrayAdapter(private var callbacks: SubSubTrayState?): RecyclerView.Adapter<SubSubTrayAdapter.SubSubTrayViewHolder>() {
    override fun onBindViewHolder(holder: SubSubTrayViewHolder, position: Int) {
        // The !! holds only because getItemCount returns 0 when the state or its list is null, so
        // no position is bound then.
        var trayItem = callbacks?.items!![position]

        holder.bind(trayItem)
        holder.itemView.setOnClickListener {
            // The item is read from the binding at click time, so a recycled row reports the item
            // it shows now.
            callbacks?.clickHandler?.invoke(it, holder.binding.item)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SubSubTrayViewHolder {
        val binding = TrayTabBinding.inflate(LayoutInflater.from(parent.context), parent, false)

        return SubSubTrayAdapter.SubSubTrayViewHolder(binding)
    }

    override fun getItemCount() = callbacks?.items?.size ?: 0

    fun setCallbacks(callbacks: SubSubTrayState?) {
        this.callbacks = callbacks
    }

    class SubSubTrayViewHolder(val binding: TrayTabBinding): RecyclerView.ViewHolder(binding.root) {
        fun bind(trayItem: SubSubTrayItem?) {
            binding.item = trayItem
        }
    }
}
