/*
 * Maps the payment status strings PAID, PASTDUE and NOT_PAID to constants and back, with _UNKNOWN
 * stored as "NONE_NONE".
 */
package com.ixvoza.mCare.model.types;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.ixvoza.mCare.utils.debug.AppLogger;

public enum PaymentStatus {
    PAID("PAID"),
    PASTDUE("PASTDUE"),
    NOT_PAID("NOT_PAID"),
    _UNKNOWN("NONE_NONE");

    private String mNameStr;

    PaymentStatus(String nameStr){
        this.mNameStr = nameStr;
    }

    /**
     * Jackson factory ignoring case, so "not_paid" gives NOT_PAID and "NONE_NONE" returns _UNKNOWN
     * silently. Null or unlisted input logs a warning before returning _UNKNOWN.
     */
    @JsonCreator
    public static PaymentStatus fromString(String typeName) {
        for(PaymentStatus type : PaymentStatus.values()) {
            if(type.mNameStr == null)
                continue;
            if(type.toString().equalsIgnoreCase(typeName))
                return type;
        }
        AppLogger.logWarning(AppLogger.LogCategory.MCARE,"Unknown enum name: " + typeName);
        return PaymentStatus._UNKNOWN;
    }

    @Override
    public String toString() {
        return mNameStr;
    }
}
