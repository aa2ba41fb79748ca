/*
 * Holds one bucket of time spent on a network, keyed by day, network type code and mobile-data
 * flag. equals and hashCode use only those three key fields, so list lookups such as contains and
 * indexOf find the bucket that a new duration should be merged into.
 */
package com.tm.tracing;

import com.network.android.NetworkTypes;

public class DataUsageRecord {

    public long day = 0;
    public int networkType = NetworkTypes.NetworkType.UNKNOWN.getCode();
    public boolean mobileEnabled = false;
    public long duration = 0;

    /**
     * Only the duration is summed, and the key fields of other are not checked, so callers should
     * pass an equal record.
     */
    void add(DataUsageRecord other) {
        this.duration += other.duration;
    }

    @Override
    public boolean equals(Object other) {

        if (other instanceof DataUsageRecord) {
            DataUsageRecord rec = (DataUsageRecord) other;
            return rec.day == this.day //
                    && rec.networkType == this.networkType //
                    && rec.mobileEnabled == this.mobileEnabled;
        }

        return false;
    }

    @Override
    public int hashCode() {
        int hash = 0;
        hash = 31 * hash + (int) (this.day ^ (this.day >>> 32));
        hash = 31 * hash + this.networkType;
        hash = 31 * hash + (this.mobileEnabled ? 1 : 0);

        return hash;
    }
}
