/*
 * Callback pair reporting byte amounts as traffic is sent and received.
 */
package com.tm.bgtraffic;

public interface TrafficListener {

    public abstract void onBytesSent(long bytes);

    public abstract void onBytesReceived(long bytes);

}
