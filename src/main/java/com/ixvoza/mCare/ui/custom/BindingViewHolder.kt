/*
 * Wraps an automatic top-up body item binding and passes each GenericText to that binding's item
 * variable.
 */
package com.ixvoza.mCare.ui.custom

import androidx.recyclerview.widget.RecyclerView
import com.ixvoza.mCare.databinding.AutomaticTopupBodyItemBinding
import com.ixvoza.mCare.model.GenericText

/**
 * This is a [ViewHolder] that auto-binds the ItemBinding
 */
class BindingViewHolder(private val binding: AutomaticTopupBodyItemBinding) :
    RecyclerView.ViewHolder(binding.root) {

  fun bind(item: GenericText) {
    binding.setItem(item)
  }
}
