/*
 * Persists a list of top search entries in the searchTopResultData table and reads them back as
 * SearchTopResult objects. saveTopResults empties the table through clearTopResults and then
 * inserts each entry, while loadTopResults reads every row. The migration object creates the table
 * for new databases and for those at version 6 or lower.
 */
package com.ixvoza.mCare.storage.database;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.ixvoza.mCare.model.SearchTopResult;
import com.ixvoza.mCare.utils.debug.AppLogger;

import java.util.LinkedList;
import java.util.List;

public class TopResultDao
{

    /**
     * SELECT * returns the columns in table order (keyId, title, imageUrl, description, deeplink),
     * and loadTopResults reads them by these positions, so a schema change must keep that order.
     * No ORDER BY is given, so the query fixes no row order.
     */
    private static final String QUERY_SEARCH_TOP_RESULT =
            "SELECT * FROM searchTopResultData;";

    private static final String DELETE_SEARCH_TOP_RESULT_DATA =
            "DELETE FROM searchTopResultData;";

    /**
     * keyId is left out so SQLite assigns it; no other column is unique, so REPLACE has nothing to
     * conflict with and each row is added.
     */
    private static final String INSERT_TOP_SEARCH_DATA =
            "INSERT OR REPLACE INTO searchTopResultData(title, imageUrl, description, deeplink) VALUES (?, ?, ?, ?);";


    static final TableMigration migration = new TableMigration() {
        @Override
        public void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Databases at version 6 or below get the table; AUTOINCREMENT stops SQLite from
            // reusing the keyId values of deleted rows.
            if (oldVersion <= 6) {
                AppLogger.logDebug(AppLogger.LogCategory.DB, "Upgrading database from v" + oldVersion);
                db.execSQL(
                        "CREATE TABLE searchTopResultData" +
                                " (keyId INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                                " title TEXT COLLATE NOCASE NOT NULL," +
                                " imageUrl TEXT NOT NULL," +
                                " description TEXT NOT NULL," +
                                " deeplink TEXT NOT NULL);"
                );
            }
        }

        @Override
        public void create(SQLiteDatabase db) {
            db.execSQL(
                    "CREATE TABLE searchTopResultData" +
                            " (keyId INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                            " title TEXT COLLATE NOCASE NOT NULL," +
                            " imageUrl TEXT NOT NULL," +
                            " description TEXT NOT NULL," +
                            " deeplink TEXT NOT NULL);"
            );
        }
    };

    /**
     * Returns every stored row as a SearchTopResult, or an empty list when the table is empty; an
     * SQLException becomes a DatabaseException.
     */
    public static List<SearchTopResult> loadTopResults() throws DatabaseException
    {

        /* Result to be returned */
        List<SearchTopResult> topSearchResult = new LinkedList<>();

        long timeBefore = System.currentTimeMillis();
        SQLiteDatabase database = DatabaseHelper.getDefaultInstance().getReadyDatabase();

        try
        {
            Cursor cursor = database.rawQuery(QUERY_SEARCH_TOP_RESULT, null);
            if (cursor != null)
            {
                cursor.moveToFirst();
                while (!cursor.isAfterLast())
                {
                    cursor.getString(0);
                    // Positions 1 to 4 are title, imageUrl, description and deeplink; imageUrl
                    // holds what saveTopResults stored from getIcon and is passed on as the icon.
                    final String title = cursor.getString(1);
                    final String icon = cursor.getString(2);
                    final String description = cursor.getString(3);
                    final String deeplink = cursor.getString(4);
                    topSearchResult.add(new SearchTopResult(title, icon, description, deeplink));
                    cursor.moveToNext();
                }
                cursor.close();
            }
        }
        catch (SQLException e)
        {
            throw new DatabaseException(e);
        }
        AppLogger.logVerbose(
                AppLogger.LogCategory.DB,
                "Loaded " + topSearchResult.size() + " entries of Search Top Results" +
                        " [Total time: " + (System.currentTimeMillis() - timeBefore) + "ms]"
        );

        return topSearchResult;
    }

    /**
     * Empties the table inside a transaction; the compiled statement is closed in its own finally,
     * so it is released even when execute fails.
     */
    public static void clearTopResults() throws DatabaseException
    {
        long timeBefore = System.currentTimeMillis();
        SQLiteDatabase database = DatabaseHelper.getDefaultInstance().getReadyDatabase();
        try
        {
            database.beginTransactionNonExclusive();
            SQLiteStatement delete_statement = database.compileStatement(DELETE_SEARCH_TOP_RESULT_DATA);
            try
            {
                delete_statement.execute();
            }
            finally
            {
                delete_statement.close();
            }
            database.setTransactionSuccessful();
        }
        catch (SQLException e)
        {
            throw new DatabaseException(e);
        }
        finally
        {
            database.endTransaction();
            AppLogger.logVerbose(
                    AppLogger.LogCategory.DB,
                    "Removed all Search Top Results data" +
                            " [Total time: " + (System.currentTimeMillis() - timeBefore) + "ms]"
            );
        }
    }

    public static void saveTopResults(List<SearchTopResult> results) throws DatabaseException
    {
        // The clear commits separately, so a failed insert below leaves the table empty instead of
        // restoring the old rows.
        clearTopResults();
        long timeBefore = System.currentTimeMillis();
        SQLiteDatabase database = DatabaseHelper.getDefaultInstance().getReadyDatabase();
        try
        {
            database.beginTransactionNonExclusive();

            if (results != null && results.size() > 0)
            {
                // One statement is compiled and rebound for each entry; clearBindings drops the
                // previous entry's values first.
                SQLiteStatement program_data_statement = database.compileStatement(INSERT_TOP_SEARCH_DATA);
                try
                {
                    for (int i = 0; i < results.size(); i++)
                    {
                        SearchTopResult result = results.get(i);
                        program_data_statement.clearBindings();
                        // Every column is NOT NULL in the schema, so null fields are stored as
                        // empty strings.
                        program_data_statement.bindString(1, result.getTitle() != null ? result.getTitle() : "");
                        program_data_statement.bindString(2, result.getIcon() != null ? result.getIcon() : "");
                        program_data_statement.bindString(3, result.getDescription() != null ? result.getDescription() : "");
                        program_data_statement.bindString(4, result.getDeeplink() != null ? result.getDeeplink() : "");
                        program_data_statement.execute();
                    }
                }
                finally
                {
                    program_data_statement.close();
                }
            }
            else
            {
                AppLogger.logVerbose(
                        AppLogger.LogCategory.DB,
                        "No Data to Insert in DB Table: searchTopResultData"
                );
            }
            // Also reached for a null or empty list, which therefore leaves the table empty.
            database.setTransactionSuccessful();
        }
        catch (SQLException e)
        {
            throw new DatabaseException(e);
        }
        finally
        {
            database.endTransaction();
            AppLogger.logVerbose(
                    AppLogger.LogCategory.DB,
                    "Updated Search Top Results data" +
                            " [Total entries: " + (results != null ? results.size() : 0) + "]" +
                            " [Total time: " + (System.currentTimeMillis() - timeBefore) + "ms]"
            );
        }
    }

}
