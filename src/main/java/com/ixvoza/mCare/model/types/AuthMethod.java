/*
 * Converts authentication method names to constants without regard to case, for Jackson, and back
 * through toString. Null or unmatched input logs a warning and yields _UNKNOWN.
 */
package com.ixvoza.mCare.model.types;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.ixvoza.mCare.utils.debug.AppLogger;

public enum AuthMethod {
    BASIC("BASIC"),
    CARD("CARD"),
    BUTTON("BUTTON"),
    PINPUK("PINPUK"),
    /**
     * The stored string here is "NONE_NONE", so fromString("none_none") returns _UNKNOWN without
     * logging a warning.
     */
    _UNKNOWN("NONE_NONE");

    private String mNameStr;

    AuthMethod(String nameStr)
    {
        this.mNameStr = nameStr;
    }

    @JsonCreator
    public static AuthMethod fromString(String valStr) {
        for (AuthMethod widget : AuthMethod.values()) {
            if(widget.mNameStr != null && widget.toString().equalsIgnoreCase(valStr))
            {
                return widget;
            }
        }
        AppLogger.logWarning(AppLogger.LogCategory.MCARE, "Unknown enum name: " + valStr);
        return _UNKNOWN;
    }

    @Override public String toString() {
        return mNameStr;
    }
}
