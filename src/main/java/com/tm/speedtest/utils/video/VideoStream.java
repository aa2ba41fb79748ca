/*
 * Builds video items from either a URL-encoded query string or a JSON object, keeping the quality
 * label, type, format key and fallback host. It sets the format from VideoItag when the key is 0
 * or more. The query parser reads each value up to the nearest separator and URL-decodes it.
 */
package com.tm.speedtest.utils.video;

import com.tm.message.Message2;
import com.tm.monitoring.MonitorManager;
import com.tm.vtlib.VideoResolution;

import java.net.URLDecoder;

import org.json.JSONObject;

public class VideoStream extends VideoItem {
    private String quality = "";
    private String fallbackHost = "";
    private String type = "";
    private int itag = -1;

    public static VideoStream fromQueryString(String query, String title) {
        VideoStream video = new VideoStream();
        video.title = title;
        video.quality = extractParam("quality", query);
        try {
            // A missing itag gives null here, and Integer.valueOf(null) throws
            // NumberFormatException, so itag stays -1 and the format stays the unknown
            // VideoFormat.
            video.itag = Integer.valueOf(extractParam("itag", query));
        } catch (NumberFormatException ex) {
            //itag is invalid
        }
        video.type = extractParam("type", query);
        video.url = extractParam("url", query);
        video.fallbackHost = extractParam("fallback_host", query);
        if (video.itag > -1) {
            video.resolution = VideoItag.forItag(video.itag);
        }
        return video;
    }

    public static VideoStream fromJson(JSONObject jsonObject, String title) {
        VideoStream video = new VideoStream();
        video.title = title;
        video.quality = urlDecode(jsonObject.optString("quality"));
        // optString returns "" and optInt returns -1 for absent keys; fallbackHost is not read
        // here and stays empty.
        video.itag = jsonObject.optInt("itag", -1);
        video.type = urlDecode(jsonObject.optString("type"));
        video.url = urlDecode(jsonObject.optString("url"));
        if (video.itag > -1) {
            video.resolution = VideoItag.forItag(video.itag);
        }
        return video;
    }

    private static String extractParam(String key, String line) {
        String fq = key + "=";
        int first = line.indexOf(fq);
        // The value ends at the nearest "&", "\&", "," or "\"", or at the end of the line if none
        // follows. For example, in itag=22&url=a%2Fb,x the key url starts at 8, no "&" follows,
        // the comma at 17 ends it, and a%2Fb decodes to a/b.
        int end = line.indexOf("&", first);
        int escapedEnd = line.indexOf("\\&", first);
        if (escapedEnd != -1 && escapedEnd < end) {
            end = escapedEnd;
        }
        int end2 = line.indexOf(",", first);
        escapedEnd = line.indexOf("\\\"", first);
        if (escapedEnd != -1 && (end2 == -1 || escapedEnd < end2)) {
            end2 = escapedEnd;
        }
        if (end == -1 && end2 == -1) {
            end = line.length();
        } else if ((end >= end2 || end == -1) && end2 != -1) {
            end = end2;
        }

        String param = null;
        // A missing key or an empty value such as quality=& leaves param null, which urlDecode
        // passes through, so the field becomes null rather than empty.
        if (first > -1 && end > -1 && (first + fq.length()) < end) {
            param = line.substring(first + fq.length(), end);
        }
        return urlDecode(param);
    }

    private static String urlDecode(String line) {
        try {
            if (line != null) {
                // On a malformed escape the exception is reported and the undecoded text is
                // returned.
                line = URLDecoder.decode(line, "UTF-8");
            }
        } catch (Exception ex) {
            MonitorManager.reportException(ex);
        }
        return line;
    }

    @Override
    public void handleMessage(Message2 message) {
        super.handleMessage(message);
        message.
                putInt("itag", itag).
                putString("qal", quality).
                putString("fb", fallbackHost).
                putString("ty", type);
    }

    public String getQuality() {
        return quality;
    }

    VideoResolution getVideoQuality() {
        return ((VideoItag) resolution).getQuality();
    }

    public String getType() {
        return type;
    }
}
