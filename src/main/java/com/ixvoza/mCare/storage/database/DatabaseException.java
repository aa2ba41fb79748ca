package com.ixvoza.mCare.storage.database;

/**
 * A wrapper exception for database errors such as {@link android.database.sqlite.SQLiteException}.
 **/
public class DatabaseException extends Exception {
    public DatabaseException(String message) {
        super(message);
    }
    /**
     * Keeps the underlying SQL exception as the cause for callers and logs.
     */
    public DatabaseException(Throwable throwable) {
        super(throwable);
    }
}
