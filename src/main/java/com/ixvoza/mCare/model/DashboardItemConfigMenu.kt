/*
 * Holds the display settings of a dashboard card that carries a list of widget menu items and an
 * expansion flag, alongside the card fields it overrides from Card.
 */
package com.ixvoza.mCare.model

import com.ixvoza.mCare.model.types.WidgetType

/**
 * Every property is a constructor parameter, so the data-class equals, hashCode, toString and copy
 * cover the menu items, the expansion flag and all overridden card fields; each defaults to null,
 * except isExpanded, which defaults to false.
 */
data class DashboardItemConfigMenu(
    var items: List<WidgetMenuItem>? = null,
    var isExpanded: Boolean = false,
    override var type: WidgetType? = null,
    override var itemIdentifier: String? = null,
    override var backgroundColor: String? = null,
    override var backgroundImage: String? = null,
    override var fontColor: String? = null,
    override var clickAction: String? = null,
    override var description: String? = null,
    override var footer: String? = null,
    override var title: String? = null,
    override var icon: String? = null,
    override var warnClickAction: String? = null,
    override var warnBackgroundColor: String? = null,
    override var warnBackgroundImage: String? = null,
    override var warnIcon: String? = null,
    override var warnFontColor: String? = null,
    override var warnMessage: String? = null,
    override var warnMessageIcon: String? = null,
    override var image: String? = null,
    override var progressBarColor: String? = null
) : Card()
