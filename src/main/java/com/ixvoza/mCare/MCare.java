/*
 * Application class that sets up process-wide services when the process starts, then tracks
 * activity lifecycle, memory trims and crashes for as long as the process lives. onCreate runs
 * first. It sets a default language, logs device settings, installs this object as the default
 * uncaught exception handler, configures analytics and push-notification logging and URLs, creates
 * the notification channel, listens locally for new push notifications and registers itself for
 * activity lifecycle callbacks. Those callbacks keep static activity counters, the last resumed
 * activity and a background flag that onTrimMemory also writes. Other code reads this state
 * through getInstance, getCurrentActivity and isInBackground, and also uses the push-notification
 * map and forwardToHome.
 */
package com.ixvoza.mCare;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.multidex.MultiDexApplication;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.webkit.WebView;

import com.lorlarex.mcare.pnmanager.Logger;
import com.lorlarex.mcare.pnmanager.NetworkClient;
import com.lorlarex.mcare.pnmanager.PushNotification;
import com.lorlarex.mcare.pnmanager.PushNotificationQuery;
import com.lorlarex.mcare.pnmanager.PushNotificationRepository;
import com.ixvoza.mCare.analytics.AnalyticsTracker;
import com.ixvoza.mCare.analytics.AppBootstrap;
import com.ixvoza.mCare.analytics.LogoutTracker;
import com.ixvoza.mCare.analytics.TealiumTracker;
import com.ixvoza.mCare.analytics.UdlConfigurator;
import com.ixvoza.mCare.events.NotificationEventType;
import com.ixvoza.mCare.data.model.LanguageCode;
import com.ixvoza.mCare.settings.LanguageSettings;
import com.ixvoza.mCare.utils.AppVersion;
import com.ixvoza.mCare.utils.CollectionUtils;
import com.ixvoza.mCare.utils.ConfigReader;
import com.ixvoza.mCare.utils.ConfigReader.ConfigKey;
import com.ixvoza.mCare.utils.DeviceInfo;
import com.ixvoza.mCare.utils.DisplayUtils;
import com.ixvoza.mCare.utils.FeatureFlags;
import com.ixvoza.mCare.utils.WeakHolder;
import com.ixvoza.mCare.utils.logging.AppLogger;
import com.ixvoza.mCare.utils.logging.DebugDashboard;
import com.ixvoza.mCare.utils.logging.IssueReportGenerator;
import com.ixvoza.mCare.ui.HomeActivity;

import app.navigation.home.HomeNavigator;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * This is mCare application's android.app.Application class. It performs application level
 * initialization and receives system callbacks.
 */
@SuppressWarnings("WeakerAccess")
public final class MCare extends MultiDexApplication implements Application.ActivityLifecycleCallbacks, Thread.UncaughtExceptionHandler {

    /**
     * Set in the constructor and read by getInstance. It is static, so it holds whichever MCare
     * object was constructed last in this process.
     */
    private static WeakHolder<MCare> instanceHolder;

    /**
     * System's default uncaught exception handler, to make a bridge with it.
     */
    private static Thread.UncaughtExceptionHandler defaultExceptionHandler;

    /**
     * Holds count of all the activities that are currently created.
     * Pairs with {@link #resumedActivityCount}.
     *
     * @see #onActivityCreated(Activity, Bundle)
     * @see #onActivityDestroyed(Activity)
     */
    private static int activityCount;

    /**
     * Holds count of all the activities that are currently resumed (displayed on the screen).
     * Pairs with {@link #activityCount}.
     *
     * @see #onActivityResumed(Activity)
     * @see #onActivityPaused(Activity)
     */
    private static int resumedActivityCount;

    /**
     * Holds a reference to the last resumed {@link Activity}.
     *
     * @see #onActivityResumed(Activity)
     * @see #onActivityDestroyed(Activity)
     */
    private static WeakHolder<Activity> currentActivityHolder;

    /**
     * Receives the local broadcasts about new push notifications.
     */
    private static NotificationReceiver logReceiver;
    /**
     * Assigned only in onActivityStarted when the started activity is a HomeActivity, and stays
     * null until then. forwardToHome depends on it.
     */
    private HomeNavigator homeNavigator;


    /**
     * Id of the main thread. This is tracked so that we can understand if an uncaught exception
     * is thrown on main thread, or other threads.
     */
    private long mainThreadId;
    /**
     * Set to true only when onTrimMemory receives TRIM_MEMORY_UI_HIDDEN, and cleared by the next
     * onActivityResumed. Pausing an activity does not set it.
     */
    private boolean inBackground = false;
    /**
     * Push notifications keyed by a request URL string. The map is null until onCreate creates it.
     * As a ConcurrentHashMap it rejects null keys and null values with a NullPointerException.
     */
    private ConcurrentHashMap<String,PushNotification>pnManagers=null;


    /**
     * The framework constructs the Application before onCreate, so getInstance can return this
     * object even while onCreate has not finished.
     */
    public MCare() {
        MCare.instanceHolder = WeakHolder.create(this);
    }

    /**
     * Get instance of {@link MCare}. The method is thread safe.
     *
     * @return singleton instance of {@link MCare}.
     */
    public static MCare getInstance() {
        // Returns what WeakHolder yields for the holder that the constructor stored. No lock is
        // taken here.
        return WeakHolder.get(instanceHolder);
    }

    /**
     * Writes a block of Settings.Global values to the MCARE log category, one line per key. Each
     * value is read as a string, so a missing key prints as "null" instead of failing.
     */
    private void logSystemSettings() {
    
        // Settings.Global exists only from API 17 (JELLY_BEAN_MR1), so older devices skip the
        // whole dump.
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            return;
        }
        AppLogger.info(AppLogger.LogCategory.MCARE, "***************************************************************************************************");
        AppLogger.info(AppLogger.LogCategory.MCARE, "***************************System information *****************************************************");
        AppLogger.info(AppLogger.LogCategory.MCARE, "***************************************************************************************************");

        AppLogger.info(AppLogger.LogCategory.MCARE,"ADB_ENABLED:"+ Settings.Global.getString(getContentResolver(), Settings.Global.ADB_ENABLED));
        AppLogger.info(AppLogger.LogCategory.MCARE,"AIRPLANE_MODE_RADIOS:"+ Settings.Global.getString(getContentResolver(), Settings.Global.AIRPLANE_MODE_ON));
        AppLogger.info(AppLogger.LogCategory.MCARE,"ALWAYS_FINISH_ACTIVITIES:"+ Settings.Global.getString(getContentResolver(), Settings.Global.ALWAYS_FINISH_ACTIVITIES));
        AppLogger.info(AppLogger.LogCategory.MCARE,"ANIMATOR_DURATION_SCALE:"+ Settings.Global.getString(getContentResolver(), Settings.Global.ANIMATOR_DURATION_SCALE));
        AppLogger.info(AppLogger.LogCategory.MCARE,"AUTO_TIME:"+ Settings.Global.getString(getContentResolver(), Settings.Global.AUTO_TIME));
        AppLogger.info(AppLogger.LogCategory.MCARE,"AUTO_TIME_ZONE:"+ Settings.Global.getString(getContentResolver(), Settings.Global.AUTO_TIME_ZONE));
        AppLogger.info(AppLogger.LogCategory.MCARE,"BLUETOOTH_ON:"+ Settings.Global.getString(getContentResolver(), Settings.Global.BLUETOOTH_ON));
        AppLogger.info(AppLogger.LogCategory.MCARE,"BOOT_COUNT:"+ Settings.Global.getString(getContentResolver(), Settings.Global.BOOT_COUNT));
        // This key is read by its literal name instead of a Settings.Global constant.
        AppLogger.info(AppLogger.LogCategory.MCARE,"CONTACT_METADATA_SYNC_ENABLED:"+ Settings.Global.getString(getContentResolver(), "contact_metadata_sync_enabled"));
        AppLogger.info(AppLogger.LogCategory.MCARE,"DATA_ROAMING:"+ Settings.Global.getString(getContentResolver(), Settings.Global.DATA_ROAMING));
        AppLogger.info(AppLogger.LogCategory.MCARE,"DEBUG_APP:"+ Settings.Global.getString(getContentResolver(), Settings.Global.DEBUG_APP));
        AppLogger.info(AppLogger.LogCategory.MCARE,"DEVELOPMENT_SETTINGS_ENABLED:"+ Settings.Global.getString(getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED));
        AppLogger.info(AppLogger.LogCategory.MCARE,"DEVICE_PROVISIONED:"+ Settings.Global.getString(getContentResolver(), Settings.Global.DEVICE_PROVISIONED));
        AppLogger.info(AppLogger.LogCategory.MCARE,"HTTP_PROXY:"+ Settings.Global.getString(getContentResolver(), Settings.Global.HTTP_PROXY));
        AppLogger.info(AppLogger.LogCategory.MCARE,"INSTALL_NON_MARKET_APPS:"+ Settings.Global.getString(getContentResolver(), Settings.Global.INSTALL_NON_MARKET_APPS));
        AppLogger.info(AppLogger.LogCategory.MCARE,"MODE_RINGER:"+ Settings.Global.getString(getContentResolver(), Settings.Global.MODE_RINGER));
        AppLogger.info(AppLogger.LogCategory.MCARE,"NETWORK_PREFERENCE:"+ Settings.Global.getString(getContentResolver(), Settings.Global.NETWORK_PREFERENCE));
        AppLogger.info(AppLogger.LogCategory.MCARE,"RADIO_CELL:"+ Settings.Global.getString(getContentResolver(), Settings.Global.RADIO_CELL));
        AppLogger.info(AppLogger.LogCategory.MCARE,"RADIO_NFC:"+ Settings.Global.getString(getContentResolver(), Settings.Global.RADIO_NFC));
        AppLogger.info(AppLogger.LogCategory.MCARE,"RADIO_WIFI:"+ Settings.Global.getString(getContentResolver(), Settings.Global.RADIO_WIFI));
        AppLogger.info(AppLogger.LogCategory.MCARE,"SHOW_PROCESSES:"+ Settings.Global.getString(getContentResolver(), Settings.Global.SHOW_PROCESSES));
        AppLogger.info(AppLogger.LogCategory.MCARE,"STAY_ON_WHILE_PLUGGED_IN:"+ Settings.Global.getString(getContentResolver(), Settings.Global.STAY_ON_WHILE_PLUGGED_IN));
        AppLogger.info(AppLogger.LogCategory.MCARE,"TRANSITION_ANIMATION_SCALE:"+ Settings.Global.getString(getContentResolver(), Settings.Global.TRANSITION_ANIMATION_SCALE));
        AppLogger.info(AppLogger.LogCategory.MCARE,"USB_MASS_STORAGE_ENABLED:"+ Settings.Global.getString(getContentResolver(), Settings.Global.USB_MASS_STORAGE_ENABLED));
        AppLogger.info(AppLogger.LogCategory.MCARE,"USE_GOOGLE_MAIL:"+ Settings.Global.getString(getContentResolver(), Settings.Global.USE_GOOGLE_MAIL));
        AppLogger.info(AppLogger.LogCategory.MCARE,"WAIT_FOR_DEBUGGER:"+ Settings.Global.getString(getContentResolver(), Settings.Global.WAIT_FOR_DEBUGGER));
        AppLogger.info(AppLogger.LogCategory.MCARE,"WIFI_DEVICE_OWNER_CONFIGS_LOCKDOWN:"+ Settings.Global.getString(getContentResolver(), Settings.Global.WIFI_DEVICE_OWNER_CONFIGS_LOCKDOWN));
        AppLogger.info(AppLogger.LogCategory.MCARE,"WIFI_MAX_DHCP_RETRY_COUNT:"+ Settings.Global.getString(getContentResolver(), Settings.Global.WIFI_MAX_DHCP_RETRY_COUNT));
        AppLogger.info(AppLogger.LogCategory.MCARE,"WIFI_MOBILE_DATA_TRANSITION_WAKELOCK_TIMEOUT_MS:"+ Settings.Global.getString(getContentResolver(), Settings.Global.WIFI_MOBILE_DATA_TRANSITION_WAKELOCK_TIMEOUT_MS));
        AppLogger.info(AppLogger.LogCategory.MCARE,"WIFI_NETWORKS_AVAILABLE_NOTIFICATION_ON:"+ Settings.Global.getString(getContentResolver(), Settings.Global.WIFI_NETWORKS_AVAILABLE_NOTIFICATION_ON));
        AppLogger.info(AppLogger.LogCategory.MCARE,"WIFI_NETWORKS_AVAILABLE_REPEAT_DELAY:"+ Settings.Global.getString(getContentResolver(), Settings.Global.WIFI_NETWORKS_AVAILABLE_REPEAT_DELAY));
        AppLogger.info(AppLogger.LogCategory.MCARE,"WIFI_NUM_OPEN_NETWORKS_KEPT:"+ Settings.Global.getString(getContentResolver(), Settings.Global.WIFI_NUM_OPEN_NETWORKS_KEPT));
        AppLogger.info(AppLogger.LogCategory.MCARE,"WIFI_ON:"+ Settings.Global.getString(getContentResolver(), Settings.Global.WIFI_ON));
        AppLogger.info(AppLogger.LogCategory.MCARE,"WIFI_SLEEP_POLICY:"+ Settings.Global.getString(getContentResolver(), Settings.Global.WIFI_SLEEP_POLICY));
        // getInt throws when the setting is absent or not an integer. The catch then logs a
        // fallback line, and the remaining settings are still dumped.
        try {
            int wifiPolicy = Settings.Global.getInt(getContentResolver(),Settings.Global.WIFI_SLEEP_POLICY);
            if(wifiPolicy == Settings.Global.WIFI_SLEEP_POLICY_DEFAULT) {
                AppLogger.info(AppLogger.LogCategory.MCARE, "WIFI_SLEEP_POLICY: WIFI_SLEEP_POLICY_DEFAULT");
            }else if(wifiPolicy == Settings.Global.WIFI_SLEEP_POLICY_NEVER){
                AppLogger.info(AppLogger.LogCategory.MCARE, "WIFI_SLEEP_POLICY: WIFI_SLEEP_POLICY_NEVER");
            }else {
                AppLogger.info(AppLogger.LogCategory.MCARE, "WIFI_SLEEP_POLICY: WIFI_SLEEP_POLICY_NEVER_WHILE_PLUGGED");
            }

        }catch(Exception e){
            AppLogger.info(AppLogger.LogCategory.MCARE, "Unable to get WIFI policy");
        }


        AppLogger.info(AppLogger.LogCategory.MCARE,"WIFI_WATCHDOG_ON:"+ Settings.Global.getString(getContentResolver(), Settings.Global.WIFI_WATCHDOG_ON));
        AppLogger.info(AppLogger.LogCategory.MCARE,"WINDOW_ANIMATION_SCALE:"+ Settings.Global.getString(getContentResolver(), Settings.Global.WINDOW_ANIMATION_SCALE));
        AppLogger.info(AppLogger.LogCategory.MCARE, "***************************************************************************************************");





    }

    /**
     * Startup order matters here. The language default and the settings dump come first. The
     * exception handler is installed before any third-party setup, so failures in the later steps
     * reach uncaughtException. The application's own super.onCreate runs last.
     */
    @Override
    public void onCreate() {

        AppLogger.info(AppLogger.LogCategory.MCARE, "Initializing application...");
        // A stored language choice is never overwritten. Portuguese is written only when none has
        // been set yet.
        if (!LanguageSettings.language.isLanguageSet()) {
            LanguageSettings.language.setLanguage(LanguageCode.PORTUGUESE.toString());

        }

        // Logging system settings
        logSystemSettings();
        
        // Track the id of the current thread. It should be shown main thread of application.
        this.mainThreadId = Thread.currentThread().getId();

        // Set up uncaught exception handler (listening)
        MCare.defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        // The previous default handler is captured just before replacing it. uncaughtException
        // then forwards to it when no issue report is configured.
        Thread.setDefaultUncaughtExceptionHandler(this);

        // Initialize IBM MobileFirst
        if (getResources().getBoolean(R.bool.cfg_mobilefirst_enabled)) {
            // This block runs only when the cfg_mobilefirst_enabled resource is true. The API key
            // comes from a string resource and is passed into the chained builder calls that
            // follow.
            AppLogger.debug(AppLogger.LogCategory.MCARE, "Setting up MobileFirst...");
            String apiKey = getResources().getString(R.string.cfg_mobilefirst_api_key);
            com.ibm.mqa.a_2.a(this, new com.ibm.mqa.a.a_2.a_3(this)
                    .a(apiKey)
                    .a(com.ibm.mqa.a_2.a_3.QA)
                    .a(true)
                    .a());
        }

        // Configure UDL
        UdlConfigurator.configure(
                this,
                ConfigReader.getBoolean(ConfigKey.CFG_UDL_DEBUG_ENABLED),
                ConfigReader.getString(ConfigKey.CFG_UDL_SERVER_URI)
        );

        // The analytics components start one after another in this order. TealiumTracker and
        // AnalyticsTracker both receive the application context.
        LogoutTracker.start();

        // Initialize Analytics tracker
        TealiumTracker.init(this);

        AnalyticsTracker.init(this);

        // Bootstrap application
        AppBootstrap.start();

        // Routes every push-notification manager log message into AppLogger under the PNMANAGR
        // category, at the matching level.
        Logger.setListener(new Logger.LogListener() {
            @Override
            public void onLog(int logLevel, String message) {
                switch (logLevel) {
                    case Log.DEBUG:
                        AppLogger.debug(AppLogger.LogCategory.PNMANAGR, message);
                        break;
                    case Log.INFO:
                        AppLogger.info(AppLogger.LogCategory.PNMANAGR, message);
                        break;
                    case Log.WARN:
                        AppLogger.warn(AppLogger.LogCategory.PNMANAGR, message);
                        break;
                    case Log.ERROR:
                        AppLogger.error(AppLogger.LogCategory.PNMANAGR, message);
                        break;
                    case Log.ASSERT:
                        AppLogger.wtf(AppLogger.LogCategory.PNMANAGR, message);
                        break;
                    // VERBOSE and any level not listed above both fall back to verbose logging, so
                    // no message is dropped.
                    case Log.VERBOSE:
                    default:
                        AppLogger.verbose(AppLogger.LogCategory.PNMANAGR, message);
                        break;
                }
            }
        });
        // The provider is queried each time a URL is needed. The endpoint therefore follows the
        // connectivity at that moment: the Wi-Fi URL when FeatureFlags reports Wi-Fi, otherwise
        // the mobile-network URL.
        NetworkClient.setUrlProvider(new NetworkClient.UrlProvider() {
            @Override
            public String getUrl() {
                if(FeatureFlags.isWifiConnected())
                    return ConfigReader.getString(ConfigKey.CFG_PNMANAGER_URL_WIFI);
                else
                    return ConfigReader.getString(ConfigKey.CFG_PNMANAGER_URL_MOBILE_NETWORK);
            }
        });
        // Log some info about the application and the device on which the application is
        // running at the moment

        AppLogger.info(AppLogger.LogCategory.MCARE, "Found package information" +
                " [Package: " + AppVersion.getPackageName() + "]" +
                " [Name: " + AppVersion.getAppName() + "]" +
                " [Version: " + AppVersion.getVersionName() + "]"
        );

        // DeviceInfo.getInstance is called once per value. Screen size is logged both in pixels
        // and in dp, converted by DisplayUtils against this context.
        AppLogger.info(AppLogger.LogCategory.MCARE, "Found device information" +
                " [Name: " + DeviceInfo.getInstance().getName() + "]" +
                " [OS Version: " + DeviceInfo.getInstance().getOsVersion() + "]" +
                " [Screen: " +
                DeviceInfo.getInstance().getScreenWidth() + "x" + DeviceInfo.getInstance().getScreenHeight() + "px " +
                DisplayUtils.toDp(MCare.this, DeviceInfo.getInstance().getScreenWidth()) + "x" +
                DisplayUtils.toDp(MCare.this, DeviceInfo.getInstance().getScreenHeight()) + "dp " +
                DeviceInfo.getInstance().getDensityDpi() + "dpi]" +
                " [Low memory device: " + DeviceInfo.getInstance().isLowMemoryDevice() + "]"
        );


        // Register NotificationChannel object required for notification api 26+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist only from API 26, so older devices post notifications without one.
            createNotificationChannel();
        }

        // Listen for locally broadcast new push notifications
        logReceiver = new NotificationReceiver();
        // The receiver instance is kept in a static field so that onTerminate can unregister the
        // same object. Only intents with the action "newNotification" sent through
        // LocalBroadcastManager reach it.
        LocalBroadcastManager.getInstance(this).registerReceiver(logReceiver, new IntentFilter("newNotification"));

        // Register activity life-cycle callbacks with the application object.
        // The application will inform these callbacks when an activity's life-cycle state
        // changes.
        registerActivityLifecycleCallbacks(this);

        // Created only here, so putPnManager and removePnManager must not be called before
        // onCreate has run.
        pnManagers = new ConcurrentHashMap<>();

        // WebView remote debugging is turned on only when both conditions hold: API 19 or higher,
        // and the FLAG_DEBUGGABLE bit set in the application flags.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT && (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)))
            WebView.setWebContentsDebuggingEnabled(true);


        super.onCreate();
    }

    /**
     * Registers one high-importance channel with vibration enabled. Its id is "mCare" and its
     * display name comes from a string resource. Notifications on API 26+ must name this id to use
     * the channel.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private void createNotificationChannel() {
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        int importance = NotificationManager.IMPORTANCE_HIGH;
        NotificationChannel mChannel = new NotificationChannel(
                "mCare",
                getResources().getString(R.string.txt_global_notification_channel_name_mcare),
                importance);
        mChannel.enableVibration(true);
        mNotificationManager.createNotificationChannel(mChannel);
    }

    /**
     * Android calls onTerminate only in emulated process environments. On real devices this
     * cleanup of the dashboard and receiver cannot be relied on.
     */
    @Override
    public void onTerminate() {

        AppLogger.info(AppLogger.LogCategory.MCARE, "Application is being terminated.");

        if (getResources().getBoolean(R.bool.cfg_debug_dashboard_enabled))
            DebugDashboard.getInstance().hide();

        if (null != logReceiver)
            LocalBroadcastManager.getInstance(this).unregisterReceiver(logReceiver);

        super.onTerminate();

    }

    /**
     * Handles uncaught exceptions on every thread. Steps run in order: log the error, hide the
     * debug dashboard, and swallow the GMS case. After that it either writes an issue report and
     * ends the process, or forwards to the previous default handler.
     */
    @Override
    public void uncaughtException(Thread t, Throwable e) {

        AppLogger.error(AppLogger.LogCategory.MCARE, "Uncaught exception in thread " + t.getName() + ".", e);

        // Only the direct cause is inspected. A corrupt-database exception wrapped two levels deep
        // does not match.
        final boolean isDbException = (e.getCause() instanceof SQLiteDatabaseCorruptException);

        if (isDbException) {
            getResources().getBoolean(R.bool.cfg_bypass_sql_db_on_error_enabled);
        }

        if (getResources().getBoolean(R.bool.cfg_debug_dashboard_enabled))
            DebugDashboard.getInstance().hide();

        // Do not crash on this issue from GMS
        if (isGmsResultsException(t, e)) {
            // Returning here skips both the report and the default handler. Only the failing
            // thread ends, and the process keeps running.
            AppLogger.wtf(AppLogger.LogCategory.MCARE, "The GMS playservices issue (Results have already been set Illegalstateexception) has occurred. Will avoid crashing app");
            return;
        }

        // With this resource flag true, the issue report is generated synchronously before the
        // process ends with exit status 1. Otherwise the platform's previous handler decides what
        // happens.
        if (getResources().getBoolean(R.bool.cfg_issue_report_generator_trigger_on_crash_enabled)) {
            IssueReportGenerator generator = new IssueReportGenerator();
            generator.setException(e);
            generator.generate();

            System.exit(1);
            android.os.Process.killProcess(android.os.Process.myPid());

        } else {
            MCare.defaultExceptionHandler.uncaughtException(t, e);
        }

    }

    /**
     * Checks whether the throwable is the GMS "Results have already been set" issue, thrown
     * on a thread other than the main thread.
     *
     * @param t        The thread which got exception
     * @param throable The throwable to evaluate
     * @return True if the exception is related to gms, false otherwise
     */
    private boolean isGmsResultsException(Thread t, Throwable throable) {

        // Exceptions on the thread recorded as main in onCreate are never treated as the GMS case,
        // so they are never swallowed.
        if (null == throable || t.getId() == this.mainThreadId)
            return false;

        // All parts must hold, checked in short-circuit order. The cause must be an
        // IllegalStateException, the top stack frame must contain "com.google.android.gms", and
        // the throwable's own message must contain "Results have already been set". For example, a
        // worker-thread exception with exactly that cause, top frame and message returns true. The
        // same exception on the main thread returns false.
        return (null != throable.getCause()) && throable.getCause() instanceof IllegalStateException &&
                (null != throable.getStackTrace()) && (throable.getStackTrace().length > 0) &&
                (throable.getStackTrace()[0].toString().contains("com.google.android.gms")) &&
                (null != throable.getMessage()) && (throable.getMessage().contains("Results have already been set"));


    }

    /**
     * Logs memory figures at every trim level. The only state it changes is inBackground, for the
     * UI-hidden level.
     */
    @SuppressWarnings("SwitchIntDef")
    @Override
    public void onTrimMemory(final int level) {

        // The android.content.ComponentCallbacks2#TRIM_MEMORY_RUNNING_CRITICAL trim level means the system
        // is running extremely low on memory. This needs special handling.
        if (level == TRIM_MEMORY_RUNNING_CRITICAL) {

            // Only the critical level is logged as a warning. Every other level is logged as
            // verbose, together with its numeric value.
            AppLogger.warn(AppLogger.LogCategory.MCARE, "Critical trim memory event received" +
                    " [Available RAM: " + DeviceInfo.getInstance().getAvailableRamMb() + "MB]" +
                    " [Used RAM: " + DeviceInfo.getInstance().getUsedRamMb() + "MB]."
            );

        } else {

            AppLogger.verbose(AppLogger.LogCategory.MCARE, "Non-critical trim memory event received" +
                    " [Available RAM: " + DeviceInfo.getInstance().getAvailableRamMb() + "MB]" +
                    " [Used RAM: " + DeviceInfo.getInstance().getUsedRamMb() + "MB]" +
                    " [Level: " + level + "]"
            );

            // TRIM_MEMORY_UI_HIDDEN is the only level handled. Other levels, such as
            // TRIM_MEMORY_BACKGROUND, leave inBackground unchanged.
            switch (level) {
                case TRIM_MEMORY_UI_HIDDEN:
                    // This occurs when user leaves the app as its UI is no longer visible.
                    AppLogger.verbose(AppLogger.LogCategory.MCARE, "App went to background");
                    inBackground = true;
                    break;
            }

        }

        super.onTrimMemory(level);
    }

    /**
     * The dashboard is shown only while no last-resumed activity is recorded. That is true for the
     * first activity of the process, or after onActivityDestroyed cleared the holder. For example,
     * A is created (shown), A is resumed, then B is created: B does not show it again.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        // Attach DebugDashboard if there is not yet an activity registered to be displayed
        // on top (just like an overlay)
        if (null == MCare.currentActivityHolder && getResources().getBoolean(R.bool.cfg_debug_dashboard_enabled))
            DebugDashboard.getInstance().show();

        // Counted on every creation, including recreation after configuration changes.
        // onActivityDestroyed decrements it, so it equals the number of live activities.
        MCare.activityCount++;

        AppLogger.verbose(AppLogger.LogCategory.UI, "Lifecycle: Activity created" +
                        " [Name: " + activity.getClass().getSimpleName() + "]" +
                        " [Saved instance: " + (null != savedInstanceState) + "]"
        );

    }

    /**
     * Only logs the start. It also caches the navigator of a HomeActivity, so a later
     * forwardToHome can use it.
     */
    @Override
    public void onActivityStarted(Activity activity) {

        AppLogger.verbose(AppLogger.LogCategory.UI, "Lifecycle: Activity started" +
                        " [Name: " + activity.getClass().getSimpleName() + "]"
        );
        // Each start of a HomeActivity replaces the cached navigator. The navigator of the most
        // recently started HomeActivity wins.
        if (activity instanceof HomeActivity)
            homeNavigator = ((HomeActivity) activity).getHomeNavigator();
    }

    /**
     * The last activity to resume becomes the one getCurrentActivity returns. The next resume
     * replaces it, and a pause does not clear it.
     */
    @Override
    public void onActivityResumed(Activity activity) {

        MCare.resumedActivityCount++;
        MCare.currentActivityHolder = WeakHolder.create(activity);

        AppLogger.verbose(AppLogger.LogCategory.UI, "Lifecycle: Activity resumed" +
                        " [Name: " + activity.getClass().getSimpleName() + "]"
        );

        // Reaching this point after a UI-hidden trim marks the return to the foreground. The flag
        // is cleared, and the transition is logged only once.
        if (inBackground) {
            AppLogger.verbose(AppLogger.LogCategory.MCARE, "Lifecycle: Application returning from background");
            inBackground = false;
        }
    }

    /**
     * Decrements the counter that onActivityResumed increments, so the value equals the number of
     * activities resumed but not yet paused.
     */
    @Override
    public void onActivityPaused(Activity activity) {

        MCare.resumedActivityCount--;
        AppLogger.verbose(AppLogger.LogCategory.UI, "Activity paused" +
                        " [Name: " + activity.getClass().getSimpleName() + "]"
        );

    }

    /**
     * Only logs the stop. No counter or holder changes here.
     */
    @Override
    public void onActivityStopped(Activity activity) {

        AppLogger.verbose(AppLogger.LogCategory.UI, "Lifecycle: Activity stopped" +
                        " [Name: " + activity.getClass().getSimpleName() + "]"
        );

    }

    /**
     * Only logs that the activity saved its instance state. No counter or holder changes here.
     */
    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        AppLogger.verbose(AppLogger.LogCategory.UI, "Lifecycle: Activity saved instance state" +
                        " [Name: " + activity.getClass().getSimpleName() + "]"
        );

    }

    /**
     * Both conditions must hold to clear the current activity and hide the dashboard: no
     * activities remain, and the destroyed one is the last resumed. For example, with A and B
     * alive, where B resumed last: destroying A leaves the count at 1 and changes nothing.
     * Destroying B then brings the count to 0 and, since B matches the holder, clears it.
     */
    @Override
    public void onActivityDestroyed(Activity activity) {

        MCare.activityCount--;

        // Remove DebugDashboard if there is no single activity on the screen any more
        if (0 == MCare.activityCount && activity == WeakHolder.get(MCare.currentActivityHolder)) {
            MCare.currentActivityHolder = null;
            if (getResources().getBoolean(R.bool.cfg_debug_dashboard_enabled))
                DebugDashboard.getInstance().hide();
        }

        AppLogger.verbose(AppLogger.LogCategory.UI, "Lifecycle: Activity destroyed" +
                        " [Name: " + activity.getClass().getSimpleName() + "]"
        );

    }

    /**
     * Get current {@link Activity} that is being displayed at the moment if there is any, null
     * otherwise.
     *
     * @return current foreground activity, null if there is no activity in foreground.
     */
    public Activity getCurrentActivity() {
        // Returns null before any activity has resumed and after the last activity was destroyed.
        // A paused but still live activity is still returned.
        return WeakHolder.get(currentActivityHolder);
    }


    /**
     * Check whether application is currently running on background or not (in another words,
     * for example if user just left the application by pressing home key or whether he is using some
     * other application).
     *
     * @return true if app is currently on background, false if it's being used at the moment.
     */
    public boolean isInBackground() {
        // Reflects only the trim and resume events described on the field, not the activity
        // counters.
        return inBackground;
    }

    /**
     * Handles the local "newNotification" broadcast. It looks up the notification named by the
     * "pnId" extra in the repository and hands it to the home fragment's listener.
     */
    private class NotificationReceiver extends BroadcastReceiver {

        @SuppressWarnings("ConstantConditions")
        @Override
        public void onReceive(Context context, Intent intent) {

            String notificationId = intent.getStringExtra("pnId");

            // If the extra is missing, notificationId is null and the query is still built with
            // it. The empty-result branch below then logs the id as "null".
            PushNotificationQuery query = new PushNotificationQuery().withId(notificationId);
            List<PushNotification> query_results = PushNotificationRepository.getInstance(MCare.this).find(query, null, true);

            // The three branches are exclusive. No result and more than one result are both logged
            // as warnings and dropped. Only a result list of exactly one item reaches the
            // listener.
            if (CollectionUtils.isEmpty(query_results)) {
                AppLogger.warn(AppLogger.LogCategory.PERMSSNS, "Notification not found [Notification ID: " + notificationId + "]");
            } else if (query_results.size() > 1) {
                AppLogger.warn(AppLogger.LogCategory.PERMSSNS, "Found more than one notification with the same ID [Notification ID: " + notificationId + "]");
            } else if (query_results.size() > 0) {

                // Pass the new notification to the notification listener, if there is one
                HomeFragment homeFragment = HomeFragment.get();
                // Both the fragment and its listener may be absent. In either case the
                // notification is silently not forwarded.
                if (homeFragment!=null && homeFragment.getNotificationListener() != null) {
                    homeFragment.getNotificationListener().onNotificationChanged(
                            NotificationEventType.NotificationChangeType.NEW_NOTIFICATION,
                            query_results.get(0)
                    );
                }
            }
          
        }

    }
    
    // storing a push notification per request key
    public void putPnManager(String callApiUrl, PushNotification mPushNotification) {
        // Stores the notification under the given URL. A second call with the same URL replaces
        // the earlier entry.
        pnManagers.put(callApiUrl,mPushNotification);
    }
    // removing the push notification stored per request key
       public PushNotification removePnManager(String callApireq) {
        // Returns the stored notification and removes it. The result is null when nothing is
        // stored under that key.
        return pnManagers.remove(callApireq);
    }

    /**
     * Requires a HomeActivity to have started at least once in this process, because homeNavigator
     * is assigned only in onActivityStarted.
     */
    public void forwardToHome(String type) {
        homeNavigator.navigate(type);
    }

}
