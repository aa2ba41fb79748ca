/*
 * Maps the recurring top-up operations create, update and delete to constants and back; there is
 * no unknown constant.
 */
package com.ixvoza.mCare.model.types;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.ixvoza.mCare.utils.debug.AppLogger;

public enum RecurringTopupOperationType {
    CREATE("create"),
    UPDATE("update"),
    DELETE("delete");

    private String mTypeName;

    RecurringTopupOperationType(String typeName){
        this.mTypeName = typeName;
    }

    /**
     * Jackson factory ignoring case, so "Delete" gives DELETE. Null or unrecognised text is logged
     * and falls back to CREATE, so a malformed value is read as a create operation.
     */
    @JsonCreator
    public static RecurringTopupOperationType fromString(String typeName) {
        for(RecurringTopupOperationType type : RecurringTopupOperationType.values()) {
            if(type.mTypeName == null)
                continue;
            if(type.toString().equalsIgnoreCase(typeName))
                return type;
        }
        AppLogger.logWarning(AppLogger.LogCategory.MCARE,"Unknown RecurringTopupOperationType name: " + typeName + " returning default CREATE");
        return RecurringTopupOperationType.CREATE;
    }

    @Override
    public String toString() {
        return mTypeName;
    }
}
