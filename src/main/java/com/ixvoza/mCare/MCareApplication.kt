/*
 * Sets up the Android app process. onCreate starts Koin dependency injection, settles the locale,
 * logs system and device details, installs itself as the default uncaught-exception handler, pulls
 * SDK, analytics and messaging objects from Koin and starts them, and registers an activity
 * lifecycle tracker. initKoin must run first, because onCreate, onTrimMemory and onTerminate all
 * resolve objects with Koin's get. The background flag is shared state: onTrimMemory sets it when
 * the UI is hidden, the tracker's second callback clears it, and the tracker's first callback
 * reads it. Uncaught exceptions pass through a filter that swallows one off-main-thread case and
 * forwards all others to the previously installed handler.
 */
package com.ixvoza.mCare

import android.Manifest
import android.annotation.TargetApi
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.database.sqlite.SQLiteDatabaseCorruptException
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import android.webkit.WebView
import androidx.annotation.CallSuper
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.ContextCompat
import androidx.multidex.MultiDexApplication
import com.airbnb.android.react.lottie.LottiePackage
import com.facebook.react.PackageList
import com.facebook.react.ReactApplication
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.facebook.soloader.SoLoader
import com.huawei.hms.push.HmsMessaging
import com.ixvoza.mCare.analytics.AnalyticsTracker
import com.ixvoza.mCare.analytics.AnalyticsTracker2
import com.ixvoza.mCare.analytics.NetPerformController
import com.ixvoza.mCare.analytics.OmnitureTracker
import com.ixvoza.mCare.analytics.UdlTracker
import com.ixvoza.mCare.di.AppKoinModule
import com.ixvoza.mCare.di.analyticsModule
import com.ixvoza.mCare.di.getAppModule
import com.ixvoza.mCare.di.getChangePlanModule
import com.ixvoza.mCare.di.getLocalizationModule
import com.ixvoza.mCare.di.getMbeModule
import com.ixvoza.mCare.di.NetworkModule
import com.ixvoza.mCare.di.TrayModule
import com.ixvoza.mCare.mbe.MbeMessagingHandler
import com.ixvoza.mCare.react.RNModulePackage
import com.ixvoza.mCare.storage.AppPreferences
import com.ixvoza.mCare.utils.AppInfo
import com.ixvoza.mCare.utils.DateUtils2
import com.ixvoza.mCare.utils.DeviceInfo
import com.ixvoza.mCare.utils.DimensionUtils
import com.ixvoza.mCare.utils.MobileServicesUtils
import com.ixvoza.mCare.utils.ValueHolder
import com.ixvoza.mCare.utils.debug.AppLogger
import com.ixvoza.mCare.utils.debug.AppLogger.LogCategory
import com.ixvoza.mva.smapi.SecLibFacade
import org.koin.android.ext.android.get
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin

/**
 * Open so subclasses can replace the three open hooks: initKoin, createActivityLifecycleCallbacks
 * and isIgnorableGmsException. As an UncaughtExceptionHandler it has no effect until onCreate
 * installs it, and as a ReactApplication it supplies the lazily built host below.
 */
open class MCareApplication : MultiDexApplication(), Thread.UncaughtExceptionHandler, ReactApplication {

    companion object {
        /**
         * Filled by the init block as soon as the application object is constructed, before
         * onCreate runs, so static Java and Kotlin code can read instance through the JvmStatic
         * getter.
         */
        private var sInstance: ValueHolder<MCareApplication>? = null
        @JvmStatic val instance: MCareApplication
            get() = ValueHolder.resolve(sInstance)

        /**
         * This is the handler that was the process default when onCreate ran. uncaughtException
         * forwards every exception it does not swallow to it. If it was null, the safe call means
         * nothing further happens.
         */
        private var defaultExceptionHandler: Thread.UncaughtExceptionHandler? = null
    }

    /**
     * Set to true by onTrimMemory on TRIM_MEMORY_UI_HIDDEN and reset to false by the tracker's
     * second callback. isInBackground and isAppBackgrounded both return it unchanged.
     */
    var inBackground: Boolean = false
    /**
     * Assigned by the tracker's third callback. Until then dispatchStateEvent fires nothing.
     */
    var stateMachine: de.halfbit.tinymachine.TinyMachine? = null
    /**
     * Holds the id of the thread that ran onCreate and stays 0 until then. isIgnorableGmsException
     * compares the crashing thread against it to tell main-thread crashes apart.
     */
    private var mainThreadId: Long = 0
    /**
     * Set once in onCreate, so getCurrentActivity returns null before registration.
     */
    private var activityCallbacks: ActivityLifecycleTracker? = null


    init {
        initInstanceHolder()
    }

    private fun initInstanceHolder() {
        sInstance = ValueHolder.ofWeak(this)
    }

    /**
     * In the three combinations of the two checks other than the one tested below, nothing is
     * changed, so this method never switches push auto-init off.
     */
    private fun enableHuaweiPush() {
        val isGmsAvailable = MobileServicesUtils.isGmsAvailable(this)
        val isHmsAvailable = MobileServicesUtils.isHmsAvailable(this)

        // HMS is used only if GMS is not available and HMS is present on the device
        if (!isGmsAvailable && isHmsAvailable) {
            AppLogger.logInfo(LogCategory.MCARE, "Enabling Huawei Push Kit.")
            HmsMessaging.getInstance(this).isAutoInitEnabled = true
        }
    }

    /**
     * Builds one multi-line report of global device settings and writes it as a single info log
     * entry. Each getString result is concatenated as is, so an unset setting appears as the text
     * null.
     */
    private fun logSystemInfo() {
        val sb = StringBuilder()
        sb.appendLine("\n***************************************************************************************************")
        sb.appendLine("***************************System information *****************************************************")
        sb.appendLine("***************************************************************************************************")
        sb.appendLine("ADB_ENABLED:" + Settings.Global.getString(contentResolver, Settings.Global.ADB_ENABLED))
        sb.appendLine("AIRPLANE_MODE_RADIOS:" + Settings.Global.getString(contentResolver, Settings.Global.AIRPLANE_MODE_ON))
        sb.appendLine("ALWAYS_FINISH_ACTIVITIES:" + Settings.Global.getString(contentResolver, Settings.Global.ALWAYS_FINISH_ACTIVITIES))
        sb.appendLine("ANIMATOR_DURATION_SCALE:" + Settings.Global.getString(contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE))
        sb.appendLine("AUTO_TIME:" + Settings.Global.getString(contentResolver, Settings.Global.AUTO_TIME))
        sb.appendLine("AUTO_TIME_ZONE:" + Settings.Global.getString(contentResolver, Settings.Global.AUTO_TIME_ZONE))
        sb.appendLine("BLUETOOTH_ON:" + Settings.Global.getString(contentResolver, Settings.Global.BLUETOOTH_ON))
        sb.appendLine("BOOT_COUNT:" + Settings.Global.getString(contentResolver, Settings.Global.BOOT_COUNT))
        sb.appendLine("CONTACT_METADATA_SYNC_ENABLED:" + Settings.Global.getString(contentResolver, Settings.Global.CONTACT_METADATA_SYNC_ENABLED))
        sb.appendLine("DEBUG_APP:" + Settings.Global.getString(contentResolver, Settings.Global.DEBUG_APP))
        sb.appendLine("DEVELOPMENT_SETTINGS_ENABLED:" + Settings.Global.getString(contentResolver, Settings.Global.DEVELOPMENT_SETTINGS_ENABLED))
        sb.appendLine("DEVICE_PROVISIONED:" + Settings.Global.getString(contentResolver, Settings.Global.DEVICE_PROVISIONED))
        sb.appendLine("HTTP_PROXY:" + Settings.Global.getString(contentResolver, Settings.Global.HTTP_PROXY))
        sb.appendLine("INSTALL_NON_MARKET_APPS:" + Settings.Global.getString(contentResolver, Settings.Global.INSTALL_NON_MARKET_APPS))
        sb.appendLine("MODE_RINGER:" + Settings.Global.getString(contentResolver, Settings.Global.MODE_RINGER))
        sb.appendLine("NETWORK_PREFERENCE:" + Settings.Global.getString(contentResolver, Settings.Global.NETWORK_PREFERENCE))
        sb.appendLine("RADIO_CELL:" + Settings.Global.getString(contentResolver, Settings.Global.RADIO_CELL))
        sb.appendLine("RADIO_NFC:" + Settings.Global.getString(contentResolver, Settings.Global.RADIO_NFC))
        sb.appendLine("RADIO_WIFI:" + Settings.Global.getString(contentResolver, Settings.Global.RADIO_WIFI))
        sb.appendLine("SHOW_PROCESSES:" + Settings.Global.getString(contentResolver, Settings.Global.SHOW_PROCESSES))
        sb.appendLine("STAY_ON_WHILE_PLUGGED_IN:" + Settings.Global.getString(contentResolver, Settings.Global.STAY_ON_WHILE_PLUGGED_IN))
        sb.appendLine("TRANSITION_ANIMATION_SCALE:" + Settings.Global.getString(contentResolver, Settings.Global.TRANSITION_ANIMATION_SCALE))
        sb.appendLine("USB_MASS_STORAGE_ENABLED:" + Settings.Global.getString(contentResolver, Settings.Global.USB_MASS_STORAGE_ENABLED))
        sb.appendLine("USE_GOOGLE_MAIL:" + Settings.Global.getString(contentResolver, Settings.Global.USE_GOOGLE_MAIL))
        sb.appendLine("WAIT_FOR_DEBUGGER:" + Settings.Global.getString(contentResolver, Settings.Global.WAIT_FOR_DEBUGGER))
        sb.appendLine("WIFI_DEVICE_OWNER_CONFIGS_LOCKDOWN:" + Settings.Global.getString(contentResolver, Settings.Global.WIFI_DEVICE_OWNER_CONFIGS_LOCKDOWN))
        sb.appendLine("WIFI_MAX_DHCP_RETRY_COUNT:" + Settings.Global.getString(contentResolver, Settings.Global.WIFI_MAX_DHCP_RETRY_COUNT))
        sb.appendLine("WIFI_MOBILE_DATA_TRANSITION_WAKELOCK_TIMEOUT_MS:" + Settings.Global.getString(contentResolver, Settings.Global.WIFI_MOBILE_DATA_TRANSITION_WAKELOCK_TIMEOUT_MS))
        sb.appendLine("WIFI_NETWORKS_AVAILABLE_NOTIFICATION_ON:" + Settings.Global.getString(contentResolver, Settings.Global.WIFI_NETWORKS_AVAILABLE_NOTIFICATION_ON))
        sb.appendLine("WIFI_NETWORKS_AVAILABLE_REPEAT_DELAY:" + Settings.Global.getString(contentResolver, Settings.Global.WIFI_NETWORKS_AVAILABLE_REPEAT_DELAY))
        sb.appendLine("WIFI_NUM_OPEN_NETWORKS_KEPT:" + Settings.Global.getString(contentResolver, Settings.Global.WIFI_NUM_OPEN_NETWORKS_KEPT))
        sb.appendLine("WIFI_ON:" + Settings.Global.getString(contentResolver, Settings.Global.WIFI_ON))
        sb.appendLine("WIFI_SLEEP_POLICY:" + Settings.Global.getString(contentResolver, Settings.Global.WIFI_SLEEP_POLICY))

        // getInt throws when the setting is absent, and the broad catch turns that into a fixed
        // line instead of aborting the report. Any value other than DEFAULT or NEVER is reported
        // as NEVER_WHILE_PLUGGED.
        try {
            val wiFiPolicy = Settings.Global.getInt(contentResolver, Settings.Global.WIFI_SLEEP_POLICY)
            when (wiFiPolicy) {
                Settings.Global.WIFI_SLEEP_POLICY_DEFAULT -> sb.appendLine("WIFI_SLEEP_POLICY: WIFI_SLEEP_POLICY_DEFAULT")
                Settings.Global.WIFI_SLEEP_POLICY_NEVER -> sb.appendLine("WIFI_SLEEP_POLICY: WIFI_SLEEP_POLICY_NEVER")
                else -> sb.appendLine("WIFI_SLEEP_POLICY: WIFI_SLEEP_POLICY_NEVER_WHILE_PLUGGED")
            }
        } catch (settingNotFoundException: Exception) {
            sb.appendLine("Unable to get WIFI policy")
        }
        sb.appendLine("WIFI_WATCHDOG_ON:" + Settings.Global.getString(contentResolver, Settings.Global.WIFI_WATCHDOG_ON))
        sb.appendLine("WINDOW_ANIMATION_SCALE:" + Settings.Global.getString(contentResolver, Settings.Global.WINDOW_ANIMATION_SCALE))


        // Below API 33 the roaming flag comes from global settings. From API 33 on it is taken
        // from TelephonyManager, subject to the permission check below.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            sb.appendLine("DATA_ROAMING:" + Settings.Global.getString(contentResolver, Settings.Global.DATA_ROAMING))
        } else {
            AppLogger.logInfo(LogCategory.MCARE, "Needs a Special Handle for DATA_ROAMING value for targetSdkVersion 33 or higher")
            // The roaming state is read from TelephonyManager only once READ_PHONE_STATE is granted
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                AppLogger.logInfo(LogCategory.MCARE, "User don't give permission to access to READ_PHONE_STATE yet")
                sb.appendLine("DATA_ROAMING:" + "missing READ_PHONE_STATE permission ")
            } else {
                val telephonyManager = this.getSystemService(TELEPHONY_SERVICE) as TelephonyManager
                sb.appendLine("DATA_ROAMING:" + telephonyManager.isDataRoamingEnabled)
            }
        }
        sb.appendLine("***************************************************************************************************")

        AppLogger.logInfo(LogCategory.MCARE, sb.toString())
    }

    /**
     * Creates a notification channel (only required by Android Oreo+)
     */
    @TargetApi(Build.VERSION_CODES.O)
    private fun createNotificationChannel() {
        // getSystemService returns a nullable untyped value, so the safe cast below skips channel
        // creation without error if the service is missing or of another type.
        val manager = getSystemService(NOTIFICATION_SERVICE)

        // Uses channel id mCare. Notifications posted to this id on Oreo and later get the high
        // importance and vibration set here, and creating a channel with an existing id does not
        // add a second one.
        val channel = NotificationChannel("mCare", resources.getString(R.string.txt_global_notification_channel_name_mcare), NotificationManager.IMPORTANCE_HIGH)
        channel.enableVibration(true)
        (manager as? NotificationManager)?.createNotificationChannel(channel)
    }

    private val mReactNativeHost: ReactNativeHost by lazy {
        // The host object is built once, on first use, and reused afterwards.
        object : ReactNativeHost(this@MCareApplication) {
            /**
             * Developer support is forced off whatever the build type.
             */
            override fun getUseDeveloperSupport(): Boolean = false
            override fun getPackages(): List<ReactPackage> =
                    PackageList(this).packages.apply {
                        add(RNModulePackage())
                        add(LottiePackage())
                    }
        }
    }

    override fun getReactNativeHost(): ReactNativeHost = mReactNativeHost

    /**
     * Factory for the tracker registered in onCreate, open so subclasses can supply another one.
     * The three lambdas let the tracker read the background flag, clear it, and hand over a state
     * machine that dispatchStateEvent then uses.
     */
    open fun createActivityLifecycleCallbacks() = ActivityLifecycleTracker({
        isInBackground()
    }, {
        inBackground = false
    }, { sm ->
        stateMachine = sm
    })

    /**
     * Does nothing when event is null or when no state machine has been handed over yet.
     */
    fun dispatchStateEvent(event: String?) {
        event?.let { stateMachine?.fireEvent(it) }
    }

    fun isInBackground() = inBackground

    fun getCurrentActivity() = activityCallbacks?.currentActivity

    //region Koin init
    protected open fun initKoin() {

        // Every get call in this class resolves from these modules, so this must run before any of
        // them. A subclass overriding this method must still start Koin with definitions for each
        // type fetched in onCreate.
        startKoin {

            androidContext(this@MCareApplication)
            modules(listOf(
                    getLocalizationModule(),
                    getAppModule(),
                    NetworkModule.module,
                    analyticsModule,
                    getMbeModule(),
                    TrayModule.module,
                    getChangePlanModule(),
                    AppKoinModule.module
            ))
        }

    }
    //endregion

    /**
     * Checks whether the application is currently in background
     *
     * @return whether the application is currently in background
     */
    fun isAppBackgrounded() = inBackground

    /**
     * Order matters here. Koin starts first because later steps resolve objects from it. The
     * locale is applied before logging and SDK setup. The exception handler is installed only
     * after the info logs, so a crash before that point reaches the platform's default handler
     * directly.
     */
    override fun onCreate() {
        super.onCreate()

        // Initialize Koin for dependency injection
        initKoin()

        // ==================================================================================
        //  Initialize mCare
        // ==================================================================================
        AppLogger.logInfo(LogCategory.MCARE, "Initializing application...")

        // ==================================================================================
        //  Disable android native dark mode
        // ==================================================================================
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)

        // ==================================================================================
        //  Initialize preferred locale or system default
        // ==================================================================================
        val localePref = AppPreferences.localePref

        // Only when no locale is saved yet is the detected system locale stored. Later launches
        // keep the saved value, which getLocale reads back on the next line.
        if (!localePref.exists()) {
            AppLogger.logInfo(LogCategory.MCARE, "SETTING_LOCALE does not exist, initializing with system...")
            localePref.writeValue(AppPreferences.detectSystemLocale(this).toString())
        }

        DateUtils2.applyLocale(AppPreferences.getLocale())

        // ==================================================================================
        //  Log System Info
        // ==================================================================================
        logSystemInfo()

        // ==================================================================================
        //  Collect and log package information
        // ==================================================================================
        val appInfo: AppInfo = get<AppInfo>()


        // ==================================================================================
        //  Collect and log device information
        // ==================================================================================
        val deviceInfo: DeviceInfo = get<DeviceInfo>()

        AppLogger.logInfo(LogCategory.MCARE, "Found package information [Package: " + appInfo.packageName + "] [Name: " + appInfo.appName + "] [Version: " + appInfo.versionName + "]")
        AppLogger.logInfo(LogCategory.MCARE, "Found device information [Name: " + deviceInfo.deviceName + "] [OS Version: " + deviceInfo.osVersion + "] [Screen: " + (deviceInfo.screenWidth).toString() + "x" + (deviceInfo.screenHeight).toString() + "px " + DimensionUtils.pxToDp(this, deviceInfo.screenWidth).toString() + "x" + DimensionUtils.pxToDp(this, deviceInfo.screenHeight).toString() + "dp " + deviceInfo.dpi.toString() + "dpi]" + " [Low memory device: " + deviceInfo.isLowMemoryDevice() + "]")

        // ==================================================================================
        //  Initialize global exception handler
        // ==================================================================================
        mainThreadId = Thread.currentThread().id
        // The previous default is captured before this object replaces it, so uncaughtException
        // can delegate to it. If these two lines were swapped, the saved handler would be this
        // object, and forwarding would call uncaughtException on itself again.
        defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler(this)

        // ==================================================================================
        //  Initialize SDK instances
        // ==================================================================================
        get<SdkInitializer>().initialize()
        // Each of these calls resolves an object from Koin and starts it. A missing definition
        // throws here and ends onCreate before the remaining steps run.
        get<OmnitureTracker>().enableLogging()
        get<AnalyticsTracker>().initTealium()
        get<UdlTracker>().initTealium()
        get<AnalyticsTracker2>().ensureUdlData()
        get<NetPerformController>().start()

        // ==================================================================================
        //  MBE init
        // ==================================================================================
        get<MbeMessagingHandler>().initialize()

        // ==================================================================================
        //  Create notification channel (Android O+ only)
        // ==================================================================================
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel()
        }

        // ==================================================================================
        //  Add activity lifecycle listeners
        // ==================================================================================
        val callbacks = createActivityLifecycleCallbacks()
        // Stored before registration so getCurrentActivity can reach the same tracker that
        // receives the callbacks.
        activityCallbacks = callbacks
        registerActivityLifecycleCallbacks(callbacks)

        // ==================================================================================
        //  Enable WebView debug on debug builds
        // ==================================================================================
        if ((applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true)
        }

        // Called with the production environment on every build type, including debuggable ones.
        SecLibFacade.initialize(this, SecLibFacade.Environment2.PRODUCTION)

        // ==================================================================================
        //  Enable HUAWEI Push Kit (if available)
        // ==================================================================================
        enableHuaweiPush()

        // ==================================================================================
        //  Initialize SoLoader for React Native
        // ==================================================================================
        SoLoader.init(this, false);
    }

    /**
     * Runs on the crashing thread for any exception that no other handler caught. Only the case
     * recognized by isIgnorableGmsException is logged and returned from, which keeps the process
     * alive. Everything else goes to the saved default handler.
     */
    override fun uncaughtException(thread: Thread?, ex: Throwable?) {
        // ==================================================================================
        //  Handle uncaught exceptions
        // ==================================================================================
        val isSqliteDbCorruptException = ex?.cause is SQLiteDatabaseCorruptException
        //handle these ignorable exceptions
        if (isIgnorableGmsException(thread, ex)) {
            AppLogger.logFatal(LogCategory.MCARE, "The GMS playservices issue (Results have already been set Illegalstateexception) has occurred. Will avoid crashing app")
            return
        }

        defaultExceptionHandler?.uncaughtException(thread, ex)
    }

    /**
     * Example: an exception thrown on a background thread whose message contains Results have
     * already been set, whose cause is an IllegalStateException and whose first stack frame
     * mentions com.google.android.gms returns true. The same exception on the main thread returns
     * false at the thread-id check. A null thread skips that check entirely.
     */
    protected open fun isIgnorableGmsException(throwingThread: Thread?, exception: Throwable?): Boolean {
        if (exception == null) {
            return false
        }

        // Ignores the GMS IllegalStateException "Results have already been set" when it is thrown off the main thread

        if (throwingThread != null && mainThreadId == throwingThread.id) {
            return false;
        }

        // The cause's type is tested, but the message and stack trace are taken from the outer
        // exception itself. getOrNull turns an empty stack trace into a false result instead of an
        // index error.
        if (exception.cause is IllegalStateException) {
            // Check the top stack frame (the first element of the stack trace)
            val stackTrace = exception.stackTrace;

            if (stackTrace.getOrNull(0)?.toString()?.contains("com.google.android.gms") == true && exception.message?.contains("Results have already been set") == true) {
                return true;
            }
        }

        return false;
    }

    @CallSuper
    override fun onTerminate() {
        AppLogger.logInfo(LogCategory.MCARE, "Application is being terminated.")
        get<MbeMessagingHandler>().unregisterReceiver()
        super.onTerminate()
    }

    /**
     * A fresh DeviceInfo is resolved on each call, so the RAM figures reflect the moment of the
     * event.
     */
    override fun onTrimMemory(level: Int) {

        val deviceInfo: DeviceInfo = get<DeviceInfo>()

        // Only RUNNING_CRITICAL is logged as a warning. Every other level is logged verbosely, and
        // among those only UI_HIDDEN marks the app as backgrounded.
        if (level == TRIM_MEMORY_RUNNING_CRITICAL)
            AppLogger.logWarning(LogCategory.MCARE, "Critical trim memory event received [Available RAM: " + deviceInfo.getAvailableRam() + "MB] [Used RAM: " + deviceInfo.getUsedRam() + "MB].")
        else {
            AppLogger.logVerbose(LogCategory.MCARE, "Non-critical trim memory event received [Available RAM: " + deviceInfo.getAvailableRam() + "MB] [Used RAM: " + deviceInfo.getUsedRam() + "MB] [Level: " + level.toString() + "]")
            // The UI is no longer visible, so the app is treated as backgrounded
            if (level == TRIM_MEMORY_UI_HIDDEN) {
                AppLogger.logVerbose(LogCategory.MCARE, "App went to background")
                // The flag is never cleared in this method. Returning to the foreground is
                // reported only through the tracker's second callback.
                inBackground = true
            }
        }

        // The superclass receives the level after logging, whatever branch was taken.
        super.onTrimMemory(level)
    }
}
