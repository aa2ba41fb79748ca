/*
 * Opens one shared SQLite database file for the app and builds or upgrades its schema by handing
 * each registered TableMigration the create or upgrade call. getInstance builds the helper once
 * under the class lock, opens a writable connection in write-ahead-logging mode and keeps it. The
 * store classes reach that connection through getDefaultInstance().getReadyDatabase(). onCreate
 * and onUpgrade walk the migration list in insertion order, and a migration that throws
 * SQLException is logged and skipped so the others still run.
 */
package com.ixvoza.mCare.storage.database;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixvoza.mCare.MCareApplication;
import com.ixvoza.mCare.utils.debug.AppLogger;

import java.util.LinkedList;
import java.util.List;

final class DatabaseHelper extends SQLiteOpenHelper {
    private static DatabaseHelper instance;
    /**
     * Insertion order is the order in which tables are created and upgraded, and every migration
     * receives the same old and new version numbers.
     */
    private static final List<TableMigration> migrations = new LinkedList<TableMigration>();
    static {
        migrations.add(VersionTable.versionMigration);
        migrations.add(LanguageDao.migration);
        migrations.add(ImageCacheStore.imageCacheMigration);
        migrations.add(TopResultDao.migration);
        migrations.add(SearchResultDao.migration);

    }

    /**
     * Database error handler used to delete the database if a corruption is detected.
     */
    private static DatabaseErrorHandler errorHandler = new DatabaseErrorHandler() {
        @Override
        public void onCorruption(SQLiteDatabase database) {
            AppLogger.logError(AppLogger.LogCategory.DB, "Database corruption detected. Deleting existing file...");
            MCareApplication.getInstance().deleteDatabase("mcare.db");
            throw new SQLiteDatabaseCorruptException();
        }
    };
    private DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int dbVersion) {
        super(context, name, factory, dbVersion, errorHandler);
    }

    /**
     * Returns the DatabaseHelper instance. In case the database is not yet created, it is created and initialized.
     * {@link #getDefaultInstance()}
     * @param context the application context
     * @return DatabaseHelper instance.
     */
    static synchronized DatabaseHelper getInstance(Context context) {
        if(instance == null) {
            // SQLiteOpenHelper compares this number with the stored one and calls onUpgrade with
            // the stored value as oldVersion, for example 5 against 7.
            int dbVersion = 7;
            AppLogger.logDebug(AppLogger.LogCategory.DB, "Opening database [Version: "+dbVersion+"]");
            try {
                // The helper is stored before the open is tried. If the open fails, instance stays
                // non-null with a null database, so later calls return that same helper and
                // getReadyDatabase throws instead of reopening.
                instance = new DatabaseHelper(context, "mcare.db", null, dbVersion);
                instance.database = instance.getWritableDatabase();
                instance.database.enableWriteAheadLogging();
            }
            catch (SQLiteException ex) {
                AppLogger.logErrorWithThrowable(AppLogger.LogCategory.DB, "Could not open database [Version: "+dbVersion+"].", ex);
            }
        }
        return instance;
    }

    /**
     * Returns the DatabaseHelper instance. {@link #getInstance(Context)}
     * @return DatabaseHelper instance.
     */
    static synchronized DatabaseHelper getDefaultInstance() {
        return getInstance(MCareApplication.getInstance());
    }

    private SQLiteDatabase database;

    /**
     * Returns the database instance.
     * @return database instance.
     */
    SQLiteDatabase getReadyDatabase() throws DatabaseException {
        // Turns a failed or closed open into a checked DatabaseException for every store method.
        if(database == null || !database.isOpen()) {
            throw new DatabaseException("Database not ready.");
        }
        return database;
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        try {
            // SQLite leaves foreign key enforcement off for each new connection, so it is switched
            // on at every open.
            db.execSQL("PRAGMA foreign_keys = ON;");
        }
        catch (SQLException ex) {
            AppLogger.logErrorWithThrowable(AppLogger.LogCategory.DB, "Error occurred while enabling foreign keys.", ex);
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        AppLogger.logInfo(AppLogger.LogCategory.DB, "Creating new database [version: 7]");
        try {
            db.execSQL("PRAGMA foreign_keys = ON;");
        }
        catch (SQLException ex) {
            AppLogger.logErrorWithThrowable(AppLogger.LogCategory.DB, "Error occurred while executing preconditions.", ex);
        }
        // A table whose creation fails is logged and skipped, and onCreate still returns normally,
        // so the file is marked as version 7 without that table.
        for(TableMigration migration : migrations) {
            try {
                migration.create(db);
            }
            catch (SQLException ex) {
                AppLogger.logErrorWithThrowable(AppLogger.LogCategory.DB, "Error occurred while creating a table.", ex);
            }
        }

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        AppLogger.logInfo(AppLogger.LogCategory.DB, "Updating database [Old version: "+oldVersion+"] [New version: 7]");
        for(TableMigration migration : migrations) {
            try {
                migration.upgrade(db, oldVersion, newVersion);
            }
            catch (SQLException ex) {
                AppLogger.logErrorWithThrowable(AppLogger.LogCategory.DB, "Error occurred while upgrading a table", ex);
            }
        }
    }
}
