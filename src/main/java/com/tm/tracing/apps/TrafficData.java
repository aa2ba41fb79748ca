/*
 * Holds received and sent bytes in two groups. addTraffic sends mobile traffic to the primary pair
 * and other traffic to the secondary pair, matching the constructor's Wi-Fi parameters. clone
 * gives a field copy through Object.clone, and toString prints both pairs as formatted whole
 * numbers.
 */
package com.tm.tracing.apps;

import com.tm.util.ByteFormatter;
import com.tm.util.ErrorLogger;

public class TrafficData implements Cloneable {

    protected long primaryRx;
    protected long primaryTx;
    protected long secondaryRx;
    protected long secondaryTx;

    public TrafficData() {
        primaryRx = 0;
        primaryTx = 0;
        secondaryRx = 0;
        secondaryTx = 0;
    }

    public TrafficData(long rx, long tx, long rxWifi, long txWifi) {
        primaryRx = rx;
        primaryTx = tx;
        secondaryRx = rxWifi;
        secondaryTx = txWifi;
    }

    protected void addTraffic(long rxBytes, long txBytes, boolean mobile) {
        if (mobile) {
            primaryRx += rxBytes;
            primaryTx += txBytes;
        } else {
            secondaryRx += rxBytes;
            secondaryTx += txBytes;
        }
    }

    /**
     * True if any of the four counters is nonzero; negative values count as data too.
     */
    protected boolean hasData() {
        return primaryRx != 0 || primaryTx != 0 || secondaryRx != 0
                || secondaryTx != 0;
    }

    /**
     * The class implements Cloneable, so super.clone copies the four longs. If it throws anyway,
     * the failure is logged and null is returned.
     */
    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            ErrorLogger.info("RO.DataTrace", TrafficData.class.getSimpleName() + ".clone() failed: " + e.getMessage());
        }

        return null;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // The secondary (Wi-Fi) pair is printed first and then the primary pair, each as rx/tx,
        // with two spaces between them.
        sb.append(ByteFormatter.formatBytes(secondaryRx, ByteFormatter.FormatStyle.INTEGER));
        sb.append("/");
        sb.append(ByteFormatter.formatBytes(secondaryTx, ByteFormatter.FormatStyle.INTEGER));
        sb.append("  ");
        sb.append(ByteFormatter.formatBytes(primaryRx, ByteFormatter.FormatStyle.INTEGER));
        sb.append("/");
        sb.append(ByteFormatter.formatBytes(primaryTx, ByteFormatter.FormatStyle.INTEGER));
        return sb.toString();
    }
}
