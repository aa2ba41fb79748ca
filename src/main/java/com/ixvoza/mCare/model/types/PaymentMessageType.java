/*
 * Maps payment message codes from JSON to constants and back. Several wire codes differ from the
 * constant names: NO_BILL is "NOBILL", PAYMENT_WARNING is "PAYMENT_WARN" and DIRECT_DEBIT is
 * "DIRECTDEBIT".
 */
package com.ixvoza.mCare.model.types;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.ixvoza.mCare.utils.debug.AppLogger;

public enum PaymentMessageType {
    PAYMENT_AGREEMENT_OPEN("PAYMENT_AGREEMENT_OPEN"),
    PAYMENT_AGREEMENT_PASTDUE("PAYMENT_AGREEMENT_PASTDUE"),
    PAYMENT_AGREEMENT_BROKEN("PAYMENT_AGREEMENT_BROKEN"),
    PAYMENT_AGREEMENT_CLOSED("PAYMENT_AGREEMENT_CLOSED"),
    NO_BILL("NOBILL"),
    NO_VALUES("NOVALUE"),
    PAYMENT_WARNING("PAYMENT_WARN"),
    PAYMENT_DETAILS("PAYMENT_DETAILS"),
    PAYMENT_PASTDUE("PAYMENT_PASTDUE"),
    DIRECT_DEBIT("DIRECTDEBIT"),
    PAYMENT("PAYMENT"),
    FAVOUR("FAVOUR"),
    AUTOMATIC_PAYMENTS_INACTIVE("AUTOMATIC_PAYMENTS_INACTIVE"),
    AUTOMATIC_PAYMENTS_ACTIVE_DIRECT_DEBIT("AUTOMATIC_PAYMENTS_ACTIVE_DIRECT_DEBIT"),
    AUTOMATIC_PAYMENTS_ACTIVE_CREDIT_CARD("AUTOMATIC_PAYMENTS_ACTIVE_CREDIT_CARD"),
    AUTOMATIC_PAYMENTS_ERROR("AUTOMATIC_PAYMENTS_ERROR"),
    _UNKNOWN("NONE_NONE");

    private String mNameStr;

    PaymentMessageType(String nameStr){
        this.mNameStr = nameStr;
    }

    /**
     * Matches the wire code, not the constant name, ignoring case, so "nobill" gives NO_BILL but
     * "NO_BILL" does not. _UNKNOWN has the non-null code "NONE_NONE", so that input returns it
     * without a warning. Null or other text is logged and also returns _UNKNOWN.
     */
    @JsonCreator
    public static PaymentMessageType fromString(String typeName) {
        for(PaymentMessageType type : PaymentMessageType.values()) {
            if(type.mNameStr == null)
                continue;
            if(type.toString().equalsIgnoreCase(typeName))
                return type;
        }
        AppLogger.logWarning(AppLogger.LogCategory.MCARE,"Unknown enum name: " + typeName);
        return PaymentMessageType._UNKNOWN;
    }

    @Override
    public String toString() {
        return mNameStr;
    }
}
