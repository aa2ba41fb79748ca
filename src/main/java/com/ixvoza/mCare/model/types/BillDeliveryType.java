/*
 * Maps bill delivery channel strings such as "pdf" to constants and back, with _UNKNOWN, whose
 * string is null, as the fallback.
 */
package com.ixvoza.mCare.model.types;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.ixvoza.mCare.utils.debug.AppLogger;

public enum BillDeliveryType {
    _UNKNOWN(null),
    PAPER("paper"),
    PDF("pdf"),
    EDI("edi");

    private String mTypeName;

    BillDeliveryType(String typeName){
        this.mTypeName = typeName;
    }

    /**
     * Jackson calls this to build the constant from a JSON string. The null check must come first,
     * because _UNKNOWN's toString is null and calling equalsIgnoreCase on it would throw. Matching
     * ignores case, so "PDF" gives PDF, while null or unlisted text is logged and yields _UNKNOWN.
     */
    @JsonCreator
    public static BillDeliveryType fromString(String typeName) {
        for(BillDeliveryType type : BillDeliveryType.values()) {
            if(type.mTypeName == null)
                continue;
            if(type.toString().equalsIgnoreCase(typeName))
                return type;
        }
        AppLogger.logWarning(AppLogger.LogCategory.MCARE,"Unknown BillType name: " + typeName);
        return BillDeliveryType._UNKNOWN;
    }

    @Override
    public String toString() {
        return mTypeName;
    }
}
