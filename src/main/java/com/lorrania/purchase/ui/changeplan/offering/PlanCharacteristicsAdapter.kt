/*
 * Fills a RecyclerView with PlanCharacteristic rows through a data-binding attribute.
 * bindCharacteristics runs when the layout's planCharacteristics or planCharacteristicsType value
 * changes. The first call installs this adapter, a vertical LinearLayoutManager and 8dp spacing;
 * later calls swap the list inside the existing adapter and redraw every row. The mode picks the
 * row layout: CURRENT uses OfferingItemBinding, while any other mode or null uses
 * OfferingDetailBinding. The view holder sets the item on whichever binding it received.
 */
package com.lorrania.purchase.ui.changeplan.offering

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.BindingAdapter
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorrania.purchase.databinding.OfferingDetailBinding
import com.lorrania.purchase.databinding.OfferingItemBinding
import com.lorrania.purchase.extensions.dpToPx
import com.lorrania.purchase.ui.changeplan.utils.SpacingItemDecoration

class PlanCharacteristicsAdapter(
    private var characteristics: List<PlanCharacteristic>,
    private val viewType: PlanOfferingMode?
) : RecyclerView.Adapter<PlanCharacteristicsAdapter.PlanCharacteristicViewHolder>() {
    class PlanCharacteristicViewHolder(
        private val view: View,
        private val binding: ViewDataBinding
    ) : RecyclerView.ViewHolder(binding.root) {
        fun bind(item: PlanCharacteristic) {
            // The holder keeps the base ViewDataBinding type, so the concrete binding class
            // decides which generated setter receives the item.
            when (binding) {
                is OfferingItemBinding -> binding.viewModel = item
                is OfferingDetailBinding -> binding.viewModel = item
            }
        }
    }

    companion object {
        @JvmStatic
        @BindingAdapter(
            value = ["app:planCharacteristics", "app:planCharacteristicsType"],
            requireAll = false
        )
        fun bindCharacteristics(
            recyclerView: RecyclerView,
            characteristics: List<PlanCharacteristic>?,
            viewType: PlanOfferingMode?
        ) {
            // A null list leaves the RecyclerView exactly as it was.
            characteristics?.let {
                // Setup runs only once; adding the spacing decoration on every update would stack
                // the gaps.
                if (recyclerView.adapter == null) {
                    recyclerView.adapter = PlanCharacteristicsAdapter(it, viewType)
                    recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
                    recyclerView.addItemDecoration(SpacingItemDecoration(recyclerView.dpToPx(8f)))
                    recyclerView.isNestedScrollingEnabled = false
                    recyclerView.isScrollContainer = false
                } else {
                    (recyclerView.adapter as PlanCharacteristicsAdapter).run {
                        this.characteristics = it
                        notifyDataSetChanged()
                    }
                }
            }
        }
    }

    override fun onBindViewHolder(holder: PlanCharacteristicViewHolder, position: Int) {
        holder.bind(characteristics[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlanCharacteristicViewHolder {
        // The int viewType parameter is not consulted; the adapter's mode chooses one layout for
        // all rows.
        val binding: ViewDataBinding = if (this.viewType == PlanOfferingMode.CURRENT) {
            OfferingItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        } else OfferingDetailBinding.inflate(LayoutInflater.from(parent.context), parent, false)

        return PlanCharacteristicViewHolder(parent, binding)
    }

    override fun getItemCount(): Int = characteristics.size
}
