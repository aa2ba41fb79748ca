/*
 * Fetches the home document in the background and stores its links as preferences. onPreExecute
 * marks the call as ongoing in a preference. doInBackground picks one of five fixed hosts from the
 * endpoint setting, sends a GET with a trace-source header and returns the body. onPostExecute
 * marks the call stopped, saves each link's href under its key, commits, then runs the daily
 * checks. The result is a String array that is empty when the request failed or no context was
 * given.
 */
package com.ixvoza.lib.seclibng.network;

import android.content.Context;
import android.os.AsyncTask;

import com.ixvoza.lib.seclibng.comms.CommsGuard;
import com.ixvoza.lib.seclibng.comms.CommsIoException;
import com.ixvoza.lib.seclibng.comms.EventFlushHelper;
import com.ixvoza.lib.seclibng.comms.HeaderBuilder;
import com.ixvoza.lib.seclibng.comms.MindsAndMachines;
import com.ixvoza.lib.seclibng.comms.NameFormatter;
import com.ixvoza.lib.seclibng.comms.SecLibLog;
import com.ixvoza.lib.seclibng.ExceptionReporter;

import java.net.URL;
import java.util.Iterator;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeDocFetchTask extends AsyncTask<Void, Void, String[]> {

    /**
     * Used for the trace-source header and for every preference write. When it is null, both the
     * request and the link parsing are skipped, because the empty array is returned.
     */
    private Context context;


    public HomeDocFetchTask(Context context) {
        this.context = context;
    }

    @Override
    protected String[] doInBackground(Void... args) {


        if (this.context != null) {

            HttpsURLConnection httpsClient = null;

            try {

                URL url = null;
                //For Pre-Production environment
                if (EventFlushHelper.getEndPointUrl().equalsIgnoreCase("environment_pre")) {
                    url = new URL("https://analytics-pre.example/");
                } else if (EventFlushHelper.getEndPointUrl().equalsIgnoreCase("environment_gcp_test")) {
                    url = new URL("https://metrics-test.example/");
                } else if (EventFlushHelper.getEndPointUrl().equalsIgnoreCase("environment_gcp_pre")) {
                    url = new URL("https://metrics-pre.example/");
                } else if (EventFlushHelper.getEndPointUrl().equalsIgnoreCase("environment_gcp_prod")) {
                    url = new URL("https://metrics.example/");
                } else {
                    url = new URL("https://analytics.example/");
                }
                SecLibLog.info("LoadHomeDoc", "HomeDoc URL::" + url);
                SecLibLog.info("LoadHomeDoc", "HomeDoc Header::" + HeaderBuilder.getTraceSourceHeader(context));
                httpsClient = (HttpsURLConnection) url.openConnection();
                httpsClient.setRequestMethod("GET");  // optional default is GET
                httpsClient.setDoInput(true);
                // The request carries the trace-source header built from this task's context.
                httpsClient.addRequestProperty("x-vf-trace-source", HeaderBuilder.getTraceSourceHeader(context));


                url.openConnection();
                httpsClient.connect();
                int reponseCode = httpsClient.getResponseCode();
                // Only a 200 response flags the home document as available. Other codes still
                // return their body below, so onPostExecute will try to parse that body too.
                if (reponseCode == 200) {
                    EventFlushHelper.setHomeDocAvailable(true);

                }
                SecLibLog.info("LoadHomeDoc", "Response Code for HomeDoc " + reponseCode);
                // The single element holds the body for whatever code arrived, and onPostExecute
                // reads it as results[0].
                return new String[]{NameFormatter.readResponseBody(reponseCode, httpsClient)};

            } catch (CommsIoException ioe) {

                // Failures are only logged and fall through to the empty array at the end, so no
                // links are stored.
                SecLibLog.error("LoadHomeDoc", "Protocol exception occurred on HomeDoc retrieval: " + ioe.getMessage());
            } catch (Exception e) {

                SecLibLog.error("LoadHomeDoc", "Exception occurred on HomeDoc retrieval: " + e.getMessage());

            } finally {

                if (httpsClient != null) {
                    httpsClient.disconnect();
                }
            }
        }
        return new String[]{};
    }


    @Override
    protected void onPostExecute(String[] results) {

        super.onPostExecute(results);

        if (this.context != null) {

            // The ongoing flag is cleared first, so it resets even when the results are empty or
            // the parsing below throws.
            try {

                //Set homedoc ongoing call to false
                CommsGuard.putPreference(this.context, "homedoc_call", "homedoc_call_stopped");

                //Set HomeDoc data to the sharedpref..
                if (results != null && results.length > 0) {
                    SecLibLog.info("LoadHomeDoc", "HomeDoc::onPostExecute:");

                    // This is set before parsing, so a non-200 body or malformed JSON still leaves
                    // the retrieved flag set.
                    CommsGuard.putPreference(this.context, "homedoc_retrieved", "homedoc_retrieved_yes");

                    final JSONObject jsonObject = new JSONObject(results[0]);
                    // The document must hold a links object whose members each have an href
                    // string. For example, links {events: {href: "h1"}} stores preference events =
                    // h1. A member without href throws, stops the loop and skips the commit.
                    final JSONObject jsonObjectLinks = jsonObject.getJSONObject("links");
                    SecLibLog.info("LoadHomeDoc", "SecLib::HomeDoc::" + jsonObjectLinks.toString());

                    //Store the links in the shared preferences...
                    Iterator<String> iter = jsonObjectLinks.keys();
                    while (iter.hasNext()) {
                        String key = iter.next();
                        SecLibLog.info("LoadHomeDoc", "SecLib::HomeDoc::SharedPref::key=>" + key + "::::Value::" + jsonObjectLinks.getJSONObject(key).getString("href"));

                        CommsGuard.putPreference(this.context, key, jsonObjectLinks.getJSONObject(key).getString("href"));
                    }

                    CommsGuard.commitPreferences(this.context);
                }

                // Daily checks run only after the links are stored, and are skipped if anything
                // above threw.
                MindsAndMachines.getInstance().runDailyChecks(context);

            } catch (JSONException jsonEx) {
                ExceptionReporter.report(jsonEx);
                SecLibLog.errorWithThrowable("LoadHomeDoc", "JSON Exception occurred: " + jsonEx.getMessage(), jsonEx);

            } catch (Exception ex) {
                ExceptionReporter.report(ex);
                SecLibLog.errorWithThrowable("LoadHomeDoc", "JSON exception on fetching HomeDoc: " + ex.getMessage(), ex);
            }
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        //Set "Home doc call going on" flag to true
        CommsGuard.putPreference(this.context, "homedoc_call", "homedoc_call_ongoing");

    }

}
