/*
 * Abstract base for dashboard cards, which Jackson deserializes polymorphically: the JSON "type"
 * value picks the concrete DashboardItemConfig class. The abstract accessors are the content,
 * styling and click fields that every subclass must store. A parallel warn group (background
 * colour and image, font colour, icon, message, message icon and click action) sits beside the
 * normal fields.
 */
package com.ixvoza.mCare.model;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.ixvoza.mCare.model.types.WidgetType;

/**
 * A missing type, or a type name not listed below, still deserializes, and the result is a
 * DashboardItemConfigSimple.
 */
@JsonTypeInfo(
        use = JsonTypeInfo.Id.NAME,  // get type from property "type" in json
        include = JsonTypeInfo.As.EXISTING_PROPERTY, // type field already exists within the json
        property = "type",  // use property with name "type" to find type of class
        defaultImpl = DashboardItemConfigSimple.class,   // default to this class
        visible = true // keep "type" field visible to the deserializer
)
@JsonSubTypes({
        // NOTIFICATIONS_M and NOTIFICATIONS_L both map to one class, so the difference between
        // them survives only in the type value passed to setType. A new widget class needs its own
        // entry here, or it falls back to the default class.
        @JsonSubTypes.Type(value = DashboardItemConfigNotifications.class, name = "NOTIFICATIONS_M"),
        @JsonSubTypes.Type(value = DashboardItemConfigNotifications.class, name = "NOTIFICATIONS_L"),
        @JsonSubTypes.Type(value = DashboardItemConfigMenu.class, name = "MENU"),
        @JsonSubTypes.Type(value = DashboardItemConfigCounters.class, name = "COUNTERS"),
        @JsonSubTypes.Type(value = DashboardItemConfigFHC.class, name = "FHC_XL")
})

public abstract class Card {

    public abstract String getBackgroundColor();

    public abstract String getBackgroundImage();

    public abstract String getClickAction();

    public abstract String getDescription();

    public abstract String getFontColor();

    public abstract String getFooter();

    public abstract String getIcon();

    public abstract String getImage();

    public abstract String getItemIdentifier();

    public abstract String getProgressBarColor();

    public abstract String getTitle();

    // Returns the WidgetType form of the same "type" property that chose the subclass.
    public abstract WidgetType getType();

    public abstract String getWarnBackgroundColor();

    public abstract String getWarnBackgroundImage();

    public abstract String getWarnClickAction();

    public abstract String getWarnFontColor();

    public abstract String getWarnIcon();

    public abstract String getWarnMessage();

    public abstract String getWarnMessageIcon();

    public abstract void setBackgroundColor(String backgroundColor);

    public abstract void setBackgroundImage(String backgroundImage);

    public abstract void setClickAction(String clickAction);

    public abstract void setDescription(String description);

    public abstract void setFontColor(String fontColor);

    public abstract void setFooter(String footer);

    public abstract void setIcon(String icon);

    public abstract void setImage(String image);

    // The parameter is named id, but it sets the value that getItemIdentifier returns.
    public abstract void setItemIdentifier(String id);

    public abstract void setProgressBarColor(String progressBarColor);

    public abstract void setTitle(String title);


    public abstract void setType(WidgetType type);

    public abstract void setWarnBackgroundColor(String warningBgColor);

    public abstract void setWarnBackgroundImage(String warnBgImage);

    public abstract void setWarnClickAction(String warnClickAction);

    public abstract void setWarnFontColor(String warningFontColor);

    public abstract void setWarnIcon(String warnIcon);

    public abstract void setWarnMessage(String warnMessage);

    public abstract void setWarnMessageIcon(String warnMessageIcon);
}
