/*
 * Binds a string parameter, or SQL NULL when the string is null, because
 * SQLiteStatement.bindString rejects null.
 */
package com.ixvoza.mCare.utils;

import android.database.sqlite.SQLiteStatement;

public final class StatementUtils {

    public static void bindStringOrNull(SQLiteStatement statement, int i, String value) {
        if (value != null) {
            statement.bindString(i, value);
        } else {
            statement.bindNull(i);
        }
    }

}
