/*
 * Maps the bill format strings "detailed" and "resumed" to constants and back; unrecognised text
 * becomes _UNKNOWN.
 */
package com.ixvoza.mCare.model.types;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.ixvoza.mCare.utils.debug.AppLogger;

public enum BillFormat {
    _UNKNOWN(null),
    DETAILED("detailed"),
    RESUMED("resumed");

    private String mTypeName;

    BillFormat(String typeName){
        this.mTypeName = typeName;
    }

    /**
     * Jackson factory with case-insensitive matching, so "Resumed" gives RESUMED. Null or unknown
     * input is logged and returns _UNKNOWN, whose toString is null.
     */
    @JsonCreator
    public static BillFormat fromString(String typeName) {
        for(BillFormat type : BillFormat.values()) {
            if(type.mTypeName == null)
                continue;
            if(type.toString().equalsIgnoreCase(typeName))
                return type;
        }
        AppLogger.logWarning(AppLogger.LogCategory.MCARE,"Unknown BillFormat name: " + typeName);
        return BillFormat._UNKNOWN;
    }

    @Override
    public String toString() {
        return mTypeName;
    }
}
