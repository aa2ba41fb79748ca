/*
 * Byte totals for one uid, split into mobile and Wi-Fi received and sent counts. Traffic is added
 * from buckets, records, TrafficData or other summaries, and can be subtracted and then floored at
 * zero.
 */
package com.tm.tracing.apps;

public class TrafficSummary {

    private final int uid;
    private final boolean system;
    private long mobileTx = 0;
    private long mobileRx = 0;
    private long wifiRx = 0;
    private long wifiTx = 0;

    /**
     * The mobile parameter is not stored.
     */
    public TrafficSummary(int uid, boolean system, boolean mobile) {
        this.uid = uid;
        this.system = system;
    }

    public int getId() {
        return uid;
    }

    public boolean isSystem() {
        return system;
    }

    void addSummary(TrafficSummary summary) {
        mobileRx += summary.mobileRx;
        mobileTx += summary.mobileTx;
        wifiRx += summary.wifiRx;
        wifiTx += summary.wifiTx;
    }

    /**
     * Primary bytes count as mobile and secondary bytes as Wi-Fi.
     */
    void addData(TrafficData data) {
        mobileRx += data.primaryRx;
        mobileTx += data.primaryTx;
        wifiRx += data.secondaryRx;
        wifiTx += data.secondaryTx;
    }

    /**
     * Uses the clamped getters, so a negative record count adds nothing.
     */
    void addRecord(TrafficRecord r) {
        if (r.mobile) {
            mobileRx += r.getRx();
            mobileTx += r.getTx();
        } else {
            wifiRx += r.getRx();
            wifiTx += r.getTx();
        }
    }

    /**
     * Can leave negative counts. clampNegatives floors each at zero, so 100 minus 150 becomes 0.
     */
    void subtract(TrafficSummary t) {
        mobileRx -= t.mobileRx;
        mobileTx -= t.mobileTx;
        wifiRx -= t.wifiRx;
        wifiTx -= t.wifiTx;
    }

    void clampNegatives() {
        if (mobileRx < 0) {
            mobileRx = 0;
        }

        if (mobileTx < 0) {
            mobileTx = 0;
        }

        if (wifiRx < 0) {
            wifiRx = 0;
        }

        if (wifiTx < 0) {
            wifiTx = 0;
        }
    }

    /**
     * Copies only the four counters; uid and system flag stay.
     */
    public void set(TrafficSummary summary) {
        mobileRx = summary.mobileRx;
        mobileTx = summary.mobileTx;
        wifiRx = summary.wifiRx;
        wifiTx = summary.wifiTx;
    }

    public long getMobileRx() {
        return mobileRx;
    }

    public void addMobileRx(long bytes) {
        mobileRx += bytes;
    }

    public long getMobileTx() {
        return mobileTx;
    }

    public void addMobileTx(long bytes) {
        mobileTx += bytes;
    }

    public long getWifiRx() {
        return wifiRx;
    }

    public void addWifiRx(long bytes) {
        wifiRx += bytes;
    }

    public long getWifiTx() {
        return wifiTx;
    }

    public void addWifiTx(long bytes) {
        wifiTx += bytes;
    }

    /**
     * Counts mobile bytes only; Wi-Fi has its own total below.
     */
    public long getTotal() {
        return mobileTx + mobileRx;
    }

    public long getWifiTotal() {
        return wifiTx + wifiRx;
    }
}
