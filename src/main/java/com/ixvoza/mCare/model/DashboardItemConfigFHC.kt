/*
 * Mutable configuration for one dashboard card, with captions, links, images, colours, a widget
 * type and a parallel set of warning-state values. Every property is a nullable string or enum
 * defaulting to null, so a config can be built with any subset filled in. Most properties override
 * members of Card, and the caption, link and active-state fields belong only to this class.
 */
package com.ixvoza.mCare.model

import com.ixvoza.mCare.model.types.WidgetType

/**
 * As a data class, equals, hashCode, toString and copy are generated from every constructor
 * property, so two configs are equal only when all fields match, nulls included.
 */
data class DashboardItemConfigFHC(
    var caption: String? = null,
    var activeCaption: String? = null,
    var activeDescription: String? = null,
    var link: String? = null,
    var activeLink: String? = null,
    var activeImage: String? = null,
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
