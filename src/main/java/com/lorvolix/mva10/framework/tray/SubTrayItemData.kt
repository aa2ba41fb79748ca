/*
 * Data for one sub-tray entry, wrapped by SubTrayItem for binding. A non-empty subSubItems list
 * makes hasItems true. isSelected only seeds SubTrayItem's selected state, and later changes to
 * that state are not written back here.
 */
package com.lorvolix.mva10.framework.tray

import java.util.ArrayList
import java.util.HashMap

data class SubTrayItemData(
    val title: String?,
    val subTitle: String?,
    val extraData: HashMap<String, String>?,
    val image: String?,

    val isFavorite: Boolean,
    val isCurrentUser: Boolean,

    val isExpandable: Boolean,
    val isEditable: Boolean,

    var isSelected: Boolean,
    val subSubItems: ArrayList<SubSubTrayItemData>?,
) {
    override fun toString(): String {
        return "SubTrayItemDataUIModel(title=$title, subTitle=$subTitle, extraData=$extraData, image=$image, isFavorite=$isFavorite, isCurrentUser=$isCurrentUser, isExpandable=$isExpandable, isEditable=$isEditable, isSelected=$isSelected, subSubItems=$subSubItems)"
    }
}
