/*
 * Records a version number per user group and name in the versions table, and supplies the
 * migration that creates or reshapes that table. getTableVersion and setTableVersion build the
 * stored name the same way, adding "_" and innerVersion when innerVersion is non-empty, so a value
 * set by one is found by the other with equal arguments. setTableVersion writes with INSERT OR
 * REPLACE on the key (userGroup, name), so a later call for the same pair overwrites the earlier
 * one.
 */
package com.ixvoza.mCare.storage.database;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.ixvoza.mCare.utils.StringUtils;
import com.ixvoza.mCare.utils.debug.AppLogger;

final class VersionTable {
    static final TableMigration versionMigration = new TableMigration() {
        @Override
        public void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Versions up to 2 used a refVersion table. It is dropped and replaced by versions
            // with the current columns, and old entries are not carried over.
            if(oldVersion <= 2) {
                AppLogger.logDebug(AppLogger.LogCategory.DB, "Upgrading database from v"+oldVersion);
                db.execSQL("DROP TABLE IF EXISTS refVersion;");
                db.execSQL("CREATE TABLE versions (userGroup INTEGER NOT NULL DEFAULT 0, name TEXT COLLATE NOCASE NOT NULL, version INTEGER NOT NULL, appVersionName TEXT DEFAULT NULL," +
                        "PRIMARY KEY(userGroup, name));");
            }
            else if(oldVersion <= 5) {
                AppLogger.logDebug(AppLogger.LogCategory.DB, "Upgrading database from v"+oldVersion);
                db.execSQL("ALTER TABLE versions ADD COLUMN appVersionName TEXT ");
            }
        }

        @Override
        public void create(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE versions (userGroup INTEGER NOT NULL DEFAULT 0, name TEXT COLLATE NOCASE NOT NULL, version INTEGER NOT NULL, appVersionName TEXT DEFAULT NULL," +
                    "PRIMARY KEY(userGroup, name));");

        }
    };


    /**
     * Returns the current version for the specified table.
     *
     * @param userId       the user group
     * @param tableName    the table name
     * @param innerVersion optional suffix appended to the table name
     * @return the version associated with the table or -1 if none is stored.
     */
    public static long getTableVersion(long userId, String appVersionName, String tableName, String innerVersion) throws DatabaseException {
        SQLiteDatabase db = DatabaseHelper.getDefaultInstance().getReadyDatabase();
        try {
            String name = tableName;
            if (!StringUtils.isNullOrEmpty(innerVersion)) {
                // For example, tableName "lang" with innerVersion "2" is looked up as "lang_2".
                name += "_" + innerVersion;
            }
            int version = -1;
            Cursor c;
            // With an appVersionName the row must also match it, so a version written under
            // another app version name reads as -1. With null, any row for the group and name
            // matches.
            if (appVersionName != null) {
                c = db.query("versions", new String[]{"version"}, "userGroup = ? AND name = ? AND appVersionName = ?", new String[]{Long.toString(userId), name, appVersionName}, null, null, null);
            } else {
                c = db.query("versions", new String[]{"version"}, "userGroup = ? AND name = ?", new String[]{Long.toString(userId), name}, null, null, null);
            }

            if (c != null) {
                c.moveToFirst();
                // On an empty cursor moveToFirst leaves it after the last row, so no match keeps
                // version at -1.
                if (!c.isAfterLast()) {
                    version = c.getInt(0);
                }
                c.close();
            }
            AppLogger.logVerbose(AppLogger.LogCategory.DB, "Found table version [User group: " + userId + "] [App Version name: " + appVersionName + "] [Table name: " + tableName + "] [Optional parameter: " + innerVersion + "] [Version: " + version + "]");

            return version;
        } catch (SQLException ex) {
            throw new DatabaseException(ex);
        }
    }

    /**
     * Updates the version for the specified table.
     *
     * @param userId       the user group
     * @param tableName    the table name
     * @param innerVersion optional suffix appended to the table name
     * @param version      the version associated with the table
     */
    public static void setTableVersion(long userId, String appVersionName, String tableName, String innerVersion, long version) throws DatabaseException {
        AppLogger.logVerbose(AppLogger.LogCategory.DB, "Updating table version [User group: " + userId + "] [App Version name: " + appVersionName + "] [Table name: " + tableName + "] [Optional parameter: " + innerVersion + "] [Version: " + version + "]");

        SQLiteDatabase db = DatabaseHelper.getDefaultInstance().getReadyDatabase();
        try {
            if (!StringUtils.isNullOrEmpty(innerVersion)) {
                tableName += "_" + innerVersion;
            }
            // Because (userGroup, name) is the primary key, the replace removes the old row for
            // that pair, and appVersionName is overwritten along with version.
            SQLiteStatement stmt = db.compileStatement("INSERT OR REPLACE INTO versions(userGroup, name, version, appVersionName) VALUES (?, ?, ?, ?);");
            try {
                stmt.bindLong(1, userId);
                stmt.bindString(2, tableName);
                stmt.bindLong(3, version);
                stmt.bindString(4, appVersionName);
                stmt.execute();
            } finally {
                // The compiled statement is closed even when execute throws.
                stmt.close();
            }
        } catch (SQLException ex) {
            throw new DatabaseException(ex);
        }
    }
}
