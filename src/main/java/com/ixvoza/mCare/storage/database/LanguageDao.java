/*
 * Stores translated text entries in the langData table, keyed by user group, country code and key.
 * loadLanguages merges the default group 0 with one chosen group, and the chosen group's value
 * wins for each key. saveLanguages upserts entries and records a version for the group and country
 * through VersionTable in the same transaction, and getLanguageVersion reads that version back.
 * The migration object creates the table or brings older schemas up to it.
 */
package com.ixvoza.mCare.storage.database;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.ixvoza.mCare.model.types.CountryCode;
import com.ixvoza.mCare.utils.MapUtils;
import com.ixvoza.mCare.utils.debug.AppLogger;

import java.util.HashMap;
import java.util.Map;

public final class LanguageDao
{
	/**
	 * For each key, SQLite takes value from the row holding MAX(userGroup), so a group-specific
	 * value overrides the group 0 default. Example: key greeting with rows (0, Hi) and (5, Hello)
	 * yields Hello for userGroup 5 and Hi for userGroup 7. Keys use NOCASE collation, so keys
	 * differing only in case fall into one group.
	 */
	private static final String QUERY_LANGUAGE_DATA =
			"SELECT MAX(userGroup) AS userGroup, key, value " +
					" FROM langData" +
					" WHERE countryCode = ? AND (userGroup = 0 OR userGroup = ?)" +
					" GROUP BY key" +
					" ORDER BY key;";

	/**
	 * The primary key (userGroup, countryCode, key) decides what REPLACE overwrites: saving the
	 * same triple again replaces its value instead of adding a row.
	 */
	private static final String INSERT_LANGUAGE_DATA =
			"INSERT OR REPLACE INTO langData(userGroup, countryCode, key, value) VALUES (?, ?, ?, ?);";

	static final TableMigration migration = new TableMigration()
	{
		@Override
		public void upgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
			// Versions 0 and 1 get the table created; versions 2 and 3 get refData renamed to
			// langData; later versions are left unchanged.
			if (oldVersion <= 1)
			{
				AppLogger.logDebug(AppLogger.LogCategory.DB, "Upgrading database from v" + oldVersion);
				db.execSQL(
						"CREATE TABLE langData" +
								" (userGroup INTEGER NOT NULL DEFAULT 0," +
								" countryCode TEXT COLLATE NOCASE NOT NULL," +
								" key TEXT COLLATE NOCASE NOT NULL," +
								" value TEXT NOT NULL," +
								"PRIMARY KEY(userGroup, countryCode, key));"
				);
			}
			else if (oldVersion <= 3)
			{
				AppLogger.logDebug(AppLogger.LogCategory.DB, "Upgrading database from v" + oldVersion);
				db.execSQL("ALTER TABLE refData RENAME TO langData;");
			}
		}

		@Override
		public void create(SQLiteDatabase db)
		{
			db.execSQL(
					"CREATE TABLE langData" +
							" (userGroup INTEGER NOT NULL DEFAULT 0," +
							" countryCode TEXT COLLATE NOCASE NOT NULL," +
							" key TEXT COLLATE NOCASE NOT NULL," +
							" value TEXT NOT NULL," +
							"PRIMARY KEY(userGroup, countryCode, key));"
			);
		}
	};

	/**
	 * Returns key to value for the country, combining group 0 with userGroup as the query does, or
	 * an empty map when nothing matches. A null or _UNKNOWN country throws before the database is
	 * touched.
	 */
	public static HashMap<String, String> loadLanguages(long userGroup, CountryCode countryCode) throws DatabaseException
	{
		if (countryCode == null || countryCode == CountryCode._UNKNOWN)
		{
			throw new IllegalArgumentException("Invalid country code");
		}
		HashMap<String, String> entries = new HashMap<>();
		long timeBefore = System.currentTimeMillis();
		SQLiteDatabase database = DatabaseHelper.getDefaultInstance().getReadyDatabase();

		try
		{
			Cursor cursor = database.rawQuery(QUERY_LANGUAGE_DATA, new String[]{
					countryCode.toString(),
					Long.toString(userGroup)
			});
			if (cursor != null)
			{
				try
				{
				// On an empty cursor moveToFirst leaves it after the last row, so the loop body
				// never runs.
				cursor.moveToFirst();
				while (!cursor.isAfterLast())
				{
					// put returns the previous value, so a non-null result means the same key
					// string came back twice; the later row's value is kept.
					if (entries.put(cursor.getString(1), cursor.getString(2)) != null)
					{
						AppLogger.logWarning(AppLogger.LogCategory.DB, "Duplicate entries were found!");
					}
					cursor.moveToNext();
				}
				}
				finally
				{
				cursor.close();
				}
			}
		}
		catch (SQLException e)
		{
			throw new DatabaseException(e);
		}
		AppLogger.logVerbose(
				AppLogger.LogCategory.DB,
				"Loaded " + entries.size() +
						" entries [User group: " + userGroup + "] [Country code: " + countryCode + "]" +
						" [Total time: " + (System.currentTimeMillis() - timeBefore) + "ms]"
		);
		return entries;
	}

	public static long getLanguageVersion(long userGroup, CountryCode countryCode) throws DatabaseException
	{
		if (countryCode == null || countryCode == CountryCode._UNKNOWN)
		{
			throw new IllegalArgumentException("Invalid country code");
		}
		// Uses the same arguments saveLanguages writes with, so the version stored there is the
		// one returned.
		return VersionTable.getTableVersion(userGroup, "6.7.0", "langData", countryCode.toString());
	}

	public static void saveLanguages(long userGroup, CountryCode countryCode, Map<String, String> entries, long version) throws DatabaseException
	{
		if (countryCode == null || countryCode == CountryCode._UNKNOWN)
		{
			throw new IllegalArgumentException("Invalid country code");
		}
		long timeBefore = System.currentTimeMillis();
		SQLiteDatabase database = DatabaseHelper.getDefaultInstance().getReadyDatabase();

		try
		{
			// Entries and version commit together: without setTransactionSuccessful,
			// endTransaction rolls back, so an SQLException keeps the old rows and old version.
			database.beginTransactionNonExclusive();

			// Entries are upserted; existing rows are not deleted beforehand
			if (!MapUtils.isEmpty(entries))
			{
				SQLiteStatement statement = database.compileStatement(INSERT_LANGUAGE_DATA);
				for (Map.Entry<String, String> entry : entries.entrySet())
				{
					String key = entry.getKey();
					String value = entry.getValue();
					statement.clearBindings();
					statement.bindLong(1, userGroup);
					statement.bindString(2, countryCode.toString());
					statement.bindString(3, key);
					// value is NOT NULL in the schema, so a null map value is stored as an empty
					// string.
					statement.bindString(4, value == null ? "" : value);
					statement.execute();
				}
			}
			// Written even when there are no entries, so such a save still records the new
			// version.
			VersionTable.setTableVersion(userGroup, "6.7.0", "langData", countryCode.toString(), version);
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
					"Updated languages data" +
							" [User group: " + userGroup + "]" +
							" [Country code: " + countryCode + "]" +
							" [New version: " + version + "]" +
							" [Total entries: " + (entries != null ? entries.size() : 0) + "]" +
							" [Total time: " + (System.currentTimeMillis() - timeBefore) + "ms]"
			);
		}
	}
}
