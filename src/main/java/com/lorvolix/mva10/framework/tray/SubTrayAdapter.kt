/*
 * Binds each SubTrayState item to a TrayItemBinding row and wires three click targets. The whole
 * row goes to itemClickHandler, while the edit label and the dots view both go to
 * rootClickHandler. Each handler gets the clicked view and the item the row's binding holds at
 * click time.
 */
package com.lorvolix.mva10.framework.tray

import com.lorvolix.mva10.framework.tray.TrayViewModel.SubTrayState
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorvolix.mva10.framework.tray.databinding.TrayItemBinding

class SubTrayAdapter(private var callbacks: SubTrayState?): RecyclerView.Adapter<SubTrayAdapter.SubTrayViewHolder>() {
    override fun onBindViewHolder(holder: SubTrayViewHolder, position: Int) {
        // The !! holds only because getItemCount yields 0 when the state or its list is null.
        var subTrayItem = callbacks?.items!![position]

        holder.bind(subTrayItem)
        holder.itemView.setOnClickListener {
            callbacks?.itemClickHandler?.invoke(it, holder.binding.item)
        }
        // The edit label (shown for an editable item) hands the item to the tray's edit action.
        holder.binding.editLabel.setOnClickListener {
            callbacks?.rootClickHandler?.invoke(it, holder.binding.item)
        }

        // Rows are recycled, so the dots listener must be cleared when hasItems is false or null.
        // Otherwise a listener set for an earlier item would stay attached.
        if(subTrayItem?.hasItems != true){
            holder.itemView.findViewById<TextView>(R.id.tray_item_dots)!!.setOnClickListener(null)
        }
        else {
            holder.itemView.findViewById<TextView>(R.id.tray_item_dots)!!.setOnClickListener {
                callbacks?.rootClickHandler?.invoke(it, holder.binding.item)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SubTrayViewHolder {
        val binding = TrayItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)

        return SubTrayAdapter.SubTrayViewHolder(binding)
    }

    override fun getItemCount() = callbacks?.items?.size ?: 0

    fun setCallbacks(callbacks: SubTrayState?) {
        this.callbacks = callbacks
    }

    class SubTrayViewHolder(val binding: TrayItemBinding): RecyclerView.ViewHolder(binding.root) {
        fun bind(subTrayItemObservable: SubTrayItem) {
            binding.item = subTrayItemObservable
        }
    }
}
