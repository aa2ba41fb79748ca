/*
 * Maps payment mode strings to constants and back, using _NONE as the fallback in place of an
 * unknown constant.
 */
package com.ixvoza.mCare.model.types;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.ixvoza.mCare.utils.debug.AppLogger;

public enum PaymentModeType {
    DIRECT_DEBIT("DIRECT_DEBIT"),
    ATM_REFERENCE("ATM_REFERENCE"),
    _NONE("_NONE");

    private String mNameStr;

    PaymentModeType(String nameStr){
        this.mNameStr = nameStr;
    }

    /**
     * Matches the stored string ignoring case, so "direct_debit" gives DIRECT_DEBIT. The literal
     * "_NONE" returns _NONE without a warning, and null or any other value logs a warning and
     * returns _NONE.
     */
    @JsonCreator
    public static PaymentModeType fromString(String typeName) {
        for(PaymentModeType type : PaymentModeType.values()) {
            if(type.mNameStr == null)
                continue;
            if(type.toString().equalsIgnoreCase(typeName))
                return type;
        }
        AppLogger.logWarning(AppLogger.LogCategory.MCARE,"Unknown enum name: " + typeName);
        return PaymentModeType._NONE;
    }

    @Override
    public String toString() {
        return mNameStr;
    }
}
