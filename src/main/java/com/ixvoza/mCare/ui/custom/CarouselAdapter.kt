/*
 * Shows CarouselItem cards in a horizontally scrolling list that snaps to a card, and passes card
 * taps to an optional listener. The binding adapter sets up the adapter, a horizontal layout
 * manager and a snap helper the first time a list is bound to a RecyclerView. Later bindings put
 * the new list into the existing adapter and redraw every row. Each view holder writes its item
 * into the inflated layout binding and reports clicks through the listener that the adapter holds.
 */
package com.ixvoza.mCare.ui.custom

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.BindingAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.ixvoza.mCare.databinding.SpecialCarouselItemBinding
import com.ixvoza.mCare.model.CarouselItem

/**
 * items is a var so that bindCarousel and replaceItems can swap the list in place. When
 * clickListener is null, card taps do nothing.
 */
class CarouselAdapter(
    private var items: List<CarouselItem>,
    private var clickListener: OnCarouselCardClickListener? = null
)
    : RecyclerView.Adapter<CarouselAdapter.CarouselViewHolder>() {

    interface OnCarouselCardClickListener{
        fun onCarouselCardClick(itemData: CarouselItem?)
    }

    companion object{
        /**
         * With requireAll = false this runs even when only one of the two attributes is set, and
         * the missing one arrives as null. A null list leaves the RecyclerView untouched.
         */
        @BindingAdapter("app:carouselItemsFHC", "app:onCarouselCardClickFHC", requireAll = false)
        @JvmStatic
        fun bindCarousel(
            recyclerView: RecyclerView,
            list: List<CarouselItem>?,
            onCarouselCardClickListener: OnCarouselCardClickListener?) {
            if (list != null) {
                // create adapter if not set yet
                if (recyclerView.getAdapter() == null) {
                    recyclerView.setAdapter(CarouselAdapter(list, onCarouselCardClickListener))
                    recyclerView.layoutManager =
                        LinearLayoutManager(recyclerView.context, LinearLayoutManager.HORIZONTAL, false)

                    // Attached only in the first-binding branch, so later rebinds do not try to
                    // attach another snap helper to the same RecyclerView.
                    LinearSnapHelper().attachToRecyclerView(recyclerView)
                } else {
                    // Assumes any adapter already on this RecyclerView is a CarouselAdapter,
                    // otherwise the cast throws. A listener passed on a later binding is not
                    // applied, so only the first one is kept.
                    val adapter = recyclerView.adapter as CarouselAdapter
                    adapter.items = list
                    adapter.notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * Does the same list swap as the rebinding path of bindCarousel, so the whole list is redrawn
     * instead of being diffed.
     */
    fun replaceItems(data: List<CarouselItem>){
        items = data
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CarouselViewHolder {
        val binding: SpecialCarouselItemBinding = SpecialCarouselItemBinding
            .inflate(LayoutInflater.from(parent.context), parent, false)
        return CarouselViewHolder(binding)
    }

    override fun onBindViewHolder(holder: CarouselViewHolder, position: Int) {
        val item = items[position]
        holder.bind(item)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    inner class CarouselViewHolder(private var binding: SpecialCarouselItemBinding)
        : RecyclerView.ViewHolder(binding.root){

        fun bind(item:CarouselItem){
            binding.setCarouselItem(item)
            // Set on every bind because holders are recycled for other positions, and the lambda
            // captures the item bound this time.
            binding.root.setOnClickListener { onItemClick(item, it) }
        }

        /**
         * Reads clickListener when the tap happens, so it uses whatever listener the adapter holds
         * at that moment.
         */
        private fun onItemClick(item: CarouselItem?, view: View) {
            clickListener?.onCarouselCardClick(item)
        }

    }
}
