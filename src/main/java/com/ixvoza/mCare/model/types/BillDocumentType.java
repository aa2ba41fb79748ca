/*
 * Maps bill document type strings, which here equal the constant names, to constants and back,
 * falling back to _UNKNOWN with its null string.
 */
package com.ixvoza.mCare.model.types;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.ixvoza.mCare.utils.debug.AppLogger;

public enum BillDocumentType {
    _UNKNOWN(null),
    BILL("BILL"),
    CREDITNOTE("CREDITNOTE"),
    DEBITNOTE("DEBITNOTE"),
    CHARGENOTE("CHARGENOTE"),
    RETURNNOTE("RETURNNOTE"),
    PAYMENT("PAYMENT"),
    REVERSAL("REVERSAL"),
    EXTERNALENTITIESPAYMENT("EXTERNALENTITIESPAYMENT"),
    PAYMENTBYINSTALMENTS("PAYMENTBYINSTALMENTS");

    private String mTypeName;

    BillDocumentType(String typeName){
        this.mTypeName = typeName;
    }

    /**
     * Jackson uses this factory when reading JSON. _UNKNOWN is skipped so its null string is never
     * dereferenced, so "creditnote" returns CREDITNOTE. Null or any unlisted value logs a warning
     * and returns _UNKNOWN.
     */
    @JsonCreator
    public static BillDocumentType fromString(String typeName) {
        for(BillDocumentType type : BillDocumentType.values()) {
            if(type.mTypeName == null)
                continue;
            if(type.toString().equalsIgnoreCase(typeName))
                return type;
        }
        AppLogger.logWarning(AppLogger.LogCategory.MCARE,"Unknown BillType name: " + typeName);
        return BillDocumentType._UNKNOWN;
    }

    @Override
    public String toString() {
        return mTypeName;
    }
}
