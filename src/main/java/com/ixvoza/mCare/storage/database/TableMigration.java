/*
 * Lets DatabaseHelper create or upgrade each table through one shared contract.
 */
package com.ixvoza.mCare.storage.database;

import android.database.sqlite.SQLiteDatabase;

interface TableMigration {
    void upgrade(SQLiteDatabase db, int oldVersion, int newVersion);
    void create(SQLiteDatabase db);
}
