/*
 * Data for one entry below a sub-tray item. SubSubTrayItem reads it for display, and takes
 * isSelected only as its starting selection.
 */
package com.lorvolix.mva10.framework.tray

import java.util.HashMap

data class SubSubTrayItemData(
    val title: String?,
    val subTitle: String?,
    val isCurrentUser: Boolean,
    val extraData: HashMap<String, String>?,
    var isSelected: Boolean = false,
) {
    override fun toString(): String {
        return "SubSubTrayItemDataUIModel(title=$title, subTitle=$subTitle, isCurrentUser=$isCurrentUser, extraData=$extraData, isSelected=$isSelected)"
    }
}
