/*
 * Keeps one shared key and device id in a single-row SQLite table, SSOTable, in the database
 * SSO_shared_data at schema version 1. Callers get a database from openWritableDb and pass it to
 * insertSharedKey or querySharedKey. An insert empties the table and then adds one row. A query
 * reads through a fixed column map and returns an in-memory copy of the first row, closing the
 * database cursor before it returns.
 */
package com.ixvoza.mCare.providers.sso;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.ixvoza.mCare.utils.StringUtils;
import com.ixvoza.mCare.utils.debug.AppLogger;

import java.util.HashMap;

public class SharedKeyDatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "SSO_shared_data";

    public SharedKeyDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, 1);
    }

    /**
     * Always returns exactly one row with sharedKey and deviceId. A null or empty result cursor
     * yields two nulls, and empty strings become null, so a stored row ("", "d1") comes back as
     * (null, "d1").
     */
    private Cursor buildSharedKeyCursor(Cursor wrappedCursor) {
        MatrixCursor matrixCursor = new MatrixCursor(new String[]{"sharedKey", "deviceId"});

        String dbSharedKey = null;
        String dbDeviceId = null;
        if (wrappedCursor != null && wrappedCursor.moveToFirst()) {
            dbSharedKey = wrappedCursor.getString(wrappedCursor.getColumnIndex("sharedKey"));
            dbSharedKey = (StringUtils.isNullOrEmpty(dbSharedKey) ? null : dbSharedKey);
            dbDeviceId = wrappedCursor.getString(wrappedCursor.getColumnIndex("deviceId"));
            dbDeviceId = (StringUtils.isNullOrEmpty(dbDeviceId) ? null : dbDeviceId);
        }

        MatrixCursor.RowBuilder builder = matrixCursor.newRow();
        builder.add("sharedKey", dbSharedKey);
        builder.add("deviceId", dbDeviceId);

        return matrixCursor;
    }

    /**
     * Only these two keys are copied into the values that get written; any other key in the input
     * is left out.
     */
    private ContentValues toStorageValues(ContentValues values) {
        String sharedKey = values.getAsString("sharedKey");
        String deviceId = values.getAsString("deviceId");
        ContentValues result = new ContentValues();
        result.put("sharedKey", sharedKey);
        result.put("deviceId", deviceId);

        return result;
    }

    public void clearSharedKey(SQLiteDatabase db) {
        db.delete("SSOTable", null, null);
    }

    /**
     * Values must hold exactly two entries, sharedKey and deviceId, and this is checked before id
     * is added below. A null db or any other values throw IllegalArgumentException. For example,
     * {sharedKey: k, deviceId: d} empties the table, inserts one row and returns the given URI
     * with the new row id appended, such as .../SharedKey/1.
     */
    public Uri insertSharedKey(SQLiteDatabase db, ContentValues values, Uri uri) throws IllegalStateException,
            IllegalArgumentException {
        if (values != null && values.size() == 2 && values.containsKey("sharedKey") && values.containsKey("deviceId")) {
            if (db != null) {
                long rowID;

                values.put("id", 1);
                // Clearing first keeps at most one row in the table, so each insert replaces the
                // previous key.
                clearSharedKey(db);
                rowID = db.insert("SSOTable", null, toStorageValues(values));

                // SQLiteDatabase.insert returns -1 instead of throwing on failure, for instance
                // when a null value hits a NOT NULL column.
                if (rowID > 0) {
                    Uri _uri = ContentUris.withAppendedId(uri, rowID);
                    AppLogger.logInfo(AppLogger.LogCategory.PROVIDER, "Shared key still added to Database");

                    return _uri;
                }

                AppLogger.logInfo(AppLogger.LogCategory.PROVIDER, "Failed to insert Shared Key");
                throw new IllegalStateException("Failed to insert Shared Key");
            }

            throw new IllegalArgumentException("Database can't be null");
        }

        throw new IllegalArgumentException("Invalid Content Values");

    }

    public Cursor querySharedKey(SQLiteDatabase db, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (db == null) {
            throw new IllegalArgumentException("Database can't be null");
        }

        HashMap<String, String> projectionMap = new HashMap<>();
        projectionMap.put("id", "id");
        projectionMap.put("sharedKey", "sharedKey");
        projectionMap.put("deviceId", "deviceId");

        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables("SSOTable");
        queryBuilder.setProjectionMap(projectionMap);

        Cursor wrappedCursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        // The result is copied into a MatrixCursor, so the database cursor can be closed in
        // finally while the returned cursor stays readable.
        try {
            return buildSharedKeyCursor(wrappedCursor);
        } finally {
            if (wrappedCursor != null) {
                wrappedCursor.close();
            }
        }
    }

    public SQLiteDatabase openWritableDb() {
        return getWritableDatabase();
    }

    /**
     * id is an INTEGER PRIMARY KEY and so takes the SQLite row id; both data columns reject null.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        //language=TEXT
        String SQL_CREATE = " CREATE TABLE SSOTable("
                + "id INTEGER PRIMARY KEY, "
                + "sharedKey TEXT NOT NULL, "
                + "deviceId TEXT NOT NULL)";

        db.execSQL(SQL_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
