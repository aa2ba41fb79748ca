/*
 * Provides the HTTP layer for uploads. It builds the upload base URL from the core configuration
 * and starts each TransmissionRequest on its own thread as a TransmissionTask. It also has
 * blocking GET and POST helpers that return the whole response body as bytes. It owns the static
 * list of global listeners, which TransmissionTask notifies after each request's own listener for
 * every transmission event.
 */
package com.tm.transmission;

import android.util.Log;

import androidx.annotation.NonNull;

import com.tm.configuration.CoreConfig;
import com.tm.monitoring.MonitorManager;
import com.tm.util.Codec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class ServerHelper {

    /**
     * addListener and removeListener synchronize on this list itself; TransmissionTask iterates it
     * to pass every callback on to each registered listener.
     */
    @SuppressWarnings("SpellCheckingInspection")
    static final List<TransmissionListener> listeners = new ArrayList<>();

    @NonNull
    static String buildBaseUrl(TransmissionRequest.Priority priority) {
        // Stays empty when no configuration is loaded, so callers then get an empty base URL
        // rather than null.
        String url = "";
        CoreConfig coreConfig = MonitorManager.getConfig();
        if (coreConfig != null) {
            String storeService = coreConfig.getStoreServiceUrl();
            // The base URL is the plain concatenation of the configured getLz01 value and the
            // store service path, with no separator added.
            url = coreConfig.getLz01() + storeService;
        }
        return url;
    }

    private static HttpURLConnection openConnection(URL hostURL) throws IOException {
        // Returns null only for a null URL; the fetch and post helpers treat a null connection as
        // "no response" and return null.
        return hostURL == null ? null : (HttpURLConnection) hostURL.openConnection();
    }

    @NonNull
    public static String resolveUrl(@NonNull String host, @NonNull String path) {
        String url;
        try {
            // Resolves path against host by standard URL rules: a path starting with "/" replaces
            // the host's whole path, while a relative path replaces only its last segment.
            url = (new URL(new URL(host), path)).toString();
        } catch (MalformedURLException e) {
            MonitorManager.reportException(e);
            Log.e("ServerHelper", String.format("failed to parse given URL: host=%s, path=%s", host, path));
            // On a malformed host or path the failure is reported and logged, and plain string
            // concatenation is used, so the method never throws.
            url = host + path;
        }
        return url;
    }

    public static void startTransmission(TransmissionRequest request) {
        try {
            // Each request gets a fresh thread, and concurrent tasks are serialized by
            // TransmissionTask's own lock; a failure to create or start the thread is only
            // reported.
            new Thread(new TransmissionTask(request)).start();
        } catch (Exception e) {
            MonitorManager.reportException(e);
        }
    }

    public static void addListener(TransmissionListener listener) {
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public static byte[] fetchBytes(String host, String path, int reqTimeoutMillis) throws IOException {
        // Joins host and path by concatenation, unlike resolveUrl, so the caller supplies any
        // separating slash.
        URL hostURL = new URL(host + path);
        HttpURLConnection connection = openConnection(hostURL);
        if (connection == null) {
            return null;
        }

        InputStream in = null;
        ByteArrayOutputStream out = null;

        byte[] buffer = null;

        try {
            connection.setDoInput(true);
            connection.setRequestMethod("GET");
            // Zero or a negative value keeps the connection's default connect timeout; the read
            // timeout is never changed.
            if (reqTimeoutMillis > 0) {
                connection.setConnectTimeout(reqTimeoutMillis);
            }
            connection.connect();
            in = connection.getInputStream();
            out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            // Copies the body in 1 KB chunks until read returns -1; an empty body yields an empty
            // array, not null.
            int read = in.read(buf);
            while (read > -1) {
                out.write(buf, 0, read);
                read = in.read(buf);
            }
            buffer = out.toByteArray();
        } finally {
            // Runs on success and on failure alike, so the connection and both streams are
            // released even when an IOException propagates.
            connection.disconnect();
            Codec.closeQuietly(in);
            Codec.closeQuietly(out);
        }

        return buffer;
    }

    public static void removeListener(TransmissionListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    public static byte[] postBytes(String url, String postData, int reqTimeoutMillis) throws IOException {
        URL hostURL = new URL(url);
        HttpURLConnection connection = openConnection(hostURL);
        if (connection == null) {
            return null;
        }

        InputStream in = null;
        ByteArrayOutputStream out = null;

        byte[] buffer = null;

        try {
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // The length header is the character count of postData.
            connection.setRequestProperty("Content-Length", String.valueOf(postData.length()));
            if (reqTimeoutMillis > 0) {
                connection.setConnectTimeout(reqTimeoutMillis);
            }
            connection.connect();
            OutputStream outputStream = connection.getOutputStream();
            outputStream.write(postData.getBytes());
            outputStream.flush();
            // The request body is written and closed before the response stream is opened, because
            // reading the response completes the request.
            outputStream.close();
            in = connection.getInputStream();
            out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int read = in.read(buf);
            while (read > -1) {
                out.write(buf, 0, read);
                read = in.read(buf);
            }
            buffer = out.toByteArray();
        } finally {
            connection.disconnect();
            Codec.closeQuietly(in);
            Codec.closeQuietly(out);
        }

        return buffer;
    }
}
