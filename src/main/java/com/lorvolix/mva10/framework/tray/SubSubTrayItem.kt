package com.lorvolix.mva10.framework.tray

import androidx.databinding.BaseObservable
import androidx.databinding.Bindable

class SubSubTrayItem(val item: SubSubTrayItemData?) : BaseObservable() {

    val title: String?
        get() = item?.title

    val subTitle: String?
        get() = item?.subTitle

    // sub-sub-items can't be expanded
    val isExpanded: Boolean
        get() = false

    val isCurrentUser: Boolean?
        get() = item?.isCurrentUser

    /**
     * Starts from item.isSelected; setting it never writes back to item.
     */
    /**
     * What the sub-item row binds: the current user's entry is highlighted, and entries with a
     * title get content descriptions.
     */
    val subtitle: String?
        get() = subTitle

    val isActive: Boolean?
        get() = isCurrentUser

    val isAccessibilityEnabled: Boolean
        get() = !title.isNullOrEmpty()

    fun isSelected(): Boolean? = selected

    @get:Bindable
    var selected: Boolean? = item?.isSelected
        set(value) {
            // Notifies bindings only on a real change, avoiding redundant rebinds.
            if (field != value) {
                field = value
                // Notify to bindings and update UI
                notifyPropertyChanged(BR2.subSubItemSelected)
            }
        }
}
