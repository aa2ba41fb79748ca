/*
 * Stores push notifications in one SQLite table and finds, deletes or updates them by criteria. A
 * lazily created singleton keeps one writable database open, and the table and database share the
 * name pnDatabase. Search and delete turn a NotificationBuilder into a parameterized WHERE clause,
 * filling placeholders and the params list in the same order, and read loops map each row back
 * through the columns array. Dates are stored as epoch milliseconds, so range filters compare
 * plain numbers.
 */
package com.ixvoza.mbe.sdk;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NotificationDatabase extends SQLiteOpenHelper {
    private static final String DETABASE_NAME = "pnDatabase";
    private static final int DATABASE_VERSION = 2;
    /**
     * Column order matches the PushNotification constructor, so cursor index i feeds constructor
     * argument i in both read loops.
     */
    private static String[] columns = {"mBadge", "mBody", "mTitle", "mReceivedDate", "mSentDate", "mSound", "mIcon", "mId", "mActionContent", "mClientId", "mClickAction", "mStatus"};
    private static NotificationDatabase instance;
    private SQLiteDatabase database;
    /**
     * Shared by appendCondition across one WHERE clause build; search and delete reset it first,
     * otherwise the first condition would start with AND.
     */
    private boolean whereAdded;

    private NotificationDatabase(Context context) {
        super(context, DETABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * The query text is built only for the log; the real update binds id as a parameter and
     * changes every row whose mId equals it.
     */
    private void updateNotification(String id, ContentValues values, String query) {
        String[] whereId = new String[]{id};
        this.database.update(DETABASE_NAME, values, "mId = ?", whereId);
        Logger.debug("Notification updated. Query = " + query);
    }

    /**
     * Prefixes AND to every condition after the first in a clause, e.g. calls for A then B return
     * "A" and " AND B".
     */
    private String appendCondition(String str) {
        if (this.whereAdded) {
            return " AND " + str;
        }
        this.whereAdded = true;
        return str;
    }

    /**
     * Adds one condition per criterion that is set, treating a negative badge or status and a null
     * field as unset; mIcon is never filtered. Text fields match as case-insensitive substrings by
     * wrapping the value in %, so % or _ inside the value also act as wildcards; the ID uses LIKE
     * without added wildcards. Example: client ID "ab" and status 0 give "LOWER(mClientId) LIKE
     * LOWER(?) AND mStatus = ?" with params ["%ab%", "0"]. With nothing set the result is an empty
     * string.
     */
    private String buildWhereClause(NotificationBuilder criteria, List<String> params) {
        PushNotification notification = criteria.getNotification();
        if (notification == null) {
            return null;
        }
        String whereClause = "";
        if (notification.getBadge() >= 0) {
            whereClause = "" + appendCondition("mBadge = ?");
            params.add(Integer.toString(criteria.getNotification().getBadge()));
        }
        if (notification.getBody() != null) {
            whereClause = whereClause + appendCondition("LOWER(mBody) LIKE LOWER(?)");
            params.add("%" + criteria.getNotification().getBody() + "%");
        }
        if (notification.getTitle() != null) {
            whereClause = whereClause + appendCondition("LOWER(mTitle) LIKE LOWER(?)");
            params.add("%" + criteria.getNotification().getTitle() + "%");
        }
        if (notification.getReceivedDate() != null) {
            whereClause = whereClause + appendCondition("mReceivedDate = ?");
            params.add(Long.toString(criteria.getNotification().getReceivedDate().getTime()));
        }
        if (notification.getSentDate() != null) {
            whereClause = whereClause + appendCondition("mSentDate = ?");
            params.add(Long.toString(criteria.getNotification().getSentDate().getTime()));
        }
        if (notification.getSound() != null) {
            whereClause = whereClause + appendCondition("LOWER(mSound) LIKE LOWER(?)");
            params.add("%" + criteria.getNotification().getSound() + "%");
        }
        if (notification.getId() != null) {
            whereClause = whereClause + appendCondition("mId LIKE (?)");
            params.add(criteria.getNotification().getId());
        }
        if (notification.getActionContent() != null) {
            whereClause = whereClause + appendCondition("LOWER(mActionContent) LIKE LOWER(?)");
            params.add("%" + criteria.getNotification().getActionContent() + "%");
        }
        if (notification.getClientId() != null) {
            whereClause = whereClause + appendCondition("LOWER(mClientId) LIKE LOWER(?)");
            params.add("%" + criteria.getNotification().getClientId() + "%");
        }
        if (notification.getClickAction() != null) {
            whereClause = whereClause + appendCondition("LOWER(mClickAction) LIKE LOWER(?)");
            params.add("%" + criteria.getNotification().getClickAction() + "%");
        }
        if (notification.getStatus() >= 0) {
            whereClause = whereClause + appendCondition("mStatus = ?");
            params.add(Integer.toString(criteria.getNotification().getStatus()));
        }
        // Date ranges are appended last so their parameters follow the field parameters, in the
        // same order as their placeholders.
        return (whereClause + buildDateRange("mReceivedDate", criteria.getReceivedFrom(), criteria.getReceivedTo(), params)) + buildDateRange("mSentDate", criteria.getSentFrom(), criteria.getSentTo(), params);
    }

    /**
     * Turns optional bounds into an inclusive range on a millisecond column: only dateTo gives <=,
     * only dateFrom gives >=, and both give BETWEEN, e.g. 1000 and 2000 add params "1000" and
     * "2000". With neither bound it adds nothing and leaves whereAdded untouched.
     */
    private String buildDateRange(String columnName, Date dateFrom, Date dateTo, List<String> params) {
        if (dateFrom == null && dateTo == null) {
            return "";
        }
        if (dateFrom == null) {
            params.add(Long.toString(dateTo.getTime()));
            return appendCondition(columnName + " <= ?");
        } else if (dateTo == null) {
            params.add(Long.toString(dateFrom.getTime()));
            return appendCondition(columnName + " >= ?");
        } else {
            params.add(Long.toString(dateFrom.getTime()));
            params.add(Long.toString(dateTo.getTime()));
            return appendCondition(columnName + " BETWEEN ? AND ?");
        }
    }

    private void createTable(SQLiteDatabase db) {
        // Dates are INTEGER columns holding milliseconds; mIcon is the column that onUpgrade adds
        // to older tables.
        db.execSQL("CREATE TABLE IF NOT EXISTS pnDatabase (mBadge INTEGER, mBody VARCHAR, mTitle VARCHAR, mReceivedDate INTEGER, mSentDate INTEGER, mSound VARCHAR, mIcon TEXT, mId VARCHAR, mActionContent VARCHAR, mClientId VARCHAR, mClickAction VARCHAR, mStatus INTEGER);");
        Logger.debug("Database created");
    }

    /**
     * Synchronized so only one instance is made; the first caller's context opens the writable
     * database, and the contexts passed in later calls are not used.
     */
    public static synchronized NotificationDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new NotificationDatabase(context);
            instance.database = instance.getWritableDatabase();
        }
        return instance;
    }

    /**
     * parameter is a column name put into the ContentValues and value is bound as an Integer; the
     * quoted text query is only logged.
     */
    void updateStatus(String key, String parameter, int value) {
        String query = "UPDATE pnDatabase SET " + parameter + " = '" + value + "' WHERE mId = '" + key + "';";
        ContentValues values = new ContentValues();
        values.put(parameter, Integer.valueOf(value));
        updateNotification(key, values, query);
    }

    public void dropTable() {
        this.database.execSQL("DROP TABLE IF EXISTS pnDatabase");
        Logger.debug("Database deleted");
    }

    /**
     * A null criteria drops the whole table instead of deleting rows. A builder with no criteria
     * set yields an empty selection, which Android's delete treats as no WHERE clause, removing
     * every row. SQL errors are logged and not rethrown.
     */
    public void deleteNotifications(NotificationBuilder criteria) {
        this.whereAdded = false;
        if (criteria == null) {
            dropTable();
            return;
        }
        try {
            List<String> params = new ArrayList();
            String selection = buildWhereClause(criteria, params);
            int deletedCount = this.database.delete(DETABASE_NAME, selection, (String[]) params.toArray(new String[0]));
            Logger.debug(deletedCount + " notifications deleted");
        } catch (SQLException e) {
            Logger.error("Error while querying database");
        }
    }

    /**
     * Reads every row ordered by orderCriteria, defaulting to mReceivedDate, which is concatenated
     * into ORDER BY as given. Returns an empty list when there are no rows or when a caught query
     * error occurs.
     */
    public List<PushNotification> getNotifications(String orderCriteria, boolean isAsc) {
        List<PushNotification> list = new ArrayList();
        Cursor cursor = null;
        try {
            if (orderCriteria == null) {
                orderCriteria = "mReceivedDate";
            }
            cursor = this.database.query(DETABASE_NAME, columns, null, null, null, null, orderCriteria + (isAsc ? " ASC" : " DESC"));
            if (cursor == null || cursor.getCount() <= 0) {
                if (cursor != null) {
                    cursor.close();
                }
                return list;
            }
            while (cursor.moveToNext()) {
                PushNotification notification = new PushNotification(cursor.getInt(0), cursor.getString(1), cursor.getString(2), new Date(cursor.getLong(3)), new Date(cursor.getLong(4)), cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor.getString(8), cursor.getString(9), cursor.getString(10), cursor.getInt(11));
                list.add(notification);
            }
            cursor.close();
        } catch (IllegalStateException e) {
            Logger.error("Error retrieving notifications");
        } catch (SQLException e2) {
            Logger.error("No notifications stored");
        }
        Logger.debug("All " + list.size() + " notification(s) retrieved from database");
        return list;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version 1 tables lack mIcon; adding the column lets inserts and the columns projection
        // match the current schema.
        if (oldVersion < 2) {
            db.execSQL("ALTER TABLE pnDatabase ADD COLUMN mIcon TEXT ");
        }
    }

    /**
     * Uses the same row mapping as getNotifications but filters with buildWhereClause; null
     * criteria falls back to the unfiltered read with the same ordering.
     */
    public List<PushNotification> searchNotifications(NotificationBuilder criteria, String orderCriteria, boolean isAsc) {
        this.whereAdded = false;
        if (criteria == null) {
            return getNotifications(orderCriteria, isAsc);
        }
        List<PushNotification> list = new ArrayList();
        Cursor cursor = null;
        List<String> params = new ArrayList();
        try {
            String selection = buildWhereClause(criteria, params);
            if (orderCriteria == null) {
                orderCriteria = "mReceivedDate";
            }
            cursor = this.database.query(DETABASE_NAME, columns, selection, (String[]) params.toArray(new String[0]), null, null, orderCriteria + (isAsc ? " ASC" : " DESC"));
            if (cursor == null || cursor.getCount() <= 0) {
                if (cursor != null) {
                    cursor.close();
                }
                Logger.debug("0 notifications retrieved from database");
                return list;
            }
            while (cursor.moveToNext()) {
                PushNotification notification = new PushNotification(cursor.getInt(0), cursor.getString(1), cursor.getString(2), new Date(cursor.getLong(3)), new Date(cursor.getLong(4)), cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor.getString(8), cursor.getString(9), cursor.getString(10), cursor.getInt(11));
                list.add(notification);
            }
            cursor.close();
        } catch (SQLException e) {
            Logger.error("Error while querying database");
            e.printStackTrace();
        }
        Logger.debug(list.size() + " notification(s) retrieved from database");
        return list;
    }

    /**
     * Every column is written from the notification; getReceivedDate and getSentDate must be
     * non-null, or getTime throws.
     */
    void insertNotification(PushNotification notification) {
        ContentValues values = new ContentValues();
        values.put("mBadge", Integer.valueOf(notification.getBadge()));
        values.put("mBody", notification.getBody());
        values.put("mTitle", notification.getTitle());
        values.put("mReceivedDate", Long.valueOf(notification.getReceivedDate().getTime()));
        values.put("mSentDate", Long.valueOf(notification.getSentDate().getTime()));
        values.put("mSound", notification.getSound());
        values.put("mIcon", notification.getIcon());
        values.put("mId", notification.getId());
        values.put("mActionContent", notification.getActionContent());
        values.put("mClientId", notification.getClientId());
        values.put("mClickAction", notification.getClickAction());
        values.put("mStatus", Integer.valueOf(notification.getStatus()));
        // insert returns the new row ID, or -1 on failure, so the second log line shows that row
        // ID rather than a count.
        long notificationId = this.database.insert(DETABASE_NAME, null, values);
        if (notificationId == -1) {
            Logger.error("Error inserting notification " + notification.getId() + " into database");
            return;
        }
        Logger.debug("New notification stored in database: ID = " + notification.getId());
        Logger.debug(notificationId + " notification(s) stored!");
    }
}
