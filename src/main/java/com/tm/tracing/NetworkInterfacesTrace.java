/*
 * Takes snapshots of interface traffic counters, combining the platform TrafficStats totals with
 * the rows of /proc/net/dev, and publishes them under the "NetworkInterfaces" metadata tag. One
 * snapshot is taken on construction, after the object registers itself as a report header. Each
 * buildReport call takes and publishes a fresh snapshot as well as returning it.
 */
package com.tm.tracing;

import android.net.TrafficStats;

import com.network.apis.SystemInfo;
import com.tm.message.Message2;
import com.tm.monitoring.MonitorManager;
import com.tm.monitoring.ReportSource;
import com.tm.util.Codec;

import java.io.BufferedReader;
import java.io.FileReader;

public class NetworkInterfacesTrace implements ReportSource, ReportSource.ReportBuilder {
    /**
     * Default constructor. This will add this class as a header to a report
     * and will immediately open the proc/net/dev file and collect all interfaces data
     */
    public NetworkInterfacesTrace() {
        MonitorManager.getInstance().addHeader(this);
        collectAndReport();
    }

    private String collectAndReport() {
        Message2 iface = collectInterfaceStats();
        Message2 report = new Message2().putMessage("tcproc", iface);
        String reportString = report.toString();
        MonitorManager.getInstance().appendMetadataTag(getTag(), reportString);
        return reportString;
    }

    private Message2 collectInterfaceStats() {
        Message2 ret = new Message2();

        ret.putTime("ts", SystemInfo.getNowMillis());

        BufferedReader reader = null;
        String line = null;
        try {
            // Rx and tx totals are joined as rx#tx, e.g. 1200#340.
            ret.putString("sdkt", TrafficStats.getTotalRxBytes() + "#" + TrafficStats.getTotalTxBytes());
            ret.putString("sdkm", TrafficStats.getMobileRxBytes() + "#" + TrafficStats.getMobileTxBytes());

            reader = new BufferedReader(new FileReader("/proc/net/dev")); // $NON-NLS-1$

            int i = 0;
            while ((line = reader.readLine()) != null) {
                // The first two lines of /proc/net/dev are column headers and are passed through
                // raw as lnp0 and lnp1.
                if (i < 2) {
                    ret.putString("lnp" + i, line); // $NON-NLS-1$
                } else {
                    // The interface name before the colon is moved to the end, and runs of spaces
                    // become #. E.g. the third line "  wlan0: 123 4 0" becomes ln2 =
                    // "123#4#0#wlan0".
                    int index = line.indexOf(":"); // $NON-NLS-1$
                    if (index > 0) {
                        String name = line.substring(0, index).trim();
                        String value = line.substring(index + 1).trim();
                        value = value.replaceAll("\\s+", "#");
                        ret.putString("ln" + i, value + "#" + name); // $NON-NLS-1$ $NON-NLS-2$
                    } else {
                        // Lines with no name before a colon are kept raw under lne keys.
                        ret.putString("lne" + i, line); // $NON-NLS-1$
                    }
                }
                i++;
            }

        } catch (Exception e) {
            MonitorManager.reportException(e);
            // line holds the last line read, so exl shows where parsing stopped; entries already
            // added stay in the message.
            if (line != null) {
                ret.putString("exl", line); // $NON-NLS-1$
            }
            ret.putString("exm", e.toString()); // $NON-NLS-1$
        } finally {
            Codec.closeQuietly(reader);
        }

        return ret;
    }

    @Override
    public StringBuilder buildReport() {
        return new StringBuilder(collectAndReport());
    }

    @Override
    public String getVersion() {
        return "v{1}";
    }

    @Override
    public String getTag() {
        return "NetworkInterfaces";
    }

    @Override
    public ReportSource.ReportBuilder getBuilder() {
        return this;
    }

}
