/*
 * Wraps fixed strings and an optional data map as a tray entry with no nested items and every flag
 * false. As in the other tray items, title returns the image name and deeplink returns the given
 * title.
 */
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
    private val _title: String, private val subTitle: String, private val image: String,
    private val extras: HashMap<String, String>?
) : SubTrayConfig.SubTrayItem() {
    /**
     * These private vars are never reassigned, so subItems stays null and all three flags stay
     * false.
     */
    private var _subItems: ArrayList<SubSubItemConfig>? = null
    private var _isVisible: Boolean = false
    private var _isSelected: Boolean = false
    private var _isCurrentUser: Boolean = false

    /**
     * The map is passed through as given, including null.
     */
    override val extraData: HashMap<String, String>?
        get() = extras

    override val title: String
        get() = image

    override val subtitle: String
        get() = subTitle

    override val deeplink: String
        get() = _title

    override val subItems: ArrayList<SubSubItemConfig>?
        get() = _subItems

    override val isVisible: Boolean
        get() = _isVisible

    override val isSelected: Boolean
        get() = _isSelected

    override val isCurrentUser: Boolean
        get() = _isCurrentUser
}
