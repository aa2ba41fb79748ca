package com.ixvoza.mCare.tray

import com.lorvolix.mva10.framework.tray.vo.SubTrayConfig
import com.lorvolix.mva10.framework.tray.vo.SubTrayConfig.SubSubItemConfig

/**
 * Displaying sub-tray entries with limited functionality
 *
 * @param title Title
 * @param subTitle Subtitle
 * @param image Image resource name
 * @param extras Data map
 */
class SimpleTrayItem(
    private val title: String, private val subTitle: String, private val image: String,
    private val extras: HashMap<String, String>?
) : SubTrayConfig.SubTrayItem() {
    /**
     * Never assigned, so this item has no sub-items and reports false for all three flags.
     */
    private var subItems: ArrayList<SubSubItemConfig>? = null
    private var isVisible: Boolean = false
    private var isSelected: Boolean = false
    private var isCurrentUser: Boolean = false

    override fun getExtraData(): HashMap<String, String>? {
        return extras
    }

    /**
     * The title slot carries the image name and getDeeplink returns the title, the same mapping
     * the other tray items use.
     */
    override fun getTitle(): String {
        return image
    }

    override fun getSubtitle(): String {
        return subTitle
    }

    override fun getDeeplink(): String {
        return title
    }

    override fun getSubItems(): ArrayList<SubSubItemConfig>? {
        return subItems
    }

    override fun isVisible(): Boolean {
        return isVisible
    }

    override fun isSelected(): Boolean {
        return isSelected
    }

    override fun isCurrentUser(): Boolean {
        return isCurrentUser
    }
}
