/*
 * Gives a plain implementation of every property Card declares, all nullable, so a dashboard
 * widget's type, colours, images, texts, click actions and their warn-prefixed variants can be set
 * through the primary constructor or one by one afterwards. The secondary constructor covers the
 * common case of knowing only the widget type.
 */
package com.ixvoza.mCare.model

import com.ixvoza.mCare.model.types.WidgetType

/**
 * Every one of the nineteen parameters defaults to null, so the class can be built with no
 * arguments and filled in later.
 */
data class DashboardItemConfigSimple(override var type: WidgetType? = null,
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
                                     override var progressBarColor: String? = null)
    : Card() {

    // Delegates to the all-null primary constructor and then sets type, so
    // DashboardItemConfigSimple(t) matches a default instance except that type is t.
    constructor(type: WidgetType) : this() {
        this.type = type
    }
    }
