package com.tm.util;

import android.annotation.TargetApi;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;

import com.tm.monitoring.MonitorManager;
import com.lanberio.runtime.DeviceRuntime;
import com.tm.runtime.interfaces.NetworkInfoProvider;
import com.tm.transmission.ReportBuilder;

import java.net.InetAddress;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class DnsAddresses {

    /**
     * Get the address of the DNS servers potentially used by the engine.
     *
     * @return collection of used DNS servers
     */
    public static List<InetAddress> getDnsServers() {
        if (DeviceRuntime.getSdkVersion() < Build.VERSION_CODES.LOLLIPOP) {
            return Collections.emptyList();
        } else {
            return queryDnsServers();
        }
    }

    /**
     * Appends the addresses of the DNS servers to the builder.
     */
    public static void appendDnsServers(StringBuilder stringBuilder) {
        List<InetAddress> dnsAddresses = getDnsServers();
        appendAddresses(stringBuilder, dnsAddresses);
    }

    static void appendAddresses(StringBuilder stringBuilder, Collection<InetAddress> addresses) {
        if (addresses != null && !addresses.isEmpty()) {
            StringBuilder allAddresses = new StringBuilder(addresses.size() * 16);
            Iterator<InetAddress> iterator = addresses.iterator();
            if (iterator.hasNext()) {
                allAddresses.append(ReportBuilder.escapeSpecial(iterator.next().getHostAddress()));

                while (iterator.hasNext()) {
                    allAddresses.append("#").append(ReportBuilder.escapeSpecial(iterator.next().getHostAddress()));
                }
            }
            stringBuilder.append("dnsIP{").append(allAddresses.toString()).append("}");
        }
    }

    /**
     * Queries the connected networks for the currently configured DNS servers. If more than one
     * connected network is available, the servers of the first one with link properties are returned.
     * @return the current DNS server addresses or an empty collection.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static List<InetAddress> queryDnsServers() {
        try {
            NetworkInfoProvider networkProvider = DeviceRuntime.getNetworkInfoProvider();
            Network[] networks = networkProvider.getAllNetworks();

            for (Network network : networks) {
                NetworkInfo info = networkProvider.getNetworkInfo(network);
                if (info != null && info.isConnected()) {
                    LinkProperties linkProperties = networkProvider.getLinkProperties(network);
                    if (linkProperties != null) {
                        return linkProperties.getDnsServers(); // ignore that we only take the links active.
                    }
                }
            }
        } catch (Exception e) {
            MonitorManager.reportException(e); // ignore
        }
        return Collections.emptyList();
    }
}
