/*
 * Holds two int counts, both starting at 0, that are set independently and summed by total() into
 * a boxed Integer.
 */
package com.tm.monitoring.calls;

public class CallCounts {
    private int first = 0;
    private int second = 0;

    public Integer total() {
        return first + second;
    }

    public void setFirst(int first) {
        this.first = first;
    }

    public void setSecond(int second) {
        this.second = second;
    }
}
