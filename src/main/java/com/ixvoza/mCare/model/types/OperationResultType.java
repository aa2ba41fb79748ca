/*
 * Maps operation result levels such as "success" or "error" to constants and back, with _UNKNOWN
 * as the fallback.
 */
package com.ixvoza.mCare.model.types;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.ixvoza.mCare.utils.debug.AppLogger;

public enum OperationResultType {
    _UNKNOWN(null),
    INFO("info"),
    WARNING("warning"),
    SUCCESS("success"),
    ERROR("error"),
    NEUTRAL("neutral");

    private String mTypeName;

    OperationResultType(String typeName){
        this.mTypeName = typeName;
    }

    /**
     * Jackson factory. The loop skips _UNKNOWN so its null string is never dereferenced, then
     * matches ignoring case, so "Warning" gives WARNING. Null or unlisted values are logged and
     * return _UNKNOWN.
     */
    @JsonCreator
    public static OperationResultType fromString(String typeName) {
        for(OperationResultType type : OperationResultType.values()) {
            if(type.mTypeName == null)
                continue;
            if(type.toString().equalsIgnoreCase(typeName))
                return type;
        }
        AppLogger.logWarning(AppLogger.LogCategory.MCARE,"Unknown OperationResultType name: " + typeName);
        return OperationResultType._UNKNOWN;
    }

    @Override
    public String toString() {
        return mTypeName;
    }
}
