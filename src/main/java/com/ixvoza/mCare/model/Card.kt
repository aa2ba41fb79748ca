package com.ixvoza.mCare.model

import com.fasterxml.jackson.annotation.JsonSubTypes
import com.fasterxml.jackson.annotation.JsonTypeInfo
import com.ixvoza.mCare.model.types.WidgetType

/**
 * A "type" value that matches no subtype falls back to DashboardItemConfigSimple. Because the
 * property is visible, setType also receives the value. Kotlin, so that the dashboard item
 * classes override its properties (Card.java, the same class in Java, stays out of the build).
 */
@JsonTypeInfo(
        use = JsonTypeInfo.Id.NAME,  // get type from property "type" in json
        include = JsonTypeInfo.As.EXISTING_PROPERTY, // type field already exists within the json
        property = "type",  // use property with name "type" to find type of class
        defaultImpl = DashboardItemConfigSimple::class,   // default to this class
        visible = true // keep "type" field visible to the deserializer
)
@JsonSubTypes(
        // Both notification sizes deserialize to the same class. FHC_XL uses
        // DashboardItemConfigFHC. Renaming a type string here changes which class incoming
        // JSON becomes.
        JsonSubTypes.Type(value = DashboardItemConfigNotifications::class, name = "NOTIFICATIONS_M"),
        JsonSubTypes.Type(value = DashboardItemConfigNotifications::class, name = "NOTIFICATIONS_L"),
        JsonSubTypes.Type(value = DashboardItemConfigMenu::class, name = "MENU"),
        JsonSubTypes.Type(value = DashboardItemConfigCounters::class, name = "COUNTERS"),
        JsonSubTypes.Type(value = DashboardItemConfigFHC::class, name = "FHC_XL")
)
abstract class Card {

    abstract var backgroundColor: String?

    abstract var backgroundImage: String?

    abstract var clickAction: String?

    abstract var description: String?

    abstract var fontColor: String?

    abstract var footer: String?

    abstract var icon: String?

    abstract var image: String?

    abstract var itemIdentifier: String?

    abstract var progressBarColor: String?

    abstract var title: String?

    abstract var type: WidgetType?

    abstract var warnBackgroundColor: String?

    abstract var warnBackgroundImage: String?

    abstract var warnClickAction: String?

    abstract var warnFontColor: String?

    abstract var warnIcon: String?

    abstract var warnMessage: String?

    abstract var warnMessageIcon: String?
}
