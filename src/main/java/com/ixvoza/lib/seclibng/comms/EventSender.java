package com.ixvoza.lib.seclibng.comms;

import android.content.Context;

import com.ixvoza.lib.seclibng.AnalyticsEvent;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Posts events as one JSON array to the events link of the library's backend.
 */
public class EventSender {
    static final String EVENTS_REL = "http://a42.ixvoza.com/rels/sec/submit-events";
    private final Context context;

    public EventSender(Context context) {
        this.context = context;
    }

    public void pushEvents(List<AnalyticsEvent> events) throws CommsIoException {
        String url = CommsGuard.resolveUrl(context, EVENTS_REL, null);
        if (url == null) {
            throw new CommsIoException("No events link");
        }
        HttpURLConnection connection = null;
        try {
            JSONArray body = new JSONArray();
            for (AnalyticsEvent event : events) {
                body.put(event.toJson());
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("x-vf-trace-source", "android:" + context.getPackageName());
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            if (status < 200 || status > 299) {
                throw new CommsIoException("Events rejected: " + status);
            }
        } catch (IOException | JSONException e) {
            throw new CommsIoException("Events not sent: " + e.getMessage());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
