package com.lorvolix.mva10.framework.tray

import androidx.databinding.BaseObservable
import androidx.databinding.Bindable

/**
 * item may be null; then every item-backed getter returns null.
 */
class SubTrayItem(val item: SubTrayItemData?) : BaseObservable() {

    val title: String?
        get() = item?.title

    val subTitle: String?
        get() = item?.subTitle

    val isExpandable: Boolean?
        get() = item?.isExpandable

    /**
     * Always false here; expansion is not tracked on this object.
     */
    val isExpanded: Boolean
        get() = false

    val isFavorite: Boolean?
        get() = item?.isFavorite

    val isEditable: Boolean?
        get() = item?.isEditable

    val isCurrentUser: Boolean?
        get() = item?.isCurrentUser

    val image: String?
        get() = item?.image

    /**
     * What the sub-tray row binds: the icon is the item's image, the edit label shows for an
     * editable item, the status icon and the highlight mark the chosen service, and only an item
     * with sub-items is selected as a group. Content descriptions are given to items that have a
     * title.
     */
    val icon: String?
        get() = image

    val subtitle: String?
        get() = subTitle

    val isEditVisible: Boolean?
        get() = isEditable

    val isStatusIconVisible: Boolean?
        get() = isFavorite

    val isActive: Boolean?
        get() = isFavorite

    val isSelectionEnabled: Boolean?
        get() = isExpandable

    val isAccessibilityEnabled: Boolean
        get() = !title.isNullOrEmpty()

    fun isSelected(): Boolean? = selected

    /** True when the item opens a list of sub-items. */
    val hasItems: Boolean
        get() = !item?.subSubItems.isNullOrEmpty()

    /** No item data locks an item, so every item hands its click to the tray's action. */
    val locked: Boolean
        get() = false

    /**
     * Starts from item.isSelected; setting it never writes back to item.
     */
    @get:Bindable
    var selected: Boolean? = item?.isSelected
        set(value) {
            // Notifies bindings only when the value actually changes.
            if (field != value) {
                field = value
                // Notify to bindings and update UI
                notifyPropertyChanged(BR2.subItemSelected)
            }
        }

    // Wraps a sub-sub-tray item as a plain sub-tray item
    constructor(item: SubSubTrayItemData) : this(
        SubTrayItemData(
            item.title,
            item.subTitle,
            item.extraData,
            null,
            isFavorite = false,
            item.isCurrentUser,
            isExpandable = false,
            isEditable = false,
            isSelected = false,
            subSubItems = null
        )
    )
}
