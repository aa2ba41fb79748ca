package com.dalnonex.mpulse.android;

import android.content.Context;

import com.dalnonex.mpulse.android.beacons.MPApiNetworkRequestBeacon;
import com.dalnonex.mpulse.android.beacons.MPAppLaunchBeacon;
import com.dalnonex.mpulse.android.demographics.MPDemographics;
import com.dalnonex.mpulse.android.filter.CallableFilterMatcher;
import com.dalnonex.mpulse.android.filter.MPFilterManager;
import com.dalnonex.mpulse.android.filter.MPPatternFilterGeneric;
import com.dalnonex.mpulse.android.intercept.MPInterceptDelegate;
import com.dalnonex.mpulse.core.MPLog;
import com.dalnonex.mpulse.core.MPNotificationCenter;
import com.dalnonex.mpulse.core.MPulseInternal;
import com.dalnonex.mpulse.core.beacons.MPBeacon;
import com.dalnonex.mpulse.core.config.MPConfig;
import com.dalnonex.mpulse.core.filter.MPFilterResult;

import java.net.URL;

/**
 * Android entry point of the mPulse library.
 */
public class MPulse extends MPulseInternal implements MPNotificationCenter.MPNotificationCenterObserver
{
    private static final String LOG_TAG = "MPulse (Android)";

    /**
     * Private Class Variables
     */
    private boolean _hasSentAppLaunch = false;

    /**
     * Public Class Methods
     */

    /**
     * Returns the MPulse singleton instance
     * @return MPulse
     */
    public static MPulse sharedInstance()
    {
        // Creation and the null check share the lock with dispose(), so only one instance exists
        // at a time. After dispose() the next call builds a fresh instance.
        synchronized(sharedLockObject)
        {
            if (mPulseInstance == null)
            {
                mPulseInstance = new MPulse();

                // Observe session ID refreshes so the App Launch beacon is sent with a session ID.
                MPNotificationCenter.defaultCenter().addObserver((MPulse)mPulseInstance , "SessionIDRefreshed");

                // A failure here is only logged and the instance is still returned. The message
                // names the library name even when setting the filter manager failed.
                try {
                    MPConfig.sharedInstance().setLibraryName("android");
                    MPConfig.sharedInstance().setFilterManager(new MPFilterManager());
                } catch(Exception e) {
                    MPLog.warn(LOG_TAG , "Unable to set library name. Exception occurred." , e);
                }

                // Called only to create the demographics singleton together with this instance.
                // The returned value is not used.
                MPDemographics.sharedInstance();

            }
        }

        return (MPulse)mPulseInstance;
    }

    /**
     * Initialize the MPulse singleton with provided API key. If this method is successful any
     * Filters provided as part of the configuration data will be applied.
     *
     * This method requires the caller provide an android Context instance.
     *
     *
     * @param apiKey API Key from the MPulse organization
     * @param applicationContext Application Context (use getApplicationContext() from Activity).
     * @return the MPulse singleton instance
     */
    public static MPulse initializeWithAPIKey(String apiKey, Context applicationContext)
    {
        return initializeWithAPIKey(apiKey, null, applicationContext);
    }

    /**
     * Initialize the MPulse singleton with provided API key. If this method is successful any
     * Filters provided as part of the configuration data will be applied.
     *
     *
     * @param apiKey API Key from the MPulse organization
     * @return the MPulse singleton instance
     */
    @Deprecated
    public static MPulse initializeWithAPIKey(String apiKey)
    {
        return initializeWithAPIKey(apiKey, null, null);
    }

    /**
     * Initialize the MPulse singleton with provided API key using the provided config URL. If this method
     * is successful any Filters provided as part of the configuration data will be applied.
     *
     *
     * @param apiKey API Key from the MPulse organization
     * @param initializationURL The URL to retrieve mPulse config.
     * @return the MPulse singleton instance
     */
    @Deprecated
    public static MPulse initializeWithAPIKey(String apiKey, URL initializationURL)
    {
        return initializeWithAPIKey(apiKey, initializationURL, null);
    }

    /**
     * Initialize the MPulse singleton with provided API key using the provided config URL. If this method
     * is successful any Filters provided as part of the configuration data will be applied.
     *
     *
     * @param apiKey API Key from the MPulse organization
     * @param initializationURL The URL to retrieve mPulse config.
     * @param androidContext application Context (use getApplicationContext() from Activity).
     * @return the MPulse singleton instance
     */
    public static MPulse initializeWithAPIKey(String apiKey, URL initializationURL, Context androidContext)
    {
        // A null context skips this step, which the deprecated overloads always do. The context
        // then has to come from ActivityAspects, which sets it after each Activity.onCreate.
        if(androidContext != null)
        {
            MPContext.initializeWithContext(androidContext);
        }

        // Ensure the pulseInstance is created within here, so everything is valid if the library has been
        // statically initialized.
        sharedInstance();

        // Any exception, including a malformed URL, is logged rather than thrown. Callers get the
        // instance back whether or not initialization succeeded.
        try {
            URL initializationUrl = initializationURL;
            // If the URL has not been supplied then use this default
            if(initializationUrl == null)
            {
                initializationUrl = new URL("https://c.go-mpulse.net/api/config.json");
            }

            MPulseInternal.initializeWithAPIKey(apiKey, initializationUrl);
        } catch(Exception e) {
            MPLog.warn(LOG_TAG , "Unable to initialize. Exception occurred." , e);
        }

        return (MPulse)mPulseInstance;
    }


    /**
     * Only drops the reference under the lock and stops nothing itself. Use shutdown() to also
     * stop interception and the core.
     */
    public static void dispose() {
        synchronized(sharedLockObject)
        {
            // Destroy the pulse instance after dispose or shutdown.
            mPulseInstance = null;
        }

    }

    /**
     * Interception is disposed first, then the core is shut down, and the reference is cleared
     * last.
     */
    public static void shutdown() {
        MPInterceptDelegate.dispose();

        MPulseInternal.shutdown();

        // Call dispose to clear MPulse object.
        dispose();
    }

    /**
     * Same order as shutdown(). ms is passed unchanged to MPulseInternal.shutdown.
     */
    public static void shutdown(int ms) {
        MPInterceptDelegate.dispose();

        MPulseInternal.shutdown(ms);

        // Call dispose to clear MPulse object.
        dispose();
    }


    /**
     * Public Instance Methods
     */

    /**
     * Add a block list filter that applies to a developers API usage only
     * @param filterPattern regular expression matched against the request URL
     */
    public void addUrlBlackListFilter(String filterPattern) {
        // Without a name the filter is created and registered under a null name.
        addUrlBlackListFilter(filterPattern, null);
    }

    /**
     * Add a white list filter that applies to a developers API usage only
     * @param filterPattern regular expression matched against the request URL
     */

    public void addUrlWhiteListFilter(String filterPattern) {
        addUrlWhiteListFilter(filterPattern, null);
    }


    /**
     * Add a block list filter that applies to a developers API usage only
     * @param name unique filter name
     * @param filterPattern regular expression matched against the request URL
     */
    public void addUrlBlackListFilter(String filterPattern, String name) {
        CallableFilterMatcher<MPBeacon> matcher = new CallableFilterMatcher<MPBeacon>() {

            @Override
            public MPFilterResult call(MPBeacon item, MPPatternFilterGeneric filter) {
                MPFilterResult result = new MPFilterResult();

                if (! (item instanceof MPApiNetworkRequestBeacon)) {
                    return result;
                }

                MPApiNetworkRequestBeacon beacon = (MPApiNetworkRequestBeacon)item;
                if (beacon.getUrl() == null || beacon.getUrl().equals("")) {
                    return result;
                }

                try {
                    if (beacon.getUrl().matches(filter.getPattern())) {

                        result.setMatched(true);

                        // The filter's view group is copied only when it is non-empty; otherwise
                        // the result keeps its default.
                        if (filter.getViewGroup() != null && !filter.getViewGroup().equals("")) {
                            result.setViewGroup(filter.getViewGroup());
                        }
                        return result;
                    }
                } catch (Exception e) {
                    // failures, such as an invalid pattern, are only logged at debug level
                    MPLog.debug(LOG_TAG, "Failed to run URLBlackListFilter: " + filter.getFilterName() + " with exception: " + e.getMessage());
                }

                return result;
            }
        };

        // The name is passed in both the first and third positions. The manager stores the filter
        // under that name.
        MPPatternFilterGeneric filter = new MPPatternFilterGeneric(name, filterPattern, name, matcher);
        getFilterManager().addUserBlackListFilter(name, filter);
    }

    /**
     * Add a white list filter that applies to a developers API usage only
     * @param name unique filter name
     * @param filterPattern regular expression matched against the request URL
     */
    public void addUrlWhiteListFilter(String filterPattern, String name) {
        // Same matching rules as the block list matcher. The only difference is that the filter is
        // added to the user white list.
        CallableFilterMatcher<MPBeacon> matcher = new CallableFilterMatcher<MPBeacon>() {
            @Override
            public MPFilterResult call(MPBeacon item, MPPatternFilterGeneric filter) {
                MPFilterResult result = new MPFilterResult();

                if (! (item instanceof MPApiNetworkRequestBeacon)) {
                    return result;
                }

                MPApiNetworkRequestBeacon beacon = (MPApiNetworkRequestBeacon)item;
                if (beacon.getUrl() == null || beacon.getUrl().equals("")) {
                    return result;
                }

                try {
                    if (beacon.getUrl().matches(filter.getPattern())) {

                        if (filter.getViewGroup() != null && !filter.getViewGroup().equals("")) {
                            result.setViewGroup(filter.getViewGroup());
                        }

                        result.setMatched(true);
                    }
                } catch (Exception e) {
                    // failures, such as an invalid pattern, are only logged at debug level
                    MPLog.debug(LOG_TAG, "Failed to run URLWhiteListFilter: " + filter.getFilterName() + " with exception: " + e.getMessage());
                }

                return result;
            }
        };

        MPPatternFilterGeneric filter = new MPPatternFilterGeneric(name, filterPattern, name, matcher);
        getFilterManager().addUserWhiteListFilter(name, filter);
    }

    /**
     * Add view group filter
     * @param type view category
     * @param label view group label
     * @param viewPattern view pattern
     */
    public void addViewGroupFilter(String type, String label, String viewPattern) {

        ((MPFilterManager)getFilterManager()).addViewGroupFilter(type, label, viewPattern);

    }

    @Override
    public void onNotification(MPNotificationCenter.MPNotification notification)
    {
        // The core handles every notification first. The App Launch check below only adds to that
        // handling.
        super.onNotification(notification);
        String mPulseNotificationName;
        // The App Launch beacon goes out at most once per instance, on the first
        // "SessionIDRefreshed". The flag is set before sending, so a second notification raised
        // during the send does not send again.
        if(notification != null && (mPulseNotificationName = notification.getName()) != null && !_hasSentAppLaunch && mPulseNotificationName.equals("SessionIDRefreshed"))
        {
            _hasSentAppLaunch = true;
            MPAppLaunchBeacon.sendBeacon();
        }

    }

}
