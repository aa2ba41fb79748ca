/*
 * Mutable configuration for one widget menu entry: kind, texts, icon, click action and visibility.
 * The secondary constructor builds a copy of an existing entry with visibility set from outside.
 */
package com.ixvoza.mCare.model

import com.ixvoza.mCare.model.types.AddonStatus
import com.ixvoza.mCare.model.types.AuthMethod

data class WidgetMenuItem(
    var type: AuthMethod = AuthMethod._UNKNOWN,

    var title: String? = null,

    var description: String? = null,

    var appSideLogic: AddonStatus = AddonStatus._NONE,

    var icon: String? = null,

    var clickAction: String? = null,

    var visible: Boolean = true
) {

    /**
     * Copies every field from subMenuConfig except visible, which the caller supplies; for
     * example, a visible entry passed with false yields an identical but hidden entry.
     */
    constructor(subMenuConfig: WidgetMenuItem, visible: Boolean) : this(
        type = subMenuConfig.type,
        title = subMenuConfig.title,
        description = subMenuConfig.description,
        appSideLogic = subMenuConfig.appSideLogic,
        icon = subMenuConfig.icon,
        clickAction = subMenuConfig.clickAction,
        visible = visible
    )

    override fun toString(): String {
        return "WidgetMenuItem(type=$type, title=$title, description=$description, appSideLogic=$appSideLogic, icon=$icon, clickAction=$clickAction, visible=$visible)"
    }
}
