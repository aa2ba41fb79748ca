package com.lorlarex.mcare.pnmanager;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Calls to the push manager server, whose base URL comes from the app's UrlProvider.
 */
public class NetworkClient {
    public interface UrlProvider {
        String getUrl();
    }

    private static UrlProvider urlProvider;

    public static void setUrlProvider(UrlProvider provider) {
        urlProvider = provider;
    }

    public static String getBaseUrl() {
        return urlProvider != null ? urlProvider.getUrl() : null;
    }

    /**
     * GETs the URL and returns its HTTP status, or -1 when it can't be reached.
     */
    public static int getStatusCode(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("GET");
            return connection.getResponseCode();
        } catch (IOException | IllegalArgumentException e) {
            Logger.error("Error executing HTTP GET request: " + e.getMessage());
            return -1;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
