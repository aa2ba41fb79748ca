/*
 * Four mutable byte and packet counters; set copies another instance field by field and add sums
 * it field by field.
 */
package com.tm.tracing.apps;

public class TrafficCounters {
    public long rxBytes;
    public long txBytes;
    public long rxPackets;
    public long txPackets;

    public void set(TrafficCounters other) {
        rxBytes = other.rxBytes;
        txBytes = other.txBytes;
        rxPackets = other.rxPackets;
        txPackets = other.txPackets;
    }

    public void add(TrafficCounters other) {
        rxBytes += other.rxBytes;
        txBytes += other.txBytes;
        rxPackets += other.rxPackets;
        txPackets += other.txPackets;
    }
}
