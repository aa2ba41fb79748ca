/*
 * Maps equipment type strings such as "router" to constants, ignoring case. It falls back to a
 * logged _UNKNOWN when the string is null or unrecognised.
 */
package com.ixvoza.mCare.model.types;

import com.ixvoza.mCare.utils.debug.AppLogger;

public enum EquipmentType {
    _UNKNOWN(null),
    PHONE("phone"),
    ROUTER("router"),
    BOX("box");

    private String mTypeString;

    EquipmentType(String name) {
        mTypeString = name;
    }

    public static EquipmentType fromString(String valStr) {
        for (EquipmentType equipType : EquipmentType.values()) {
            // Case is ignored, so "PHONE" and "phone" both give PHONE. The null string of _UNKNOWN
            // is skipped here.
            if(equipType.mTypeString != null && equipType.toString().equalsIgnoreCase(valStr))
            {
                return equipType;
            }
        }
        AppLogger.logWarning(AppLogger.LogCategory.MCARE, "Unknown equipment type name: " + valStr);
        return _UNKNOWN;
    }

    @Override
    public String toString() {
        return mTypeString;
    }
}
