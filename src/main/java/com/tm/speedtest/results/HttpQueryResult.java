/*
 * Parses a router status page into a device model and uplink and downlink bitrates for the HTTP
 * query type. Each of three labelled values is found by its prefix and cut off at the next closing
 * paragraph tag after it, and both bitrate numbers are multiplied by 1000.
 */
package com.tm.speedtest.results;

import androidx.annotation.Nullable;

import com.tm.monitoring.MonitorManager;
import com.tm.wifi.WifiInfoSnapshot;

public class HttpQueryResult extends QueryResult
{
    public HttpQueryResult(@Nullable WifiInfoSnapshot info) {
        super(info, QueryType.HTTP_QUERY);
    }

    @Override
    public boolean parseResponse(String response)
    {
        // The raw response is stored before any check, so toString shows it even when parsing
        // fails or the input is null.
        this.response = response;

        boolean result = false;

        if (response != null && response.length() > 0)
        {
            try
            {
                int start;
                int end;

                start = response.indexOf("IAD.1.EasyBox.1.HardwareVersion:");
                // Searching from start keeps the end tag after the label; when start is -1,
                // indexOf searches from 0, and the start >= 0 check then rejects the match.
                end = response.indexOf("</p>", start);
                // Counts the label as found even if no value can be cut out, so true can be
                // returned with this field left unchanged.
                result |= start >= 0;

                if (end > start && start >= 0)
                {
                    start = start + "IAD.1.EasyBox.1.HardwareVersion:".length();
                    this.deviceModel = response.substring(start, end).trim();
                }

                start = response.indexOf("IAD.1.DSLBandwidth.1.UpStream:");
                end = response.indexOf("</p>", start);
                result |= start >= 0;

                if (end > start && start >= 0)
                {
                    start = start + "IAD.1.DSLBandwidth.1.UpStream:".length();
                    // Example: "UpStream: 640</p>" sets uplinkBitrate to 640000. A non-numeric
                    // value throws, gets reported, and makes the method return false, though
                    // fields set before it keep their new values.
                    this.uplinkBitrate = 1000L*Long.parseLong(response.substring(start, end).trim());
                }

                start = response.indexOf("IAD.1.DSLBandwidth.1.DownStream:");
                end = response.indexOf("</p>", start);
                result |= start >= 0;

                if (end > start && start >= 0)
                {
                    start = start + "IAD.1.DSLBandwidth.1.DownStream:".length();
                    this.downlinkBitrate = 1000L*Long.parseLong(response.substring(start, end).trim());
                }

                return result;
            } catch (Exception e)
            {
                MonitorManager.reportException(e);
            }
        }

        return false;
    }
}
