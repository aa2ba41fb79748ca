package com.tm.tracing.apps;

import com.lanberio.runtime.DeviceRuntime;
import com.network.apis.SystemInfo;
import com.tm.runtime.interfaces.PackageInfoProvider;
import com.tm.util.StatsDatabase;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * One traced app (a uid with its package and label) and the flags StatsDatabase keeps for it in
 * the Trace table, with the traffic records collected for it since the last flush.
 */
public class AppEntry {

    private int uid;
    private String packageName = "";
    private String appName = "";
    private final List<TrafficRecord> records = new ArrayList<>();
    /**
     * Last cumulative counters of an app entry, -1 until the first reading sets the baseline.
     */
    private long lastRx = -1;
    private long lastTx = -1;
    private long lastTime = 0;

    /**
     * Hidden entries are left out of the visible reports. Unknown packages stay hidden.
     */
    public boolean hidden = true;
    /**
     * Set when the uid was reassigned, so the Trace row is rewritten.
     */
    public boolean changed;

    public boolean speedTestTarget;
    public boolean blocked;
    public boolean internet;
    public boolean noWifiOnly;

    public AppEntry() {
        this(-1);
    }

    public AppEntry(int uid) {
        this.uid = uid;
    }

    public AppEntry(int uid, String appName) {
        this(uid);
        setNames("", appName);
    }

    /**
     * Copies the entry with copies of its records.
     */
    public AppEntry(AppEntry other) {
        this(other.uid);
        packageName = other.packageName;
        appName = other.appName;
        speedTestTarget = other.speedTestTarget;
        blocked = other.blocked;
        internet = other.internet;
        noWifiOnly = other.noWifiOnly;
        hidden = other.hidden;
        changed = other.changed;
        lastRx = other.lastRx;
        lastTx = other.lastTx;
        lastTime = other.lastTime;
        for (TrafficRecord r : other.records) {
            records.add(r.copy());
        }
    }

    /**
     * Takes the names from the package provider. An app without a known package stays hidden.
     */
    public void init() {
        final PackageInfoProvider p = DeviceRuntime.getPackageInfoProvider();
        final String name = p != null ? p.getNameForUid(uid) : null;
        setNames(name, name);
        hidden = name == null;
    }

    /**
     * Reads the Trace row at the 1-based position and returns its uid, -1 when it can't be read.
     */
    public int loadFrom(StatsDatabase database, int position) {
        final int id = database.loadTraceApp(this, position);
        assignUid(id);
        hidden = packageName.length() == 0 && appName.length() == 0;
        return id;
    }

    public void assignUid(int uid) {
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

    /**
     * Adds the traffic of one poll as a record from the previous poll to timestamp. A null label
     * marks an app caller, which passes cumulative counters: the first reading and a counter that
     * went back only set the baseline. Labelled callers (total and tethering traffic) pass deltas.
     * The mobile flag goes into the record's mobile field, as TrafficSummary.addRecord reads it.
     * Polls without traffic add no record. Returns count for the updates that follow.
     */
    public int addTraffic(long timestamp, boolean mobile, long rx, long tx, boolean active, int count,
                          String label) {
        long rxDiff = rx;
        long txDiff = tx;

        if (label == null) {
            rxDiff = lastRx >= 0 ? rx - lastRx : -1;
            txDiff = lastTx >= 0 ? tx - lastTx : -1;
            lastRx = rx;
            lastTx = tx;
        }

        final long start = lastTime > 0 ? lastTime : timestamp;
        lastTime = timestamp;

        if (rxDiff < 0 || txDiff < 0 || (rxDiff == 0 && txDiff == 0)) {
            return count;
        }

        final TrafficRecord r = new TrafficRecord(timestamp, 0, 0, mobile, active);
        r.startTime = start;
        r.rxBytes = rxDiff;
        r.txBytes = txDiff;
        r.screenOn = active;
        r.duration = timestamp - start;
        r.count = count;
        r.valid = true;
        records.add(r);

        return count;
    }

    public void addRecord(TrafficRecord r) {
        records.add(r);
    }

    /**
     * Returns the newest record, null when there is none.
     */
    public TrafficRecord lastRecord() {
        return records.isEmpty() ? null : records.get(records.size() - 1);
    }

    /**
     * Returns the live list, which callers merge and rescale in place.
     */
    public List<TrafficRecord> getRecords() {
        return records;
    }

    public TrafficSnapshot snapshot() {
        final TrafficSnapshot s = new TrafficSnapshot();
        for (TrafficRecord r : records) {
            if (r.mobile) {
                s.mobileRx += r.getRx();
                s.mobileTx += r.getTx();
            } else {
                s.wifiRx += r.getRx();
                s.wifiTx += r.getTx();
            }
        }
        return s;
    }

    /**
     * Drops the records once they were copied for saving. The counter baseline stays.
     */
    public void flush() {
        records.clear();
        changed = false;
    }

    public boolean isReportable() {
        for (TrafficRecord r : records) {
            if (r.hasTraffic()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Appends one block with the uid, its name and each record with traffic. Nothing is appended
     * when no record has traffic.
     */
    public void appendTo(StringBuilder builder, int cycleStart, PackageInfoProvider provider) {
        if (!isReportable()) {
            return;
        }

        String name = provider != null ? provider.getNameForUid(uid) : null;

        if (name == null) {
            name = packageName;
        }

        builder.append("app{").append(uid).append("|").append(name).append("|").append(cycleStart);

        for (TrafficRecord r : records) {
            if (r.hasTraffic()) {
                builder.append("r{").append(r.startTime).append("|").append(r.endTime).append("|")
                        .append(r.getRx()).append("|").append(r.getTx()).append("|")
                        .append(r.getState()).append("|").append(r.duration).append("|")
                        .append(r.count).append("|").append(r.roaming ? 1 : 0).append("}");
            }
        }

        builder.append("}");
    }

    /**
     * Sums the records that started today.
     */
    public TrafficSummary getDaySummary() {
        final TrafficSummary summary = new TrafficSummary(uid, false, false);
        final Calendar today = new GregorianCalendar();
        today.setTimeInMillis(SystemInfo.getNowMillis());
        final GregorianCalendar start = new GregorianCalendar();

        for (TrafficRecord r : records) {
            if (isSameDay(today, r.getStartCalendar(start))) {
                summary.addRecord(r);
            }
        }
        return summary;
    }

    /**
     * Sums the records of the current cycle, which starts on the given day of the month.
     */
    public TrafficSummary getSummary(int cycleStart) {
        final TrafficSummary summary = new TrafficSummary(uid, false, false);
        final Calendar now = new GregorianCalendar();
        final Calendar start = new GregorianCalendar();

        for (TrafficRecord r : records) {
            if (r.isSameCycle(cycleStart, now, start)) {
                summary.addRecord(r);
            }
        }
        return summary;
    }

    /**
     * Sums the bytes and packets of the records that started on the day of the given date.
     */
    public TrafficCounters getDailyCounters(Calendar date) {
        final TrafficCounters counters = new TrafficCounters();
        final GregorianCalendar start = new GregorianCalendar();

        for (TrafficRecord r : records) {
            if (isSameDay(date, r.getStartCalendar(start))) {
                counters.rxBytes += r.getRx();
                counters.txBytes += r.getTx();
                counters.rxPackets += r.rxPackets;
                counters.txPackets += r.txPackets;
            }
        }
        return counters;
    }

    private static boolean isSameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }
}
