package com.tm.tracing.apps;

/**
 * Byte counts of one app's current records, split by the records' mobile flag. AppTrafficManager
 * saves them in bck.dapps and restores them as records after a restart.
 */
public class TrafficSnapshot {
    public long mobileRx;
    public long mobileTx;
    public long wifiRx;
    public long wifiTx;
}
