/*
 * Client for the push backend, kept as a lazily created singleton. init stores the SdkConfig that
 * the other public methods require; without it they throw IllegalStateException. Each method
 * builds a URL from the base URL and device id, runs an HTTP POST on an AsyncTask, then blocks on
 * get until it finishes. Status requests give the response code and content requests give the body
 * text, with -1 or null when anything fails. Both tasks read the credentials through getInstance
 * at run time.
 */
package com.ixvoza.mbe.sdk;

import android.os.AsyncTask;
import android.os.Build;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

public class PnManager {

    /**
     * Null until init; every request method checks it first.
     */
    private SdkConfig config;
    private static PnManager instance = null;

    private PnManager() {
        config = null;
    }

    /**
     * Builds "Basic " plus the Base64 of "username:password" without line breaks, as a header
     * value needs; a null value is joined as the text "null".
     */
    private static String basicAuthHeader(String username, String password) {
        return "Basic " + Base64.encodeToString((username + ":" + password).getBytes(), Base64.NO_WRAP);
    }

    /**
     * Reads line by line and joins the lines with no separator, so "a\nb" becomes "ab"; a read
     * error is printed and whatever was read so far is returned.
     */
    private static String readStream(InputStream inputStream) {
        StringBuilder result = new StringBuilder();
        try {
            String line;
            int block = 65728;
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream), block);
            try {
                while ((line = reader.readLine()) != null) {
                    result.append(line);
                }
            } finally {
                reader.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result.toString();
    }

    /**
     * Synchronized so that two threads cannot create separate instances.
     */
    public static synchronized PnManager getInstance() {
        if (instance == null) {
            instance = new PnManager();
        }
        return instance;
    }

    /**
     * Takes the URL and an optional JSON body, and returns the HTTP status code. It returns -1
     * when building, sending or reading the request throws one of the caught exceptions.
     */
    static class HttpStatusTask extends AsyncTask<String, Void, Integer> {
        @Override
        protected Integer doInBackground(String... strings) {
            String url = strings[0];
            String jsonParams = strings[1];
            Logger.debug("HTTP POST request url: " + url);
            HttpURLConnection conn = null;
            try {
                URL request = new URL(url);
                conn = (HttpURLConnection) request.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setRequestProperty("Authorization", basicAuthHeader(getInstance().config.getUsername(), getInstance().config.getPassword()));
                conn.setRequestProperty("Content-Type", "application/json");
                if(jsonParams != null) {
                    // Counts UTF-8 bytes, not characters, so a body of {"a":"é"} has 9 characters
                    // but a length of 10.
                    conn.setRequestProperty("Content-Length", String.valueOf(jsonParams.getBytes("UTF-8").length));
                    OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream(), "UTF-8");
                    try {
                        wr.write(jsonParams);
                    } finally {
                        wr.close();
                    }
                } else {
                    // With no body the request is still a POST, sent with a zero length and
                    // nothing written.
                    conn.setRequestProperty("Content-Length", String.valueOf(0));
                }
                Logger.info("Request as received " + conn.getResponseCode());
                return conn.getResponseCode();
            } catch (UnsupportedEncodingException e) {
                Logger.error("Error in JSON construction");
            } catch (IOException e) {
                Logger.error("Error executing HTTP POST request");
            } catch (IllegalArgumentException e) {
                Logger.error("Illegal argument creating HttpPost object");
            } finally {
                // The connection is dropped on success and on failure alike.
                if (conn != null) {
                    conn.disconnect();
                }
            }
            return -1;
        }
    }

    /**
     * Sends a POST with no body and returns the reply text only on status 200; any other status,
     * or a caught exception, gives null.
     */
    static class ContentFetchTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strings) {
            String url = strings[0];
            try {
                URL request = new URL(url);
                HttpURLConnection conn = (HttpURLConnection) request.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setRequestProperty("Authorization", basicAuthHeader(getInstance().config.getUsername(), getInstance().config.getPassword()));
                conn.setRequestProperty("Content-Type", "application/json");
                Logger.info("Request as received " + conn.getResponseCode());
                if(conn.getResponseCode() != 200 || conn.getInputStream() == null) {
                    Logger.warn("Content not retrieved");
                    return null;
                }
                return readStream(conn.getInputStream());
            } catch (UnsupportedEncodingException e) {
                Logger.error("Error in JSON construction");
            } catch (IOException e) {
                Logger.error("Error executing HTTP POST request");
            } catch (IllegalArgumentException e) {
                Logger.error("Illegal argument creating HttpPost object");
            }
            return null;
        }
    }

    /**
     * Replaces the config on the shared instance, so requests started afterwards use the new
     * values.
     */
    public static synchronized void init(SdkConfig config) {
        getInstance().config = config;
        Logger.debug("Manager initialized: " + config.getBaseUrl());
    }

    public int sendAcknowledgement(String pnId) {
        if (config == null) {
            throw new IllegalStateException("Manager needs to be initialized.");
        }
        URL baseUrl = config.getBaseUrl();
        String deviceId = config.getDeviceId();

        // Paths are joined by plain string concatenation, so the base URL needs a trailing slash.
        // With pnId "42" and device id "d1", the path adds "ack/vf-pt/42/d1/".
        String url = baseUrl + "ack/vf-pt/" + pnId + "/" + deviceId + "/";
        try {
            // Sends no body and waits for the status; an interrupt restores the thread's interrupt
            // flag and, like a failed task, yields -1.
            return new HttpStatusTask().execute(url, null).get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            Logger.error("HTTP GET task interrupted");
        } catch (ExecutionException e) {
            Logger.error("HTTP GET request task execution failed");
        }
        return -1;
    }

    public int register(String userId,String clientType, String filteredToken, ServiceType serviceType) {
        if (config == null) {
            throw new IllegalStateException("Manager needs to be initialized.");
        }
        // "register/" is appended the same way, so the base URL's trailing slash matters here too.
        String url = config.getBaseUrl() + "register/";

        String hwModel = config.getDeviceModel();
        String deviceId = config.getDeviceId();
        String appId = config.getAppId();
        String appName = config.getAppName();
        String appVersion = config.getAppVersion();
        // Fixed value reported as pnServiceVersion.
        String pnVersion = "9.4.0";
        String osVersion = Build.VERSION.RELEASE;;
        String serviceStr = "FCM";

        String token = filteredToken;
        Logger.debug("Register data Token: " + token + ", serviceType: " + serviceType + ", deviceID: " + deviceId);

        // Checked before the other fields, so a missing token is reported even when other values
        // are also null.
        if (token == null || token.isEmpty()) {
            // cannot register without a token
            Logger.error("Registration request failed: registration token isn't generated");
            return -1;
        }
        // userId is not part of this check; a null userId passed to JSONObject.put removes the
        // key, so the body then lacks userID.
        if (deviceId == null || hwModel == null || osVersion == null ||
            appId == null || appName == null || appVersion == null || clientType == null) {
            Logger.error("Registration request failed: JSON has null parameters");
            return -1;
        }
        // Only PUSH_KIT changes the service name, to "HPK"; FIREBASE and UNKNOWN both register as
        // "FCM".
        switch (serviceType) {
            case PUSH_KIT:
                serviceStr = "HPK";
                break;
        }

        JSONObject params = new JSONObject();
        try {
            params.put("userID", userId);
            params.put("deviceID", deviceId);
            params.put("pnService", serviceStr);
            params.put("pnServiceVersion", pnVersion);
            params.put("token", token);
            params.put("hwModel", hwModel);
            params.put("osVersion", osVersion);
            params.put("osName", "Android");
            params.put("appId", appId);
            params.put("appName", appName);
            params.put("appVersion", appVersion);
            params.put("clientType", clientType);
        } catch (JSONException e) {
            Logger.error("Registration request failed: error in JSON construction");
            return -1;
        }
        try {
            // The JSON text is the POST body, and its HTTP status is returned as is, so callers
            // judge success themselves.
            return new HttpStatusTask().execute(url, params.toString()).get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            Logger.error("Registration request failed: HTTP POST request task interrupted");
        } catch (ExecutionException e) {
            Logger.error("Registration request failed: HTTP POST request task execution failed");
        }
        return -1;
    }

    /**
     * Returns the reply body on status 200, or null on any other status, failure or interrupt;
     * contentType and the device id are joined into the path as raw text.
     */
    public String fetchContent(String contentType) {
        if (config == null) {
            throw new IllegalStateException("Manager needs to be initialized.");
        }
        URL baseUrl = config.getBaseUrl();
        String deviceId = config.getDeviceId();

        String url = baseUrl + "data/content/" + contentType + "/" + deviceId + "/";
        try {
            return new ContentFetchTask().execute(url).get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            Logger.error("HTTP POST task interrupted");
        } catch (ExecutionException e) {
            Logger.error("HTTP POST task execution failed");
        }
        return null;
    }
}
