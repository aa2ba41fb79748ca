/*
 * Keeps a searchable index of entries and their tags in search_result, searchTagData and the link
 * table searchResultHasTagData, and ranks stored entries against typed text. saveSearchResults
 * first empties all three tables through clearSearchResults, then writes each tagged entry with
 * its tags and links. searchResults splits the text into words, calls findTagMatches once per
 * word, sums the match counts for each entry and returns the best four. The migration object
 * creates the three tables for new databases and for those at version 6 or lower.
 */
package com.ixvoza.mCare.storage.database;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.ixvoza.mCare.model.SearchResult;
import com.ixvoza.mCare.utils.debug.AppLogger;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class SearchResultDao
{

    /**
     * Joins each entry to its tags, keeps only tags matching the LIKE pattern, and counts the
     * matching tags per entry. Example: an entry tagged payment and paypal, checked against %pay%,
     * gets a count of 2. The tag column holds just one of the matched tags for each group.
     */
    private static final String QUERY_SEARCH_RESULT =
            "SELECT search_result.id_result, search_result.title, " +
                    "search_result.description, search_result.deeplink, searchTagData.tag, " +
                    "count (searchTagData.id_tag) " +
                    " FROM search_result" +
                    " INNER JOIN  searchResultHasTagData on searchResultHasTagData.search_result_id = search_result.id_result" +
                    " INNER JOIN  searchTagData on searchResultHasTagData.tag_id = searchTagData.id_tag" +
                    " WHERE tag LIKE ? " +
                    " GROUP BY search_result.id_result;";

    /**
     * The link rows are deleted first in clearSearchResults, before the rows they reference.
     */
    private static final String DELETE_SEARCH_RESULT_DATA =
            "DELETE FROM searchResultHasTagData;";

    private static final String DELETE_SEARCH_DATA =
            "DELETE FROM search_result;";

    private static final String DELETE_SEARCH_TAG_DATA =
            "DELETE FROM searchTagData;";

    private static final String INSERT_SEARCH_DATA_TAGS =
            "INSERT OR REPLACE INTO searchTagData(id_tag, tag) VALUES (?, ?);";

    private static final String INSERT_SEARCH_DATA =
            "INSERT OR REPLACE INTO search_result(id_result, title, description, deeplink) VALUES (?, ?, ?, ?);";

    /**
     * The composite key (tag_id, search_result_id) makes REPLACE overwrite a repeated pair instead
     * of adding it.
     */
    private static final String INSERT_SEARCH_DATA_RELATIONS =
            "INSERT OR REPLACE INTO searchResultHasTagData(tag_id, search_result_id) VALUES (?, ?);";

    static final TableMigration migration = new TableMigration() {
        @Override
        public void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Databases at version 6 or below get all three tables; the link table references the
            // other two, which are created before it.
            if (oldVersion <= 6) {
                AppLogger.logDebug(AppLogger.LogCategory.DB, "Upgrading database from v" + oldVersion);
                db.execSQL(
                        "CREATE TABLE searchTagData" +
                                " (id_tag INTEGER PRIMARY KEY NOT NULL," +
                                " tag TEXT NOT NULL );"
                );
                db.execSQL(
                        "CREATE TABLE search_result" +
                                " (id_result INTEGER PRIMARY KEY NOT NULL," +
                                " title TEXT NOT NULL," +
                                " description TEXT, deeplink TEXT );"
                );
                db.execSQL(
                        "CREATE TABLE searchResultHasTagData" +
                                " (tag_id INTEGER NOT NULL, " +
                                "search_result_id INTEGER NOT NULL, " +
                                "PRIMARY KEY(\"tag_id\",\"search_result_id\")," +
                                "FOREIGN KEY(\"tag_id\") REFERENCES \"searchTagData\"(\"id_tag\")," +
                                "FOREIGN KEY(\"search_result_id\") REFERENCES \"search_result\"(\"id_result\"));"
                );
            }
        }

        @Override
        public void create(SQLiteDatabase db) {
            db.execSQL(
                    "CREATE TABLE searchTagData" +
                            " (id_tag INTEGER PRIMARY KEY NOT NULL," +
                            " tag TEXT NOT NULL );"
            );
            db.execSQL(
                    "CREATE TABLE search_result" +
                            " (id_result INTEGER PRIMARY KEY NOT NULL," +
                            " title TEXT NOT NULL," +
                            " description TEXT, deeplink TEXT );"
            );
            db.execSQL(
                    "CREATE TABLE searchResultHasTagData" +
                            " (tag_id INTEGER NOT NULL, " +
                            "search_result_id INTEGER NOT NULL, " +
                            "PRIMARY KEY(\"tag_id\",\"search_result_id\")," +
                            "FOREIGN KEY(\"tag_id\") REFERENCES \"searchTagData\"(\"id_tag\")," +
                            "FOREIGN KEY(\"search_result_id\") REFERENCES \"search_result\"(\"id_result\"));"
            );
        }

    };

    /**
     * Returns up to four entries ranked by total matches across words, with one query per word. An
     * empty string splits into one empty word, and text with leading whitespace yields an empty
     * first word; its pattern %% matches every tag, so every tagged entry is counted.
     */
    public static List<SearchResult> searchResults(String searchText) throws DatabaseException
    {
        String tags[] = searchText.split("\\s+");

        /* Result to be returned */
        List<SearchResult> resultSearch = new LinkedList<>();

        Map<SearchResult, Integer> myResults = new HashMap<>();
        Map<SearchResult, Integer> map;

        /* fetch map for each and merge them */
        for (int i = 0; i < tags.length; i++)
        {
            map = findTagMatches(tags[i]);
            // Counts for the same entry across words are added, with sameness decided by the
            // equals and hashCode of SearchResult. Example: for card pay, an entry matching 1 tag
            // for card and 2 for pay totals 3.
            for (Map.Entry<SearchResult, Integer> e : map.entrySet())
            {
                if (myResults.containsKey(e.getKey()))
                {
                    myResults.put(e.getKey(), myResults.get(e.getKey()) + e.getValue());
                }
                else
                {
                    myResults.put(e.getKey(), e.getValue());
                }
            }
        }


        // sorting by match count (descending), then by page name
        List<Map.Entry<SearchResult, Integer>> list =
                new LinkedList<>(myResults.entrySet());

        // Higher totals come first; on equal totals, the page values are compared ignoring case,
        // giving alphabetical order.
        Collections.sort(list, new Comparator<Map.Entry<SearchResult, Integer>>()
        {
            @Override
            public int compare(Map.Entry<SearchResult, Integer> o1,
                               Map.Entry<SearchResult, Integer> o2)
            {
                if (o1.getValue().equals(o2.getValue()))
                {
                    return o1.getKey().getPage().compareToIgnoreCase(o2.getKey().getPage());
                }
                else
                {
                    return o2.getValue().compareTo(o1.getValue());
                }
            }
        });

        Map<SearchResult, Integer> temp = new LinkedHashMap<>();

        // keep at most the first four results
        int c = 0;
        for (Map.Entry<SearchResult, Integer> aa : list)
        {
            // c starts at 0, so the values 0 through 3 let four entries through before the loop
            // breaks.
            if (c <= 3)
            {
                // Each kept entry is rebuilt from page, description and deeplink, with null as the
                // second argument.
                resultSearch.add(new SearchResult(aa.getKey().getPage(), null, aa.getKey().getDescription(), aa.getKey().getDeeplink()));
            }
            else
            {
                break;
            }
            c += 1;
        }

        return resultSearch;
    }


    /**
     * Runs QUERY_SEARCH_RESULT for one word and maps each matched entry, built from title,
     * description and deeplink, to the number of its tags that matched.
     */
    private static Map<SearchResult, Integer> findTagMatches(String tag) throws DatabaseException
    {
        Map<SearchResult, Integer> resultsSearch = new HashMap<>();
        long timeBefore = System.currentTimeMillis();
        SQLiteDatabase database = DatabaseHelper.getDefaultInstance().getReadyDatabase();

        Cursor cursor = null;
        try
        {
            // The word is wrapped in % on both sides, so it matches anywhere inside a tag, and
            // SQLite's LIKE ignores ASCII case by default. A % or _ inside the word also acts as a
            // wildcard.
            cursor = database.rawQuery(QUERY_SEARCH_RESULT, new String[]{"%" + tag + "%"});
            if (cursor != null)
            {
                cursor.moveToFirst();
                while (!cursor.isAfterLast())
                {
                    final int id_result = cursor.getInt(0);
                    final String title_result = cursor.getString(1);
                    final String description = cursor.getString(2);
                    final String deeplink = cursor.getString(3);
                    final String detected_tag = cursor.getString(4);
                    final int matches = cursor.getInt(5);

                    resultsSearch.put(new SearchResult(title_result, null, description, deeplink), matches);

                    cursor.moveToNext();
                }
                // Closed here on success; the finally block checks isClosed, so on every path the
                // cursor is closed once, including when an exception is thrown mid-loop.
                cursor.close();
            }
        }
        catch (SQLException e)
        {
            throw new DatabaseException(e);
        }
        finally
        {
            if (cursor != null && !cursor.isClosed())
            {
                cursor.close();
            }
        }
        AppLogger.logVerbose(
                AppLogger.LogCategory.DB,
                "Loaded " + resultsSearch.size() + " entries of Search Results" +
                        " [Total time: " + (System.currentTimeMillis() - timeBefore) + "ms]"
        );

        return resultsSearch;

    }

    /**
     * Deletes the contents of all three tables in one transaction, link table first, so they are
     * emptied together or not at all.
     */
    public static void clearSearchResults() throws DatabaseException
    {
        long timeBefore = System.currentTimeMillis();
        SQLiteDatabase database = DatabaseHelper.getDefaultInstance().getReadyDatabase();
        try
        {
            database.beginTransactionNonExclusive();
            database.compileStatement(DELETE_SEARCH_RESULT_DATA).execute();
            database.compileStatement(DELETE_SEARCH_DATA).execute();
            database.compileStatement(DELETE_SEARCH_TAG_DATA).execute();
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
                    "Removed all Search Results data" +
                            " [Total time: " + (System.currentTimeMillis() - timeBefore) + "ms]"
            );
        }
    }

    public static void saveSearchResults(List<SearchResult> results) throws DatabaseException
    {
        // The clear commits in its own transaction before inserting starts, so if an insert then
        // fails, the tables stay empty instead of going back to their previous contents.
        clearSearchResults();
        long timeBefore = System.currentTimeMillis();
        SQLiteDatabase database = DatabaseHelper.getDefaultInstance().getReadyDatabase();

        try
        {
            database.beginTransactionNonExclusive();

            if (results != null && results.size() > 0)
            {

                // countSearch and countTag become the row ids. countSearch advances only for
                // entries that have tags; countTag runs across all tags of all entries, so every
                // tag row gets its own id even when the same text repeats. Example: A with tags x,
                // y and B with tag x give entries 0 and 1, tags 0:x, 1:y, 2:x and links (0,0),
                // (1,0), (2,1).
                int countSearch = 0;
                int countTag = 0;
                for (int i = 0; i < results.size(); i++)
                {
                    if (results.get(i) != null)
                    {
                        // Null entries and entries without tags are skipped and take no id; an
                        // untagged entry could never be found through the tag join.
                        if (results.get(i).getTags() != null && results.get(i).getTags().size() > 0)
                        {

                            List<String> tags = results.get(i).getTags();
                            SQLiteStatement program_data_statement = database.compileStatement(INSERT_SEARCH_DATA);
                            SearchResult result = results.get(i);
                            program_data_statement.clearBindings();
                            program_data_statement.bindLong(1, countSearch);
                            // title is NOT NULL in the schema, so a null becomes an empty string;
                            // description and deeplink are converted the same way.
                            program_data_statement.bindString(2, result.getPage() != null ? result.getPage() : "");
                            program_data_statement.bindString(3, result.getDescription() != null ? result.getDescription() : "");
                            program_data_statement.bindString(4, result.getDeeplink() != null ? result.getDeeplink() : "");
                            program_data_statement.execute();

                            for (int j = 0; j < tags.size(); j++)
                            {
                                SQLiteStatement searchResult2HasTag = database.compileStatement(INSERT_SEARCH_DATA_TAGS);
                                searchResult2HasTag.clearBindings();
                                searchResult2HasTag.bindLong(1, countTag);
                                searchResult2HasTag.bindString(2, tags.get(j) != null ? tags.get(j) : "");
                                searchResult2HasTag.execute();

                                SQLiteStatement SearchtagData = database.compileStatement(INSERT_SEARCH_DATA_RELATIONS);
                                SearchtagData.clearBindings();
                                SearchtagData.bindLong(1, countTag);
                                SearchtagData.bindLong(2, countSearch);
                                SearchtagData.execute();
                                countTag += 1;
                            }
                            countSearch += 1;
                        }
                    }
                }
            }
            else
            {
                AppLogger.logVerbose(
                        AppLogger.LogCategory.DB,
                        "No Data to Insert in DB Tables: "
                );
            }

            // Also reached when there was nothing to insert, so a null or empty list leaves all
            // three tables empty.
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
                    "Updated Search Results data" +
                            " [Total entries: " + (results == null ? 0 : results.size()) + "]" +
                            " [Total time: " + (System.currentTimeMillis() - timeBefore) + "ms]"
            );
        }
    }
}
