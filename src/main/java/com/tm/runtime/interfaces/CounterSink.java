package com.tm.runtime.interfaces;

public interface CounterSink {
    /**
     * Takes three int arguments: id selects the entry, while magnitude and mode qualify the
     * increment.
     */
    void increment(int id, int magnitude, int mode);

    int getCount();
}
