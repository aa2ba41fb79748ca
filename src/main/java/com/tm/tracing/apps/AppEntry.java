package com.tm.tracing.apps;

import com.tm.util.StatsDatabase;

/**
 * One traced app (a uid with its package and label) and the flags StatsDatabase keeps for it in
 * the Trace table.
 */
public class AppEntry {

    private final int uid;
    private String packageName = "";
    private String appName = "";

    public boolean speedTestTarget;
    public boolean blocked;
    public boolean internet;
    public boolean noWifiOnly;

    public AppEntry(int uid) {
        this.uid = uid;
    }

    public int getUid() {
        return uid;
    }

    public void setNames(String packageName, String appName) {
        this.packageName = packageName != null ? packageName : "";
        this.appName = appName != null ? appName : "";
    }

    /**
     * Writes the Trace row of this app.
     */
    public void writeTo(StatsDatabase database) {
        database.insertTrace(uid, packageName, appName, speedTestTarget, blocked, internet, noWifiOnly);
    }
}
