/*
 * Contents of one sub-tray: its header texts, the footer as plain and styled text, the button's
 * text key with extra data, whether search is offered, and its SubTrayItemData entries. toString
 * prints every field.
 */
package com.lorvolix.mva10.framework.tray

import android.text.Spanned
import java.util.ArrayList
import java.util.HashMap

data class SubTrayResponse(
    val trayItemId: String?,
    val title: String?,
    val subTitle: String?,
    val footerText: String?,
    val footerSubSpanned: Spanned?,
    val buttonTextKey: String?,
    val buttonExtraData: HashMap<String, String>?,
    val canSearch: Boolean,
    val items: ArrayList<SubTrayItemData>?,
) {
    override fun toString(): String {
        return "SubTrayDataUIModel(trayItemId=$trayItemId, title=$title, subTitle=$subTitle, footerText=$footerText, footerSubSpanned=$footerSubSpanned, buttonTextKey=$buttonTextKey, buttonExtraData=$buttonExtraData, canSearch=$canSearch, items=$items)"
    }
}
