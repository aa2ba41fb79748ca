/*
 * Holds rx/tx byte counters split into mobile and Wi-Fi, with in-place add, subtract and copy from
 * another instance; each of these does nothing when given null.
 */
package com.tm.tracing;

public class TrafficCounters {
    public long rxMobile = 0;
    public long rxWifi = 0;
    public long txMobile = 0;
    public long txWifi = 0;

    /**
     * Rx across both interfaces; getTotal covers mobile only. E.g. rxMobile 10, txMobile 5 and
     * rxWifi 100 give getRxTotal 110 and getTotal 15.
     */
    public long getRxTotal() {
        return rxMobile + rxWifi;
    }

    public void add(TrafficCounters traffic) {
        if (traffic == null) {
            return;
        }
        this.rxMobile += traffic.rxMobile;
        this.rxWifi += traffic.rxWifi;
        this.txMobile += traffic.txMobile;
        this.txWifi += traffic.txWifi;
    }

    public long getTxTotal() {
        return txMobile + txWifi;
    }

    public void set(TrafficCounters traffic) {
        if (traffic == null) {
            return;
        }

        this.rxMobile = traffic.rxMobile;
        this.rxWifi = traffic.rxWifi;
        this.txMobile = traffic.txMobile;
        this.txWifi = traffic.txWifi;
    }

    /**
     * Subtracts field by field with no lower bound, e.g. rxMobile 10 minus 25 leaves -15.
     */
    public void subtract(TrafficCounters traffic) {
        if (traffic == null) {
            return;
        }
        this.rxMobile -= traffic.rxMobile;
        this.rxWifi -= traffic.rxWifi;
        this.txMobile -= traffic.txMobile;
        this.txWifi -= traffic.txWifi;
    }

    /** Mobile bytes, rx and tx. */
    public long getTotal() {
        return rxMobile + txMobile;
    }

    public long getWifiTotal() {
        return rxWifi + txWifi;
    }
}
