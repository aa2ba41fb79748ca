/*
 * Value types that describe a sub tray: title, description, footer, button key and extras, a
 * search flag and an optional list of items. SubTrayItem is abstract, so concrete item types
 * supply title, flags, extras and deeplink, and each item can hold a list of SubSubItemConfig
 * entries.
 */
package com.lorvolix.mva10.framework.tray.vo

import android.text.Spanned

data class SubTrayConfig(val subTrayTitle : String?,
                         val subTrayDesc : String?,
                         val footerText : String?,
                         val footerSubSpanned: Spanned?,
                         val buttonTextKey :String?,
                         val buttonExtraData : HashMap<String, String>?,
                         val canSearch : Boolean,
                         val subTrayItems : ArrayList<SubTrayItem>?) {

    /**
     * Its visibility, selection and current-user flags are non-null Booleans, while every text and
     * map field may be null.
     */
    abstract class SubTrayItem(){
        abstract val title : String?
        abstract val subtitle : String ?
        abstract val subItems : ArrayList<SubSubItemConfig>?
        abstract val isCurrentUser: Boolean
        abstract val isSelected: Boolean
        abstract val isVisible: Boolean
        abstract val extraData: HashMap<String, String>?
        abstract val deeplink : String ?
    }
    /**
     * The leaf level of a sub tray, with no deeplink or selection state of its own.
     */
    data class SubSubItemConfig(val itemTitle: String?, val itemSubTitle: String?,val isCurrentUser : Boolean, val extraData: HashMap<String,String>?)

}
