/*
 * Maps widget names from the server to constants, each paired with the size label the server uses
 * for it. fromString, which Jackson uses, finds a constant by a case-insensitive name match, and
 * getServerSize then gives that constant's size string. Unmatched input is logged and becomes
 * _UNKNOWN.
 */
package com.ixvoza.mCare.model.types;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.ixvoza.mCare.utils.debug.AppLogger;

public enum WidgetType {
    //Widgets
    COUNTERS("COUNTERS", "large"),
    /**
     * One family can appear in several sizes, as BILL_L and BILL_M do, and each size has its own
     * distinct name.
     */
    TVNETVOZ_L("TVNETVOZ_L", "large"),
    BALANCE_L("BALANCE_L", "large"),
    BILL_L("BILL_L","large"),
    NOTIFICATIONS_L("NOTIFICATIONS_L","large"),

    BALANCE_M("BALANCE_M","medium"),
    MYTARIFF_M("MYTARIFF_M","medium"),
    BILL_M("BILL_M","medium"),
    CLUBEVIVA_M("CLUBEVIVA_M","medium"),
    NOTIFICATIONS_M("NOTIFICATIONS_M","medium"),
    TOPUPS_M("TOPUPS_M","medium"),

    YORNSHAKEIT_S("YORNSHAKEIT_S","small"),
    YORNPARTNERS_S("YORNPARTNERS_S","small"),
    BASIC_S("BASIC_S","small"),
    SERVICES_S("SERVICES_S","small"),
    TVNETVOZ_S("TVNETVOZ_S","small"),
    MYTARIFF_S("MYTARIFF_S","small"),
    CLUBEVIVA_S("CLUBEVIVA_S","small"),
    CONNECTEDAPPS_S("CONNECTEDAPPS_S","small"),
    LASTCOMMUNICATIONS_S("LASTCOMMUNICATIONS_S","small"),
    HAPPY_S("HAPPY_S", "small"),

    //xLarge Widgets types
    RDBOPROMO_XL("RDBOPROMO_XL", "xlarge"),
    MUDA_XL("MUDA_XL", "xlarge"),
    CAMPAIGNS_XL("CAMPAIGNS_XL", "xlarge"),
    MENU("MENU", "xlarge"),
    CLUBEVIVA_XL("CLUBEVIVA_XL", "xlarge"),
    MYTARIFF_XL("MYTARIFF_XL", "xlarge"),
    PROMOTIONS_XL("PROMOTIONS_XL", "xlarge"),
    HIGHLIGHTS_XL("HIGHLIGHTS_XL", "xlarge"),
    FHC_XL("FHC_XL", "xlarge"),
    DEVICEINSURANCE_XL("DEVICEINSURANCE_XL", "xlarge"),
    DEVICE_INSURANCE_SUBSCRIPTION_XL("DEVICE_INSURANCE_SUBSCRIPTION_XL", "xlarge"),
    HAPPY_XL("HAPPY_XL", "xlarge"),
    OFFER5G_XL("OFFER5G_XL", "xlarge"),
    MGM_CAMPAIGNS_XL("MGM_CAMPAIGNS_XL", "xlarge"),

    /**
     * Its name "NONE_NONE" can be matched directly. Its size label "_NONE" falls outside the four
     * sizes the other constants use.
     */
    _UNKNOWN("NONE_NONE", "_NONE");

    private String mNameStr;

    //The widget size as named by the server
    private String mServerSizeStr;

    WidgetType(String nameStr, String serverSizeStr)
    {
        this.mNameStr = nameStr;
        this.mServerSizeStr = serverSizeStr;
    }

    @JsonCreator
    public static WidgetType fromString(String valStr) {
        // Only the name is compared, never the size: "bill_m" returns BILL_M, whose getServerSize
        // gives "medium".
        for (WidgetType widget : WidgetType.values()) {
            if(widget.mNameStr != null && widget.toString().equalsIgnoreCase(valStr))
            {
                return widget;
            }
        }
        AppLogger.logWarning(AppLogger.LogCategory.MCARE, "Unknown enum name: " + valStr);
        return _UNKNOWN;
    }

    /**
     * Returns the label as stored, which is lowercase for every constant except _UNKNOWN.
     */
    public String getServerSize()
    {
        return mServerSizeStr;
    }

    @Override public String toString()
    {
        return mNameStr;
    }

}
