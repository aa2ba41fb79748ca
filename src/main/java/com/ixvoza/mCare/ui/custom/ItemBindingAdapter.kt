/*
 * Lists GenericText items through data binding. Each row inflates an automatic top-up body item
 * binding, and BindingViewHolder puts the row's item into it.
 */
package com.ixvoza.mCare.ui.custom

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ixvoza.mCare.databinding.AutomaticTopupBodyItemBinding
import com.ixvoza.mCare.model.GenericText

class ItemBindingAdapter(private var items: List<GenericText>) :
    RecyclerView.Adapter<BindingViewHolder>() {

  override fun onBindViewHolder(holder: BindingViewHolder, position: Int) {
    holder.bind(items[position])
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BindingViewHolder {
    val binding = AutomaticTopupBodyItemBinding.inflate(
        LayoutInflater.from(parent.context), parent, false)

    return BindingViewHolder(binding)
  }

  /**
   * Replaces the list reference and redraws every row, because no per-item changes are worked out.
   */
  fun setItems(items: List<GenericText>) {
    this.items = items
    notifyDataSetChanged()
  }

  override fun getItemCount(): Int {
    return items.size
  }

}
