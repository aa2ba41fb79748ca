/*
 * Decides which SSID may be reported when raw SSIDs are not permitted, using prefix filters and a
 * mask from the core config.
 */
package com.tm.wifi;

import androidx.annotation.VisibleForTesting;

import com.tm.configuration.CoreConfig;
import com.tm.monitoring.MonitorManager;

public class WifiSsidFilter {

    public static String filterSsid(String ssidRaw) {
        CoreConfig config = MonitorManager.getConfig();
        return matchSsid(ssidRaw, config.getWifiSsidFilter(), config.getWifiSsidMask());
    }

    /**
     * Trims and unquotes the SSID, keeps it only if it starts with one of the filters, and then
     * replaces a kept SSID with the mask if one is set. For example, "\"CorpNet\"" with the filter
     * "Corp" gives "CorpNet", or the mask; with no match or no filters the result is an empty
     * string.
     */
    @VisibleForTesting
    static String matchSsid(String ssidRaw, String[] filterSsid, String filterMask) {
        String ssid = "";

        if ((ssidRaw == null) || (ssidRaw.length() < 1)) {
            return ssid;
        }

        ssidRaw = ssidRaw.trim();

        ssidRaw = stripQuotes(ssidRaw);

        if (filterSsid != null && filterSsid.length > 0) {
            for (String filter : filterSsid) {
                if (ssidRaw.startsWith(filter)) {
                    ssid = ssidRaw;
                    break;
                }
            }
        }

        if ((filterMask != null) && (filterMask.length() > 0)) {
            if (ssid.length() > 0) {
                ssid = filterMask;
            }
        }

        return ssid;

    }

    private static String stripQuotes(String ssid) {
        if (ssid.startsWith("\"")) {
            ssid = ssid.substring(1);
        }

        if (ssid.endsWith("\"")) {
            ssid = ssid.substring(0, ssid.length() - 1);
        }
        return ssid;
    }
}
