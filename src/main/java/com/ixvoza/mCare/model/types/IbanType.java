/*
 * Parses IBAN type strings for Jackson, matching "national" or "international" whatever the case.
 * Anything else is logged and becomes _UNKNOWN.
 */
package com.ixvoza.mCare.model.types;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.ixvoza.mCare.utils.debug.AppLogger;

public enum IbanType {
    _UNKNOWN(null),
    NATIONAL("national"),
    INTERNATIONAL("international");

    private String mTypeName;

    IbanType(String typeName) {
        mTypeName = typeName;
    }

    @JsonCreator
    public static IbanType fromString(String valStr) {
        for (IbanType type : IbanType.values()) {
            if(type.mTypeName != null && type.toString().equalsIgnoreCase(valStr))
            {
                return type;
            }
        }
        AppLogger.logWarning(AppLogger.LogCategory.MCARE, "Unknown DirectDebitIbanType name: " + valStr);
        return _UNKNOWN;
    }

    /**
     * Returns null for _UNKNOWN, because its stored name is null. The other constants give their
     * lowercase strings.
     */
    @Override
    public String toString() {
        return mTypeName;
    }
}
