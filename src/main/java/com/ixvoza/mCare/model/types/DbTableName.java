/*
 * Looks up table names case-insensitively and returns _UNKNOWN, with a logged warning, when
 * nothing matches. toString gives back the stored name.
 */
package com.ixvoza.mCare.model.types;

import com.ixvoza.mCare.utils.debug.AppLogger;

public enum DbTableName {
    /**
     * The lookup's null check skips this constant's null string, so _UNKNOWN is reached only
     * through the fallback. Its toString returns null.
     */
    _UNKNOWN(null),
    LANGUAGES("LANGUAGES"),
    LANGUAGES_ONE("LANGUAGES_ONE"),
    WORKFLOW("WORKFLOW"),
    SKINS("SKINS");

    private String mTableString;

    DbTableName(String tableStr)
    {
        this.mTableString = tableStr;
    }

    public static DbTableName fromString(String valStr) {
        for (DbTableName tableName : DbTableName.values()) {
            if(tableName.mTableString != null && tableName.mTableString.equalsIgnoreCase(valStr))
            {
                return tableName;
            }
        }
        AppLogger.logWarning(AppLogger.LogCategory.MCARE, "Unknown table name: " + valStr);
        return _UNKNOWN;
    }

    @Override
    public String toString() {
        return mTableString;
    }

}
