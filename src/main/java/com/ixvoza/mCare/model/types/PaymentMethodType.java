/*
 * Maps payment method codes to constants and back. MB_REF travels as "REF_MB" and CREDIT_CARD as
 * "CC_CD"; the other codes equal the constant names.
 */
package com.ixvoza.mCare.model.types;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.ixvoza.mCare.utils.debug.AppLogger;

public enum PaymentMethodType {
    _UNKNOWN(null),
    MB_WAY("MB_WAY"),
    MB_REF("REF_MB"),
    MB_PHONE("MB_PHONE"),
    CREDIT_CARD("CC_CD"),
    GOOGLE_PAY_FIX("GOOGLE_PAY_FIX"),
    PAYPAL("PAYPAL");

    private String mTypeName;

    PaymentMethodType(String typeName){
        this.mTypeName = typeName;
    }

    /**
     * Jackson factory comparing wire codes ignoring case, so "cc_cd" gives CREDIT_CARD.
     * "CREDIT_CARD" or null is logged and returns _UNKNOWN.
     */
    @JsonCreator
    public static PaymentMethodType fromString(String typeName) {
        for(PaymentMethodType type : PaymentMethodType.values()) {
            if(type.mTypeName == null)
                continue;
            if(type.toString().equalsIgnoreCase(typeName))
                return type;
        }
        AppLogger.logWarning(AppLogger.LogCategory.MCARE,"Unknown PaymentMethodType name: " + typeName);
        return PaymentMethodType._UNKNOWN;
    }

    @Override
    public String toString() {
        return mTypeName;
    }
}
