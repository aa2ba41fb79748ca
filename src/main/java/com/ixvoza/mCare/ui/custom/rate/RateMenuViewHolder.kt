/*
 * Binds one MenuEntry row: it loads the icon with Glide from the UrlBuilder base URL, sets the
 * title through Session.getStringOrKey, and passes taps to the adapter's itemClick with that
 * entry.
 */
package com.ixvoza.mCare.ui.custom.rate

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.ixvoza.mCare.R
import com.ixvoza.mCare.Session
import com.ixvoza.mCare.model.MenuEntry
import com.ixvoza.mCare.network.UrlBuilder
import com.ixvoza.mCare.ui.base.MCareImageView
import com.ixvoza.mCare.ui.base.MCareTextView
import org.koin.java.KoinJavaComponent

class RateMenuViewHolder(itemView: View, private val itemClick: (MenuEntry) -> Unit) : RecyclerView.ViewHolder(itemView) {
    /**
     * Both views are looked up once per holder and reused across binds.
     */
    private val titleView: MCareTextView = itemView.findViewById(R.id.widget_mva12_menu_item_basic_title)
    private val iconView: MCareImageView = itemView.findViewById(R.id.widget_mva12_menu_item_basic_icon)

    private fun invokeItemClick(holder: RateMenuViewHolder, menu: MenuEntry, view: View) = holder.itemClick(menu)

    fun bindMenu(menu: MenuEntry) {
        // The icon URL is baseUrl + "/images/icons/" + iconSubMenu, and UrlBuilder is fetched from
        // Koin on every bind.
        Glide.with(iconView).load("${KoinJavaComponent.get<UrlBuilder>(UrlBuilder::class.java).baseUrl}/images/icons/${menu.iconSubMenu}").into(iconView)
        titleView.text = Session.getInstance().getStringOrKey(menu.localizedString)
        // The listener is replaced on every bind, so a click always passes the entry that was
        // bound last.
        itemView.setOnClickListener { invokeItemClick(holder = this@RateMenuViewHolder, menu = menu, view = it) }
    }
}
