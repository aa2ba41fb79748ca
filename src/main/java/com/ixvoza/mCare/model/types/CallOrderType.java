/*
 * Maps call ordering keys "date" and "destination" to constants and back, falling back to
 * _UNKNOWN.
 */
package com.ixvoza.mCare.model.types;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.ixvoza.mCare.utils.debug.AppLogger;

public enum CallOrderType {
    _UNKNOWN(null),
    DATE("date"),
    DESTINATION("destination");

    private String mTypeName;

    CallOrderType(String typeName){
        this.mTypeName = typeName;
    }

    /**
     * Jackson factory with case-insensitive matching, so "DATE" gives DATE. Null or an unlisted
     * key logs a warning and returns _UNKNOWN instead of throwing.
     */
    @JsonCreator
    public static CallOrderType fromString(String typeName) {
        for(CallOrderType type : CallOrderType.values()) {
            if(type.mTypeName == null)
                continue;
            if(type.toString().equalsIgnoreCase(typeName))
                return type;
        }
        AppLogger.logWarning(AppLogger.LogCategory.MCARE,"Unknown BillCallOrder name: " + typeName);
        return CallOrderType._UNKNOWN;
    }

    @Override
    public String toString() {
        return mTypeName;
    }
}
