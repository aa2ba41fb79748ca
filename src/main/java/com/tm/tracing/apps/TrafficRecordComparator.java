/*
 * Orders records in ascending order by clamped total, received or sent bytes, with the mode fixed
 * at construction; any other mode makes all records equal.
 */
package com.tm.tracing.apps;

import java.util.Comparator;

public class TrafficRecordComparator implements Comparator<TrafficRecord> {

    static final int TOTAL = 0;
    static final int RX = 1;
    static final int TX = 2;

    private int mode;

    public TrafficRecordComparator(int mode) {
        this.mode = mode;
    }

    @Override
    public int compare(TrafficRecord a, TrafficRecord b) {
        if (mode == TOTAL) {
            return a.compareTotal(b);
        } else if (mode == RX) {
            return a.compareRx(b);
        } else if (mode == TX) {
            return a.compareTx(b);
        }

        return 0;
    }
}
