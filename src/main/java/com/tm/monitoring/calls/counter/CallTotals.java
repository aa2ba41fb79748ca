/*
 * Holds a call count and a summed total for one direction; add folds another instance's values
 * into this one.
 */
package com.tm.monitoring.calls.counter;

public class CallTotals {
    long total;
    long count;

    public CallTotals() {
        this.total = 0;
        this.count = 0;
    }

    public long getTotal() {
        return this.total;
    }

    public void add(CallTotals callTotals) {
        this.total += callTotals.total;
        this.count += callTotals.count;
    }
}
