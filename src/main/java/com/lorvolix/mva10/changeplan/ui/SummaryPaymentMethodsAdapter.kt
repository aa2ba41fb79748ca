/*
 * Shows PaymentMethod rows in a RecyclerView through data binding. The binding adapter
 * setPaymentMethods is the entry point: on its first call it creates this adapter, a vertical
 * LinearLayoutManager and 8 dp item spacing; on later calls it swaps the list into the existing
 * adapter and redraws every row. Each view holder hands its PaymentMethod to the generated
 * PaymentMethodsItemBinding as its item variable.
 */
package com.lorvolix.mva10.changeplan.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.databinding.BindingAdapter
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lorrania.purchase.extensions.dpToPx
import com.lorvolix.mva10.changeplan.databinding.PaymentMethodsItemBinding

class SummaryPaymentMethodsAdapter(private var methods: List<PaymentMethod>) : RecyclerView.Adapter<SummaryPaymentMethodsAdapter.PaymentMethodViewHolder>() {
    override fun onBindViewHolder(holder: PaymentMethodViewHolder, position: Int) = holder.bind(methods[position])

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PaymentMethodViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val binding = PaymentMethodsItemBinding.inflate(inflater, parent, false)
        return PaymentMethodViewHolder(parent, binding)
    }

    /**
     * Only replaces the list reference; the caller must then call notifyDataSetChanged, as
     * setPaymentMethods does, or the RecyclerView keeps showing the old rows.
     */
    fun setMethods(newMethods: List<PaymentMethod>) {
        methods = newMethods
    }

    override fun getItemCount() = methods.size

    class PaymentMethodViewHolder(view: View, private val binding: ViewDataBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(item: PaymentMethod) {
            if (binding is PaymentMethodsItemBinding) {
                binding.item = item
            }
        }
    }

    companion object {
        @JvmStatic
        @BindingAdapter("app:paymentMethods")
        fun setPaymentMethods(recyclerView: RecyclerView, list: List<PaymentMethod>?) {
            // A null list leaves the RecyclerView as it is, including any rows it already shows.
            list ?: return

            if (recyclerView.adapter == null) {
                recyclerView.adapter = SummaryPaymentMethodsAdapter(list)
                recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
                // The 8 dp value, converted to pixels, becomes topSpacing; left spacing stays 0.
                recyclerView.addItemDecoration(ListSpacingDecoration(recyclerView.dpToPx(8f)))
                recyclerView.isNestedScrollingEnabled = false
                recyclerView.isScrollContainer = false
            } else {
                (recyclerView.adapter as SummaryPaymentMethodsAdapter).apply {
                    setMethods(list)
                    notifyDataSetChanged()
                }
            }
        }
    }
}
