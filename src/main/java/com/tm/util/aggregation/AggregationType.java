package com.tm.util.aggregation;

/**
 * Three kinds of grouping, each carrying a fixed integer code from 1 to 3 that getValue returns.
 */
public enum AggregationType {

    PACKAGE_DAY_HOUR(1),
    DAY_HOUR(2),
    CELL_NETWORK_TYPE(3);

    private final int value;

    AggregationType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

}
