/*
 * Pairs a back-end table name with its current version number, exposing the name both as text and
 * as a DbTableName value.
 */
package com.ixvoza.mCare.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.ixvoza.mCare.model.types.DbTableName;

/**
 * Model class for table version response. It represents a table version update from back-end.
 */
public class TableVersion
{
    protected long   currentVersion;
    protected String table;

    public long getCurrentVersion()
    {
        return currentVersion;
    }

    public String getTable()
    {
        return table;
    }

    /**
     * Kept out of JSON; parses the table string again through DbTableName.fromString on every
     * call.
     */
    @JsonIgnore
    public DbTableName getTableEnum()
    {
        return DbTableName.fromString(this.table);
    }

    public void setCurrentVersion(long currentVersion)
    {
        this.currentVersion = currentVersion;
    }

    public void setTable(String table)
    {
        this.table = table;
    }
}
