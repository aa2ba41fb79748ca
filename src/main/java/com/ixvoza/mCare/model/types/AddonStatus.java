/*
 * Maps addon status strings to enum constants by a case-insensitive match on each constant's
 * stored string. Jackson uses fromString when deserializing, and any input that matches nothing is
 * logged and becomes _NONE.
 */
package com.ixvoza.mCare.model.types;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.ixvoza.mCare.utils.debug.AppLogger;

public enum AddonStatus {

    SVA("SVA"),
    FHC_INACTIVE("FHC_INACTIVE"),
    FHC_ACTIVE("FHC_ACTIVE"),
    DEVICEINSURANCE_ACTIVE("DEVICEINSURANCE_ACTIVE"),
    DEVICEINSURANCE_INACTIVE("DEVICEINSURANCE_INACTIVE"),
    _NONE("_NONE");

    private String mNameStr;

    AddonStatus(String nameStr)
    {
        this.mNameStr = nameStr;
    }

    @JsonCreator
    public static AddonStatus fromString(String valStr) {
        // This is a linear scan over every constant. A null valStr never matches, because
        // equalsIgnoreCase(null) is false, so it falls through to the warning. Input "_none"
        // matches _NONE directly and logs nothing.
        for (AddonStatus widget : AddonStatus.values()) {
            if(widget.mNameStr != null && widget.toString().equalsIgnoreCase(valStr))
            {
                return widget;
            }
        }
        AppLogger.logWarning(AppLogger.LogCategory.MCARE, "Unknown enum name: " + valStr);
        return _NONE;
    }

    @Override public String toString()
    {
        return mNameStr;
    }
}
