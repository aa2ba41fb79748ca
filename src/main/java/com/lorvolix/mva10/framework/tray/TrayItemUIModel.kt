/*
 * Observable wrapper that exposes a tray item's icon and title to data binding, forwards clicks
 * with the item's fixed position, and tracks whether that position is the selected one.
 */
package com.lorvolix.mva10.framework.tray

import android.view.View
import androidx.databinding.BaseObservable
import androidx.databinding.Bindable

class TrayItemUIModel(
    val item: TrayItemDataUIModel?,
    private val position: Int,
    private val clickAction: (View, Int) -> Unit
) : BaseObservable() {

    val icon
        get() = item?.icon
    val title
        get() = item?.title

    private var selected = false

    /**
     * Always false, whatever the item data.
     */
    val isSelectable: Boolean
        get() = false

    fun onClick(view: View) {
        clickAction(view, position)
    }

    /**
     * Every item receives the same selected position, and only the one whose position matches
     * becomes selected. BR2.selected tells bindings to re-read isSelected().
     */
    fun updateSelection(selectedPosition: Int) {
        selected = selectedPosition == position
        notifyPropertyChanged(BR2.selected)
    }

    @Bindable
    fun isSelected(): Boolean = selected
}
