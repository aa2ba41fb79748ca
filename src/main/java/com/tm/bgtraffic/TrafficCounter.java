/*
 * Tallies received and sent counts; a counter is busier only when its summed total is strictly
 * higher.
 */
package com.tm.bgtraffic;

public class TrafficCounter{
    int rxCount = 0;
    int txCount = 0;

    boolean isBusierThan(TrafficCounter compareObj) {

        int combined = rxCount + txCount;
        int combinedCompare = compareObj.rxCount + compareObj.txCount;

        return combined > combinedCompare;
    }
}
