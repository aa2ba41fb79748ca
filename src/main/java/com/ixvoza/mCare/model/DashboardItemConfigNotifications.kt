/*
 * Holds the settings of a dashboard notifications widget: two image fields of its own, plus the
 * type, colours, texts, click actions and warning-state values it overrides from Card. Every field
 * is a nullable var that defaults to null, so an instance can be built empty and filled in field
 * by field.
 */
package com.ixvoza.mCare.model

import com.ixvoza.mCare.model.types.WidgetType

data class DashboardItemConfigNotifications(
    var emptyNotificationImage: String? = null,
    var notificationImage: String? = null,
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
