/*
 * Feeds a fixed list of MenuEntry items to a RecyclerView, inflating one card per row and handing
 * every holder the same click callback.
 */
package com.ixvoza.mCare.ui.custom.rate

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ixvoza.mCare.R
import com.ixvoza.mCare.model.MenuEntry

class RateMenuAdapter(private val menus: List<MenuEntry>, private val context: Context, private val itemClick: (MenuEntry) -> Unit) : RecyclerView.Adapter<RateMenuViewHolder>() {
    /**
     * Rebinding for each position also refreshes the click target, so a recycled holder reports
     * the entry it currently shows.
     */
    override fun onBindViewHolder(holder: RateMenuViewHolder, position: Int) = holder.bindMenu(menus[position])

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RateMenuViewHolder =
        LayoutInflater.from(context).inflate(R.layout.mva12_card_menu_item, parent, false).let {
            RateMenuViewHolder(it, itemClick = itemClick)
        }

    override fun getItemCount(): Int = menus.size

}
