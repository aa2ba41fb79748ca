/*
 * Maps a number type string to a constant; VOIP is the only recognised value and everything else
 * becomes _UNKNOWN.
 */
package com.ixvoza.mCare.model.types;

import com.ixvoza.mCare.utils.debug.AppLogger;

public enum NumberType {
    _UNKNOWN(null),
    VOIP("VOIP");

    private String mTypeString;

    NumberType(String typeString){
        this.mTypeString = typeString;
    }

    /**
     * Compares ignoring case after skipping _UNKNOWN's null string, so "voip" gives VOIP. Null or
     * any other text is logged and returns _UNKNOWN.
     */
    public static NumberType fromString(String number){
        for(NumberType type : NumberType.values()) {
            if(type.mTypeString == null)
                continue;
            if(type.toString().equalsIgnoreCase(number))
                return type;
        }
        AppLogger.logWarning(AppLogger.LogCategory.MCARE,"Unknown number type: " + number);
        return _UNKNOWN;
    }

    @Override
    public String toString() {
        return mTypeString;
    }
}
