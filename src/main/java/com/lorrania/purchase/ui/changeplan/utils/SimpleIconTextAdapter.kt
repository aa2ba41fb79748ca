/*
 * Shows a list of strings in a RecyclerView, with every row drawing the same icon and optional
 * tint color through an ItemTitleIconBindingBase row layout. The binding adapter sets up the
 * adapter, a linear layout manager, 8dp spacing between rows and no nested scrolling the first
 * time it runs. Later binds swap the list on the existing adapter and redraw every row.
 */
package com.lorrania.purchase.ui.changeplan.utils

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.ColorRes
import androidx.databinding.BindingAdapter
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorrania.purchase.databinding.ItemTitleIconBindingBase
import com.lorrania.purchase.extensions.dpToPx

class SimpleIconTextAdapter(
    private var items: List<String>,
    private val icon: Drawable?,
    @ColorRes private val tintColor: Int?,
) :
    RecyclerView.Adapter<SimpleIconTextAdapter.IconTextViewHolder>() {

    companion object {

        @JvmStatic
        @BindingAdapter(value = ["app:list", "app:listIcon", "app:listIconTintColor"], requireAll = false)
        fun bindList(view: RecyclerView, list: List<String>?, icon: Drawable?, @ColorRes tintColor: Int?) {
            // A null list leaves the RecyclerView unchanged.
            list ?: return

            view.run {
                // Icon and tint are fixed at the first bind, because later binds replace only the
                // list.
                if (adapter == null) {
                    adapter = SimpleIconTextAdapter(list, icon, tintColor)
                    layoutManager = LinearLayoutManager(view.context)
                    addItemDecoration(SpacingItemDecoration(view.dpToPx(8f)))
                    isNestedScrollingEnabled = false
                    isScrollContainer = false
                } else {
                    (adapter as SimpleIconTextAdapter).apply {
                        items = list
                        // The whole list is redrawn since no item diff is computed.
                        notifyDataSetChanged()
                    }
                }
            }
        }
    }

    override fun onBindViewHolder(holder: IconTextViewHolder, position: Int) {
        holder.bind(items[position], icon, tintColor)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): IconTextViewHolder {
        val binding = ItemTitleIconBindingBase.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        // The parent RecyclerView is passed as the holder's container, not the inflated row.
        return IconTextViewHolder(parent, binding)
    }

    class IconTextViewHolder(private val container: View, private val binding: ViewDataBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind(item: String, icon: Drawable?, tintColor: Int?) {
            (binding as? ItemTitleIconBindingBase)?.run {
                title = item
                this.icon = icon
                iconColorRes = tintColor
            }
        }
    }

    override fun getItemCount(): Int = items.size
}
