package com.dalnonex.mpulse.core.config;

import com.google.firebase.perf.network.FirebasePerfHttpClient;
import com.dalnonex.mpulse.core.MPLog;
import com.dalnonex.mpulse.core.MPNotificationCenter;
import com.dalnonex.mpulse.core.filter.MPFilterManager;
import com.dalnonex.mpulse.core.session.MPSession;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.a.ad;
import org.apache.a.b.g_2;
import org.apache.a.f.b.h;
import org.apache.a.i.b_2;
import org.apache.a.i.c_2;
import org.apache.a.i.d_2;
import org.apache.a.j_2;
import org.apache.a.r;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The MPConfig class is responsible for parsing the configuration
 * JSON, enabling/disabling beacon transmissions, handling the filter list
 * etc.
 */
public class MPConfig
{
    private static final String LOG_TAG = "MPConfig";

    /**
     * Notification name that is used by the config to broadcast that request to config.json
     * has been completed.
     */
    public static final String CONFIG_GET_REQUEST_COMPLETE = "ConfigGetRequestComplete";

    /**
     * Notification name that is used by the config to broadcast that config.json has been fully loaded.
     */
    public static final String BOOMERANG_CONFIG_REFRESHED = "BoomerangConfigRefreshed";

    /**
     * Key that is used in the {@link MPNotificationCenter}
     * when BoomerangConfigRefreshed notification is posted.
     */
    public static final String SESSION_ID_KEY = "SESSION_ID";

    /**
     * Guards creation and disposal of the shared instance.
     */
    private static final Object sharedLockObject = new Object();

    private static MPConfig configInstance = null;

    private static final int DEFAULT_BEACON_INTERVAL    = 60;   // 60 seconds
    private static final int CONFIG_NOT_READY_INTERVAL  = 60;   // 60 seconds

    /**
     * Static, so dispose() does not reset it. It is written from the fetch thread by a
     * Cache-Control max-age and by markBeaconsEnabled/markBeaconsDisabled.
     */
    private static int configRefreshInterval  = 300;     // 5 minutes.

    private static final int ASYNC_TASK_TIMEOUT = 30;  // 30 seconds
    private static final int HTTP_TIMEOUT       = 10000;  // 10 seconds expressed in ms.

    private double _beaconInterval;

    private double _sessionExpirationTime;

    private String _apiKey;
    private boolean _userEnabledBeacons;
    private MPFilterManager _filterManager;
    private URL _configURL;
    private URL _beaconURL;
    private List<String> _urlPatterns;

    private String _currentSignature;

    // Disables config refreshes
    private boolean _refreshDisabled;
    // MPulse server URL
    private URL _serverURL;
    // MPulse library used
    private String _libraryName;
    // Executor to enqueue the refresh tasks.
    private ScheduledExecutorService _executor;

    private MPConfigPageParams _config;
    private MPConfigPageParams.NetworkRequestFilterOptions _filterOption;

    // Indicates whether the network monitoring setting has been overridden locally.
    private boolean _networkMonitoringOverride = false;

    /*
     * Indicate whether beacons are enabled.
     * We assume they are disabled, unless successfully determined otherwise.
     */
    private volatile boolean _beaconsEnabled = false;

    /**
     * Fetches the config body on a worker thread. On a null entity or any exception it disables
     * beacons and returns null.
     */
    private class ConfigFetcherCallable implements Callable<String>
    {
        private URL _configURL;

        public ConfigFetcherCallable(URL configURL)
        {
            _configURL = configURL;
        }


        public String call()
        {
            MPLog.debug(LOG_TAG, "Sending request for config: " + _configURL);

            /* Setup HTTP to send the request */
            d_2 httpParameters = new b_2();
            httpParameters.b("http.connection.timeout", HTTP_TIMEOUT);
            httpParameters.b("http.socket.timeout", HTTP_TIMEOUT);
            c_2.b(httpParameters, HTTP_TIMEOUT);
            g_2 httpClient = new h(httpParameters);

            String response = null;

            try
            {
                // Send the request to get config.json and grab response payload
                org.apache.a.b.a.c_2 httpGet = new org.apache.a.b.a.c_2(_configURL.toURI());
                r httpResponse = FirebasePerfHttpClient.execute(httpClient, httpGet);

                // Check if response entity is null; if it is, then we have a server configuration error
                j_2 httpEntity = httpResponse.b();
                if (httpEntity == null)
                {
                    MPLog.debug(LOG_TAG, "Config.json request failed with a 'null' entity response");

                    if (httpResponse.a() != null)
                    {
                        ad status = httpResponse.a();
                        MPLog.debug(LOG_TAG, "Response Code: " + status.b() + " with Message: '" + status.c() + "'");
                    }

                    // This marks the enclosing object, the instance that started this fetch.
                    MPConfig.this.markBeaconsDisabled();
                    return null;
                }

                // Read the contents of the entity
                response = org.apache.a.k.d_2.d(httpEntity);

                // Parse the result to get/set the correct config refresh interval
                final org.apache.a.d_2[] headers = httpResponse.b("Cache-Control");
                for (org.apache.a.d_2 header : headers)
                {
                    if (header.c().equals("Cache-Control"))
                    {
                        // e.g. "Cache-Control: max-age=120, public" yields 120. A header without
                        // max-age is skipped. A non-numeric value throws into the catch below. There
                        // beacons are disabled and the body already read is discarded.
                        String headerValue = header.toString();
                        if (headerValue.contains("max-age="))
                        {
                            configRefreshInterval = Integer.parseInt(headerValue.split("max-age=")[1].split(",")[0]);
                        }
                    }
                }
            }
            catch (Exception e)
            {
                MPLog.error(LOG_TAG, "Unable to get config.js from the server.", e);

                try
                {
                    MPConfig.this.markBeaconsDisabled();
                }
                catch (Exception exception)
                {
                    MPLog.error(LOG_TAG,"Unable to disable beacons.", exception);
                }

				response = null;
            }
			finally
			{
				// Release the connections managed by this client.
				httpClient.a().b();
			}

            return response;
        }
    };

    private MPConfig() throws Exception
    {
        initialize();
    }

    /**
     * Lazily creates the single instance under the lock. The constructor runs initialize().
     */
    public static MPConfig sharedInstance() throws Exception
    { 
        synchronized(sharedLockObject)
        {
            if (configInstance == null)
            {
                configInstance = new MPConfig();
            }

            return configInstance;
        }
    }

    /**
     * Drops the existing config object
     */
    public static void dispose()
    {
        synchronized(sharedLockObject)
        {
            configInstance = null;
        }
    }

    /*
     * Initializes and starts the first request to config.js
     */
    private void initialize() throws Exception
    {
        _userEnabledBeacons = true;

        _beaconInterval = DEFAULT_BEACON_INTERVAL;
        _libraryName = "java";

        _executor = Executors.newSingleThreadScheduledExecutor();

        // Always taken when called from the constructor, because _serverURL and _apiKey are still
        // null at that point. No fetch happens then and _filterManager stays null. The executor is
        // created first so refresh() can still schedule later.
        if (_serverURL == null || _apiKey == null || _apiKey.length() == 0)
        {
            _beaconsEnabled = false;
            return;
        }

        _filterManager = new MPFilterManager();


        // Build the config request URL and get the latest version of that file.
        buildConfigRequestURL();

        // Do the request now and schedule the next refresh.
        refresh();
    }

    /**
     * Mutator for _refreshDisabled.
     */
    public void setRefreshDisabled(boolean disableRefresh)
    {
        _refreshDisabled = disableRefresh;
    }

    /**
     * Gets the latest version of the configured config.js
     */
    public void refresh() throws Exception
    {
        if (_refreshDisabled)
        {
            return;
        }

        try
        {
            initWithURL();
        }
        finally
        {
            // Enqueue the next refresh task.
            enqueueRefreshTask(configRefreshInterval);
        }
    }

    private void initWithURL() throws Exception
    {
        // While the user has beacons off, nothing is fetched and no notification is posted. The
        // refresh chain keeps running, so re-enabling takes effect at the next refresh.
        if (!_userEnabledBeacons)
        {
            return;
        }

        // Create an executor that can be used to spawn the async task and then
        // submit a task to fetch the config asynchronously.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        // Each fetch gets its own executor. The wait is at most ASYNC_TASK_TIMEOUT seconds for the
        // result plus HTTP_TIMEOUT ms for termination, after which a still-running fetch is
        // interrupted.
        Future<String> asyncResponse = executor.submit(new ConfigFetcherCallable(_configURL));

        String response = null;

        /* Wait for the async task to finish using the timeout period */
        try
        {
            // On timeout or failure, response stays null and initWithResponse disables beacons.
            response = asyncResponse.get(ASYNC_TASK_TIMEOUT, TimeUnit.SECONDS);
        }
        catch (Exception e)
        {
            MPLog.warn(LOG_TAG, "Fetching config failed", e);
        }

        // Wait for the executor to do its magic.
        executor.shutdown();

        try
        {
            executor.awaitTermination(HTTP_TIMEOUT, TimeUnit.MILLISECONDS);
        }
        catch (InterruptedException e)
        {
            MPLog.warn(LOG_TAG, "Waiting for executor termination interrupted.", e);
        }

        if (!executor.isTerminated())
        {
            executor.shutdownNow();
        }

        // Posted after every fetch attempt, before the response is parsed and whether or not it
        // succeeded.
        sendConfigRequestCompleteNotification();
        MPLog.debug(LOG_TAG, "Response received: " + response);

        initWithResponse(response);
    }

    private void markBeaconsDisabled()
    {
        _beaconsEnabled = false;
        // Failure shortens the next refresh to 60 s.
        configRefreshInterval = CONFIG_NOT_READY_INTERVAL;
        MPLog.debug(LOG_TAG, "Beacons disabled");
    }

    private void markBeaconsEnabled()
    {
        _beaconsEnabled = true;
        // Replaces any max-age interval the fetcher just read.
        configRefreshInterval = 300;
        MPLog.debug(LOG_TAG, "Beacons enabled");
    }

    /**
     * Initiates this config object using the given response
     */
    public void initWithResponse(String response) throws Exception
    {
        // Make sure that the current filter manager has been set
        if (getFilterManager() == null)
        {
            setFilterManager(new MPFilterManager());
        }

        // Null or empty input disables beacons and clears _config.
        if ((response == null) || (response.length() <= 0))
        {
            MPLog.error(LOG_TAG, "Empty Config JSON received: " + response);
            markBeaconsDisabled();

            _config = null;
            return;
        }

        JSONObject responseJSON = null;

        try
        {
            // Obtain the JSON response and make sure that it is valid
            responseJSON = new JSONObject(response);
            // org.json get throws for a missing key, so a missing beacon_url is handled by the
            // catch below.
            if (responseJSON.get("beacon_url") == null)
            {
                MPLog.error(LOG_TAG, "Invalid Config JSON received: " + response);
                markBeaconsDisabled();
                return;
            }
        }
        catch (Exception e)
        {
            MPLog.warn(LOG_TAG, "Error parsing Config JSON: " + response, e);
            markBeaconsDisabled();
            return;
        }

        // h.cr, RT, PageParams, urlPatterns and session_id are required. A missing one throws out
        // of this method, leaving fields set so far updated and the enabled flag unchanged.
        _currentSignature = responseJSON.get("h.cr").toString();

        try
        {
            if (responseJSON.has("beacon_interval"))
            {
                // A non-integer value falls back to the default, and so does anything below 1,
                // e.g. 0 becomes 60.
                _beaconInterval = responseJSON.getInt("beacon_interval");
            }
            else
            {
                _beaconInterval = DEFAULT_BEACON_INTERVAL;
            }
        }
        catch (Exception e)
        {
            MPLog.warn(LOG_TAG, "Error parsing Config beacon interval: " + response, e);
            _beaconInterval = DEFAULT_BEACON_INTERVAL;
        }
        if (_beaconInterval < 1)
        {
            _beaconInterval = DEFAULT_BEACON_INTERVAL;
        }

        JSONObject rtObject = responseJSON.getJSONObject("RT");
        _sessionExpirationTime = rtObject.getDouble("session_exp");

        /* Get the beaconURL from the returned JSON*/
        if (_beaconURL == null)
        {
            String beaconPath = responseJSON.get("beacon_url").toString();

            if (_configURL != null)
            {
                int index = _configURL.toString().indexOf("//");
                String beaconURLString = _configURL.toString().substring(0, index) +
                        beaconPath.replace("\"","") + "batch";

                _beaconURL = new URL(beaconURLString);
            }

            MPLog.debug(LOG_TAG, "Beacon URL: " + _beaconURL);
        }

        JSONObject configJSON = responseJSON.getJSONObject("PageParams");
        // The local override and filter option are passed in so they survive each refresh.
        _config = new MPConfigPageParams(configJSON.toString(), getNetworkMonitoringOverride(), _filterOption);

        // Remove any cached filters and set up the new ones
        getFilterManager().clearBlackListFilters();
        getFilterManager().clearWhiteListFilters();

        // Both filter lists are cleared first so filters from the previous config do not
        // accumulate.
        getFilterManager().consumePageParams(_config);

        MPLog.debug(LOG_TAG, "Config: " + _config);

        _urlPatterns = new ArrayList<String>();
        JSONArray urlPatterns = configJSON.getJSONArray("urlPatterns");
        for (int i=0; i<urlPatterns.length(); i++)
        {
            String urlPattern = urlPatterns.getString(i);
            _urlPatterns.add(urlPattern);
        }

        /* Our configuration file is all set up and we are ready to go */
        markBeaconsEnabled();

        // Notify that the configuration has been refreshed
        sendConfigRefreshNotification(responseJSON.get("session_id").toString());

        // Re-build the config request URL so that it includes the session ID.
        if (_configURL != null && !_configURL.toString().contains("&si="))
        {
            buildConfigRequestURL();
        }
    }

    /**
     * Accessor for _beaconsEnabled.  Use this method to determine if beacons should be sent.
     */
    public boolean beaconsEnabled()
    {
        // The user switch takes precedence over the server-driven flag.
        if (!_userEnabledBeacons)
        {
            return false;
        }

        return _beaconsEnabled;
    }

    /**
     * Override the default library name.
     *
     * @param library New library name.
     */
    public void setLibraryName(String library)
    {
        _libraryName = library;
    }

    private void sendConfigRefreshNotification(String sessionID)
    {
        Map<String, String> userInfo = new HashMap<String, String>();
        userInfo.put(SESSION_ID_KEY, sessionID);

        MPNotificationCenter.defaultCenter().postNotificationName(
                BOOMERANG_CONFIG_REFRESHED, null, userInfo);
    }

    private void sendConfigRequestCompleteNotification()
    {
        MPNotificationCenter.defaultCenter().postNotificationName(
                CONFIG_GET_REQUEST_COMPLETE, null, null);
    }

    /**
     * Builds the request URL to be used when fetching the config information from the server
     */
    public void buildConfigRequestURL() throws MalformedURLException
    {
        StringBuilder sb = new StringBuilder();
        sb.append(_serverURL);
        // A server URL already holding "?delay=" gets "&key=", otherwise "?key=", e.g.
        // "<server>?key=K&v=2.4.4&l=java".
        sb.append((sb.toString().contains("?delay=")) ? "&key=" : "?key=");
        sb.append(_apiKey);
        sb.append("&v=");
        sb.append("2.4.4");
        sb.append("&l=");
        sb.append(_libraryName);

        MPSession session = MPSession.sharedInstance();
        if (session.isStarted())
        {
            sb.append("&si=");
            sb.append(session.getID());
        }

        _configURL = new URL(sb.toString());
        MPLog.debug(LOG_TAG, "Config URL: " + sb);
    }

    /**
     * Enqueue the refresh task.
     */
    private void enqueueRefreshTask(int taskDelay)
    {
        // After shutdown() this does nothing, which ends the refresh chain. Each run schedules the
        // next, so the interval can change between runs.
        if (_executor == null || _executor.isShutdown() || _executor.isTerminated())
        {
            return;
        }

        _executor.schedule(new Callable<Void>()
        {
            @Override
            public Void call() throws Exception
            {
                try
                {
                    refresh();
                }
                catch (Exception e)
                {
                    MPLog.error(LOG_TAG, "Config refresh failed.", e);
                }
                return null;
            }
        }, taskDelay, TimeUnit.SECONDS);
    }

    /**
     * Accessor for _config.
     */
    public MPConfigPageParams getConfig()
    {
        return _config;
    }

    /**
     * Accessor for _configURL.
     */
    public URL getConfigURL()
    {
        return _configURL;
    }

    /**
     * Accessor for _beaconURL.
     */
    public URL getBeaconURL()
    {
        return _beaconURL;
    }

    /**
     * Accessor for _beaconInterval.
     */
    public double getBeaconInterval()
    {
        return _beaconInterval;
    }

    /**
     * Accessor for _sessionExpirationTime.
     */
    public double getSessionExpirationTime() {
        return _sessionExpirationTime;
    }

    /**
     * Accessor for _userEnabledBeacons.
     */
    public boolean isUserEnabledBeacons()
    {
        return _userEnabledBeacons;
    }

    /**
     * Mutator for _userEnabledBeacons.
     */
    public void setUserEnabledBeacons(boolean enableBeacons)
    {
        _userEnabledBeacons = enableBeacons;
    }

    /**
     * Accessor for _API key.
     */
    public String getAPIKey()
    {
        return _apiKey;
    }

    /**
     * Mutator for _apiKey.
     */
    public void setAPIKey(String apiKey)
    {
        _apiKey = apiKey;
    }

    /**
     * Accessor for URL patterns.
     */
    public List<String> getUrlPatterns()
    {
        return _urlPatterns;
    }

    public String getCurrentSignature()
    {
        return _currentSignature;
    }

    /**
     * Accessor for _serverURL.
     */
    public URL getMPulseServerURL()
    {
        return _serverURL;
    }

    /**
     * Mutator for _serverURL.
     */
    public void setMPulseServerURL(URL URL)
    {
        _serverURL = URL;
    }

    /**
     * Mutator for _filterManager.
     */
    public void setFilterManager(MPFilterManager filterManager)
    {
        _filterManager = filterManager;
    }

    /**
     * Accessor for _filterManager.
     */
    public MPFilterManager getFilterManager()
    {
        return _filterManager;
    }

    /**
     * Disables network monitoring, overriding the remote network monitoring setting
     */
    public void disableNetworkMonitoring()
    {
        if (getFilterManager() == null)
        {
            setFilterManager(new MPFilterManager());
        }

        // Clear the current filter manager.
        getFilterManager().clearWhiteListFilters();
        getFilterManager().clearBlackListFilters();

        // The choice is stored so later configs parsed in initWithResponse use it. With no config
        // yet it is only stored.
        _filterOption = MPConfigPageParams.NetworkRequestFilterOptions.NONE;

        if (_config != null)
        {
            _config.setNetworkRequestFilterOptions(_filterOption);
            getFilterManager().consumePageParams(_config);
        }

        _networkMonitoringOverride = true;
    }

    /**
     * Enables network monitoring, overriding the remote network monitoring setting
     */
    public void enableNetworkMonitoring()
    {
        if (getFilterManager() == null)
        {
            setFilterManager(new MPFilterManager());
        }

        // Clear the current filter manager.
        getFilterManager().clearWhiteListFilters();
        getFilterManager().clearBlackListFilters();

        _filterOption = MPConfigPageParams.NetworkRequestFilterOptions.ALL;

        if (_config != null)
        {
            _config.setNetworkRequestFilterOptions(_filterOption);
            getFilterManager().consumePageParams(_config);
        }

        _networkMonitoringOverride = true;
    }

    /**
     * Enables filtered network monitoring, overriding the remote network monitoring setting
     */
    public void enableFilteredNetworkMonitoring()
    {
        if (getFilterManager() == null)
        {
            setFilterManager(new MPFilterManager());
        }

        // Clear the current filter manager.
        getFilterManager().clearWhiteListFilters();
        getFilterManager().clearBlackListFilters();

        _filterOption = MPConfigPageParams.NetworkRequestFilterOptions.MATCH;

        if (_config != null)
        {
            _config.setNetworkRequestFilterOptions(_filterOption);
            getFilterManager().consumePageParams(_config);
        }

        _networkMonitoringOverride = true;
    }

    // Shutdown the internal executors
    public void shutdown()
    {
        // Also cancels the pending refresh.
        _executor.shutdownNow();
    }

    public void setNetworkMonitoringOverride(boolean networkMonitoringOverride)
    {
      _networkMonitoringOverride = networkMonitoringOverride;
    }

    public boolean getNetworkMonitoringOverride()
    {
      return _networkMonitoringOverride;
    }

}
