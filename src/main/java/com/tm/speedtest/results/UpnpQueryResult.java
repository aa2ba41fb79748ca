/*
 * Parses the text returned by a UPnP query by scanning for eight markers in fixed order and taking
 * the trimmed text between each marker and its closing marker. The fields it assigns are the
 * device model and the upstream and downstream maximum bitrates, and the bitrates are taken as is,
 * with no scaling. The return value tells whether any marker was found, not whether any value was
 * extracted.
 */
package com.tm.speedtest.results;

import androidx.annotation.Nullable;

import com.tm.monitoring.MonitorManager;
import com.tm.wifi.WifiInfoSnapshot;

public class UpnpQueryResult extends QueryResult
{
    public UpnpQueryResult(@Nullable WifiInfoSnapshot info) {
        super(info, QueryType.UPNP_QUERY);
    }

    @Override
    public boolean parseResponse(String response)
    {
        // The raw response is stored first, so toString shows it even when parsing fails or the
        // input is empty or null.
        this.response = response;

        boolean result = false;

        if (response != null && response.length() > 0)
        {
            try
            {
                int start;
                int end;

                start = response.indexOf("SERVER:");
                // The slice ends at the first CONNECTION after the marker; without one nothing is
                // taken, but the marker still counts toward the result.
                end = response.indexOf("CONNECTION", start);
                result |= start >= 0;

                if (end > start && start >= 0)
                {
                    start = start + "SERVER:".length();
                    String s1 = response.substring(start, end).trim();
                }

                // Searched from the start of the text, not after SERVER; e.g. "UPnP/1.0
                // ModelX\r\nCONNECTION" sets the device model to "ModelX".
                start = response.indexOf("UPnP/1.0");
                end = response.indexOf("CONNECTION", start);
                result |= start >= 0;

                if (end > start && start >= 0)
                {
                    start = start + "UPnP/1.0".length();
                    this.deviceModel = response.substring(start, end).trim();
                }

                start = response.indexOf("<errorCode>");
                end = response.indexOf("</errorCode>", start);
                result |= start >= 0;

                if (end > start && start >= 0)
                {
                    start = start + "<errorCode>".length();
                    // A non-numeric error code throws NumberFormatException, which the catch
                    // reports before the method returns false; the device model set above stays,
                    // but the bitrates further down are not read.
                    int errorCode = Integer.parseInt(response.substring(start, end).trim());
                }

                start = response.indexOf("<errorDescription>");
                end = response.indexOf("</errorDescription>", start);
                result |= start >= 0;

                if (end > start && start >= 0)
                {
                    start = start + "<errorDescription>".length();
                    String s2 = response.substring(start, end).trim();
                }

                start = response.indexOf("<NewWANAccessType>");
                end = response.indexOf("</NewWANAccessType>", start);
                result |= start >= 0;

                if (end > start && start >= 0)
                {
                    start = start + "<NewWANAccessType>".length();
                    String s3 = response.substring(start, end).trim();
                }

                start = response.indexOf("<NewLayer1UpstreamMaxBitRate>");
                end = response.indexOf("</NewLayer1UpstreamMaxBitRate>", start);
                result |= start >= 0;

                if (end > start && start >= 0)
                {
                    start = start + "<NewLayer1UpstreamMaxBitRate>".length();
                    // Stored exactly as the tag's number, e.g. 1000000 stays 1000000, unlike
                    // HttpQueryResult, which multiplies by 1000.
                    this.uplinkBitrate = Long.parseLong(response.substring(start, end).trim());
                }

                start = response.indexOf("<NewLayer1DownstreamMaxBitRate>");
                end = response.indexOf("</NewLayer1DownstreamMaxBitRate>", start);
                result |= start >= 0;

                if (end > start && start >= 0)
                {
                    start = start + "<NewLayer1DownstreamMaxBitRate>".length();
                    this.downlinkBitrate = Long.parseLong(response.substring(start, end).trim());
                }

                start = response.indexOf("<NewPhysicalLinkStatus>");
                end = response.indexOf("</NewPhysicalLinkStatus>", start);
                result |= start >= 0;

                if (end > start && start >= 0)
                {
                    start = start + "<NewPhysicalLinkStatus>".length();
                    String s4 = response.substring(start, end).trim();
                }

                // True if any of the eight markers occurred, even when none of their values could
                // be extracted.
                return result;
            } catch (Exception e)
            {
                MonitorManager.reportException(e);
            }
        }

        return false;
    }
}
