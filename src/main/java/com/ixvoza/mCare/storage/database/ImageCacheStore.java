/*
 * Keeps metadata for cached images (url, size, media type, modified and checked times) in the
 * urlImgCache table, one row per url and owner key. Owner keys pass through hashUserId before they
 * are written or matched, so every lookup hashes its key the same way. Two kinds of key are used:
 * an explicit userId, where a null or empty value means a row with a NULL userId, and a key made
 * by joining background time period, account group and ban. Each public method takes the shared
 * connection from DatabaseHelper and wraps SQLException in DatabaseException.
 */
package com.ixvoza.mCare.storage.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixvoza.mCare.model.MediaCacheEntry;
import com.ixvoza.mCare.model.types.MediaType;
import com.ixvoza.mCare.utils.StatementUtils;
import com.ixvoza.mCare.utils.StringUtils;
import com.ixvoza.mCare.utils.crypto.Hashing;
import com.ixvoza.mCare.utils.debug.AppLogger;

public final class ImageCacheStore {
    /**
     * UNIQUE(url, userId) ON CONFLICT REPLACE makes a second row for the same pair replace the
     * first; the unique index covers the same two columns.
     */
    private static final String[] createStatements =
            new String[] {
                    "CREATE TABLE urlImgCache (id INTEGER PRIMARY KEY NOT NULL, url TEXT COLLATE NOCASE NOT NULL DEFAULT 0, userId TEXT DEFAULT NULL, width INTEGER NOT NULL,height INTEGER NOT NULL,type TEXT DEFAULT NULL,lastModified DATETIME NOT NULL, lastChecked DATETIME NOT NULL, UNIQUE (url, userId) ON CONFLICT REPLACE);",
                    "CREATE UNIQUE INDEX imgLoaderIdx ON urlImgCache(url, userId);",
            };




    /**
     * Databases at version 3 or lower get the whole table created, version 4 only lacks
     * lastChecked, and versions 5 and 6 need nothing here.
     */
    static final TableMigration imageCacheMigration = new TableMigration() {
        @Override
        public void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            if(oldVersion <= 3) {
                AppLogger.logDebug(AppLogger.LogCategory.DB, "Upgrading database from v"+oldVersion);
                create(db);
            }
            else if(oldVersion == 4) {
                AppLogger.logDebug(AppLogger.LogCategory.DB, "Upgrading database from v"+oldVersion);
                // SQLite refuses to add a NOT NULL column without a non-null default, so existing
                // rows get lastChecked 0.
                db.execSQL("ALTER TABLE urlImgCache ADD COLUMN lastChecked DATETIME NOT NULL DEFAULT 0;");
            }
        }

        @Override
        public void create(SQLiteDatabase db) {
            for(String stmt : createStatements) {
                db.execSQL(stmt);
            }
        }
    };

    public static boolean deleteMetadataForPeriod(String backgroundTimePeriod, String accountGroup, String ban)
            throws DatabaseException {
        AppLogger.logVerbose(AppLogger.LogCategory.DB,
                "Removing image metadata information [Background Time Period: "+backgroundTimePeriod+"]");

        SQLiteDatabase db = DatabaseHelper.getDefaultInstance().getReadyDatabase();
        try {
            // The three parts are joined with no separator before hashing, so "p", "g" and "b"
            // give the key "pgb". findMetadata builds the same key in the same order, which is
            // what lets it find rows written for a period.
            int affectedRows = db.delete("urlImgCache",
                    "userId = ?",
                    new String[] {hashUserId(backgroundTimePeriod + accountGroup + ban)});
            // True when at least one row was removed, false when nothing matched.
            return affectedRows > 0;
        }
        catch (SQLException ex) {
            throw new DatabaseException(ex);
        }
    }

    public static boolean deleteMetadataByUrl(String imageUrl, String userId) throws DatabaseException {
        if(StringUtils.isNullOrEmpty(imageUrl)) throw new IllegalArgumentException("Invalid image URL");
        AppLogger.logVerbose(AppLogger.LogCategory.DB,
                "Removing image metadata information [User ID: "+userId+"] [Image URL: "+imageUrl+"]");


        SQLiteDatabase db = DatabaseHelper.getDefaultInstance().getReadyDatabase();
        try {
            String whereClause;
            String[] whereArgs;

            // An empty userId targets the row stored with a NULL userId, the same form
            // storeMetadata writes. A "userId = ?" test never matches NULL in SQL.
            if(StringUtils.isNullOrEmpty(userId)) {
                whereClause = "url = ? AND userId is null";
                whereArgs = new String[] {imageUrl};
            }
            else {
                whereClause = "url = ? AND userId = ?";
                whereArgs = new String[] {imageUrl, hashUserId(userId)};
            }
            int affectedRows = db.delete("urlImgCache",
                    whereClause,
                    whereArgs);
            return affectedRows > 0;
        }
        catch (SQLException ex) {
            throw new DatabaseException(ex);
        }
    }

    /**
     * Null or empty input is returned unchanged so callers can bind NULL. If hashing throws, the
     * raw value is logged and returned, and the row is then written or matched under the unhashed
     * key.
     */
    private static String hashUserId(String userId) {
        if (TextUtils.isEmpty(userId)) {
            return userId;
        }

        try {
            return Hashing.hash(userId, Hashing.HashAlgorithm.SHA256);
        } catch (Exception e) {
            AppLogger.logError(AppLogger.LogCategory.DB, "Could not encode input text " + userId);
            return userId;
        }
    }

    public static MediaCacheEntry findMetadata(@Nullable String imageUrl, String backgroundTimePeriod, String accountGroup, String ban) throws DatabaseException {
        AppLogger.logVerbose(AppLogger.LogCategory.DB,
                "Getting image metadata information [Background Time Period: "+backgroundTimePeriod+" Account User Group: "+accountGroup+"]");

        SQLiteDatabase db = DatabaseHelper.getDefaultInstance().getReadyDatabase();
        try {
            String[] cols = {"url", "id", "width", "height", "type", "lastModified", "lastChecked"};
            MediaCacheEntry imageEntry = null;
            Cursor queryResult;
            String condition;
            String[] conditionArgs;
            // Without a url, any row for the period key matches, and the first row the cursor
            // returns becomes the result.
            if (StringUtils.isNullOrEmpty(imageUrl)) {
                condition = "userId = ?";
                conditionArgs = new String[]{hashUserId(backgroundTimePeriod + accountGroup + ban)};
            } else {
                condition = "url = ? AND userId = ?";
                conditionArgs = new String[]{imageUrl, hashUserId(backgroundTimePeriod + accountGroup + ban)};
            }

            queryResult = db.query("urlImgCache",
                    cols,
                    condition,
                    conditionArgs,
                    null,
                    null,
                    null);
            if (queryResult != null) {
                if (queryResult.moveToFirst()) {
                    imageEntry = new MediaCacheEntry();
                    imageEntry.setUrl(queryResult.getString(0));
                    // The entry carries the unhashed period key rather than the stored hash.
                    // Passing it back to storeMetadata therefore hashes it again to the same
                    // stored value.
                    imageEntry.setUserId(backgroundTimePeriod + accountGroup + ban);
                    imageEntry.setId(queryResult.getInt(1));
                    imageEntry.setWidth(queryResult.getInt(2));
                    imageEntry.setHeight(queryResult.getInt(3));
                    String mediaTypeFound = queryResult.getString(4);
                    if (!StringUtils.isNullOrEmpty(mediaTypeFound)) {
                        // The media type is rebuilt from the stored content type id, and a NULL or
                        // empty column leaves it null.
                        imageEntry.setMediaType(MediaType.fromContentTypeId(mediaTypeFound));
                    } else {
                        imageEntry.setMediaType(null);
                    }
                    imageEntry.setLastModified(queryResult.getLong(5));
                    imageEntry.setLastChecked(queryResult.getLong(6));
                }
                queryResult.close();
            }


            return imageEntry;
        }
        catch (SQLException ex) {
            throw new DatabaseException(ex);
        }
    }

    public static MediaCacheEntry findMetadataByUrl(String imageUrl, String userId) throws DatabaseException {
        if(StringUtils.isNullOrEmpty(imageUrl)) throw new IllegalArgumentException("Invalid image URL");
        AppLogger.logVerbose(AppLogger.LogCategory.DB,
                "Getting image metadata information [User ID: "+userId+"] [Image URL: "+imageUrl+"]");



        SQLiteDatabase db = DatabaseHelper.getDefaultInstance().getReadyDatabase();

        try {
            // Unlike findMetadata, the url is not read back. The entry takes the caller's url and
            // plain userId.
            String[] columns = {"id", "width", "height", "type", "lastModified", "lastChecked"};
            MediaCacheEntry imageEntry = null;
            Cursor queryResult;
            String whereClause;
            String[] whereArgs;

            if(StringUtils.isNullOrEmpty(userId)) {
                whereClause = "url = ? AND userId is null";
                whereArgs = new String[] {imageUrl};
            }
            else {
                whereClause = "url = ? AND userId = ?";
                whereArgs = new String[] {imageUrl, hashUserId(userId)};
            }

            queryResult = db.query("urlImgCache", columns, whereClause,whereArgs, null, null, null);
            if(queryResult != null) {
                if(queryResult.moveToFirst()) {
                    imageEntry = new MediaCacheEntry();
                    imageEntry.setUrl(imageUrl);
                    imageEntry.setUserId(userId);
                    imageEntry.setId(queryResult.getInt(0));
                    imageEntry.setWidth(queryResult.getInt(1));
                    imageEntry.setHeight(queryResult.getInt(2));
                    String mediaTypeFound = queryResult.getString(3);
                    if(!StringUtils.isNullOrEmpty(mediaTypeFound)) {
                        imageEntry.setMediaType(MediaType.fromContentTypeId(mediaTypeFound));
                    }
                    else {
                        imageEntry.setMediaType(null);
                    }
                    imageEntry.setLastModified(queryResult.getLong(4));
                    imageEntry.setLastChecked(queryResult.getLong(5));

                }
                queryResult.close();
            }


            return imageEntry;
        }
        catch (SQLException ex) {
            throw new DatabaseException(ex);
        }

    }

    public static void storeMetadata(@NonNull MediaCacheEntry imageEntry) throws DatabaseException {
        if(imageEntry == null || StringUtils.isNullOrEmpty(imageEntry.getUrl()))
            throw new IllegalArgumentException("Url image entry cannot be null.");

        AppLogger.logVerbose(AppLogger.LogCategory.DB,
                "Updating cached image data [User ID: "+imageEntry.getUserId()+"] [Image URL: "+imageEntry.getUrl()+"]");

        SQLiteDatabase db = DatabaseHelper.getDefaultInstance().getReadyDatabase();
        try {
            // The non-exclusive transaction lets write-ahead-log readers continue while the delete
            // and the insert run as one unit.
            db.beginTransactionNonExclusive();
            // NULL user ids never conflict under UNIQUE, so the old row for the url is removed first.
            if(StringUtils.isNullOrEmpty(imageEntry.getUserId())) {
                db.delete("urlImgCache", "url = ? AND userId is null", new String[] {imageEntry.getUrl()});
            }
            SQLiteStatement stmt = db.compileStatement("INSERT OR REPLACE INTO urlImgCache(url, userId, width, height, type, lastModified, lastChecked) VALUES (?, ?, ?, ?, ?, ?, ?);");
            stmt.clearBindings();
            stmt.bindString(1, imageEntry.getUrl());
            // The hashed key is bound, so this row can later be found only through hashUserId of
            // the same userId.
            StatementUtils.bindStringOrNull(stmt, 2, hashUserId(imageEntry.getUserId()));
            stmt.bindLong(3, imageEntry.getWidth());
            stmt.bindLong(4, imageEntry.getHeight());
            StatementUtils.bindStringOrNull(stmt, 5, imageEntry.getMediaType() == null ? null : imageEntry.getMediaType().getContentTypeId());
            stmt.bindLong(6, imageEntry.getLastModified());
            stmt.bindLong(7, imageEntry.getLastChecked());
            stmt.execute();
            // The commit happens at endTransaction in the finally block. If the delete or insert
            // throws, this line is skipped and both roll back together.
            db.setTransactionSuccessful();

            String[] columns = {"id"};
            String whereClause;
            String[] whereArgs;

            if(StringUtils.isNullOrEmpty(imageEntry.getUserId())) {
                whereClause = "url = ? AND userId is null";
                whereArgs = new String[] {imageEntry.getUrl()};
            }
            else {
                whereClause = "url = ? AND userId = ?";
                whereArgs = new String[] {imageEntry.getUrl(), hashUserId(imageEntry.getUserId())};
            }

            // The id is read back by url and key because INSERT OR REPLACE may have replaced an
            // older row, which then gets a new id. The caller's entry is updated in place.
            Cursor imgIdQuery = db.query("urlImgCache", columns, whereClause, whereArgs, null, null, null);
            if(imgIdQuery != null) {
                if(imgIdQuery.moveToFirst()) {
                    imageEntry.setId(imgIdQuery.getLong(0));
                }
                imgIdQuery.close();
            }

        }
        catch (SQLException ex) {
            throw new DatabaseException(ex);
        }
        finally {
            db.endTransaction();
        }
    }

    /**
     * Changes only lastChecked and returns false when no row matches the url and key, so callers
     * can tell that the entry is missing.
     */
    public static boolean updateLastChecked(@NonNull String imageUrl, @Nullable String userId, long lastChecked) throws DatabaseException {
        if(StringUtils.isNullOrEmpty(imageUrl))
            throw new IllegalArgumentException("Url image entry cannot be null.");

        AppLogger.logVerbose(AppLogger.LogCategory.DB,
                "Updating last checked date for image [User ID: "+userId+"] [Image URL: "+imageUrl+"] [New last checked: "+lastChecked+"]");

        SQLiteDatabase db = DatabaseHelper.getDefaultInstance().getReadyDatabase();
        try {

            String whereClause;
            String[] whereArgs;

            if(StringUtils.isNullOrEmpty(userId)) {
                whereClause = "url = ? AND userId is null";
                whereArgs = new String[] {imageUrl};
            }
            else {
                whereClause = "url = ? AND userId = ?";
                whereArgs = new String[] {imageUrl, hashUserId(userId)};
            }

            ContentValues update = new ContentValues();
            update.put("lastChecked", lastChecked);
            int affectedRows = db.update("urlImgCache",
                    update,
                    whereClause,
                    whereArgs);

            return affectedRows > 0;
        }
        catch (SQLException ex) {
            throw new DatabaseException(ex);
        }
    }

}
