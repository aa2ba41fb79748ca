package com.tm.monitoring;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.location.Location;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.network.apis.LocationApi;
import com.network.apis.SystemInfo;
import com.tm.cell.CellSnapshot2;
import com.tm.configuration.ConfigFileRepository;
import com.tm.configuration.CoreConfig;
import com.tm.configuration.RemoteConfigUpdater;
import com.tm.device.DisplayState;
import com.tm.device.OptimizerAppList;
import com.tm.device.subscription.DualSimInfo;
import com.tm.hbs.HeartBeatMonitor;
import com.tm.lifecycle.LifecycleController;
import com.tm.lifecycle.LifecycleStateAdapter;
import com.tm.lifecycle.LifecycleStateMachine;
import com.tm.location.LocationBuffer;
import com.tm.location.LocationTracker;
import com.tm.message.Message2;
import com.tm.monitoring.battery.BatteryStatus;
import com.tm.monitoring.servicehelper.ServiceScheduler;
import com.tm.observer.ConnectivityListener;
import com.tm.observer.ObserverHub;
import com.tm.permission.AndroidPermissionChecker;
import com.tm.permission.PermissionChecker;
import com.tm.permission.PermissionEntry;
import com.tm.permission.PermissionFlags;
import com.tm.permission.PermissionManager;
import com.tm.prefs.local.AppPrefs;
import com.tm.prefs.local.DeviceIds;
import com.tm.prefs.local.SharedPrefsHolder;
import com.tm.prefs.local.TrafficPrefs;
import com.tm.qos.QosTracker;
import com.tm.qos.ServiceStateSnapshot;
import com.tm.roaming.RoamingDetector;
import com.lanberio.runtime.DeviceRuntime;
import com.lanberio.runtime.NetPerformClasses;
import com.lanberio.runtime.RuntimeBuilder;
import com.tm.runtime.interfaces.TelephonyInfoProvider;
import com.tm.scheduler.TaskScheduler;
import com.tm.scheduling.Schedulers;
import com.tm.tasks.FileTaskRepository;
import com.tm.tasks.TaskManager;
import com.tm.tasks.id.RemoteTaskId;
import com.tm.tasks.id.RemoteTaskIdStore;
import com.tm.tracing.MemoryTracer;
import com.tm.tracing.ServiceTracer;
import com.tm.tracing.apps.TotalTrafficStore;
import com.tm.tracing.packages.PackageCollector;
import com.tm.tracing.packages.PackageSnapshot;
import com.tm.transmission.EmptyTransmissionListener;
import com.tm.transmission.ServerHelper;
import com.tm.transmission.TransmissionListener;
import com.tm.transmission.TransmissionRequest;
import com.tm.transmission.TransmissionResult;
import com.tm.util.ErrorLogger;
import com.tm.util.FileStore;
import com.tm.util.MessageStore;
import com.tm.util.NetPerformInitializer;
import com.tm.util.OptInManager;
import com.tm.util.SharePoint;
import com.tm.util.StatsDatabase;
import com.tm.util.logging.TaskLogger;
import com.ixvoza.netperform.NetPerformException;
import com.ixvoza.netperform.NetPerformStatus;
import com.ixvoza.netperform.StateListener;
import com.ixvoza.netperform.runtime.NetPerformService;

import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Process-wide singleton created by init(). It reacts to lifecycle state changes, transmission
 * callbacks and scheduler ticks. Several static getters read `instance` without a null check and
 * throw before init(); others return null, "" or 0 instead.
 */
public final class MonitorManager implements LifecycleStateMachine.StateListener, TransmissionListener, ServiceScheduler.TickListener {

    /**
     * Only the application context is kept, because the constructor calls getApplicationContext(),
     * so the static reference never holds an Activity.
     */
    @SuppressLint("StaticFieldLeak")
    static MonitorManager instance;

    /**
     * Application context
     */
    final Context            appContext;

    /**
     * Collected errors and exceptions
     */
    @NonNull
    private final ExceptionCollector errorReporter  = new ExceptionCollector();

    @NonNull
    private final MessageStore       tagHeaders         = new MessageStore();

    /**
     * Tracks the location of the device
     */
    @NonNull
    private final LocationTracker locationTracker  = new LocationTracker();

    /**
     * Permission state
     */
    private final PermissionManager permissionState      = new PermissionManager();
    private final CoreConfig config;
    private final PermissionFlags permissionProvider;

    @VisibleForTesting
    PermissionChecker permissionChecker;

    /**
     * specify if monitor is enabled or not
     */
    private boolean                 monitorAllowed      = true;

    /**
     * Callback registry
     */
    private final CallbackRegistry eventStore = new CallbackRegistry();

    @NonNull
    private final DisplayState      deviceState    = DisplayState.INSTANCE;

    private final OptInManager taskPipeline = new OptInManager();

    /**
     * Lifecycle controller.
     */
    @VisibleForTesting
    LifecycleController                lifecycle       = LifecycleController.create(this);

    /**
     * Service helper.
     */
    private final ServiceScheduler serviceHelper   = ServiceScheduler.create();

    /**
     * Package collector
     */
    private final PackageCollector packageTracker = new PackageCollector();

    /**
     * Observer hub
     */
    private ObserverHub observerManager;

    /**
     * Guards start and stop requests
     */
    private final ReentrantLock            lock                = new ReentrantLock();

    /**
     * Task manager
     */
    @NonNull
    private TaskManager configHandler;

    @NonNull
    private RemoteTaskIdStore                taskIdManager;

    @NonNull
    private RemoteConfigUpdater remoteConfigUpdater;

    /**
     * Task scheduler
     */
    @NonNull
    private TaskScheduler scheduler;

    /**
     * File storage
     */
    private StatsDatabase          dumpStorage;

    /**
     * Local prefs
     */
    ActivityCounters                                      localPrefs;

    /**
     * App info
     */
    private AppInfo               appInfo;

    @NonNull
    private SharePoint reportWriter;

    /**
     * Traces the reasons the service was started
     */
    @NonNull
    private ServiceTracer serviceTracer;

    private EventEngine               dataSender;

    @Nullable
    protected TmMonitor core;

    @NonNull
    private final OptimizerAppList optimizerAppList = new OptimizerAppList();

    private final RoamingDetector roamingTracker = new RoamingDetector();

    /**
     * Private: only init() creates the instance. Shared preferences are set up here, so they exist
     * before initialize() runs.
     */
    private MonitorManager(Context context, CoreConfig config) {
        this.appContext = context.getApplicationContext();
        this.config = config;
        this.permissionProvider = config.getPermissions();
        // Not final, so tests can swap in another checker; getPermissionChecker() returns whatever
        // is set here.
        this.permissionChecker = new AndroidPermissionChecker(context);

        // Initialize shared preferences
        SharedPrefsHolder.init(context, config);
    }

    /**
     * Entering the active state
     */
    private void runPendingTasks() {
        taskPipeline.optIn();
    }

    /**
     * Entering the heartbeat state
     */
    private void flushHeartbeat() {
        HeartBeatMonitor.obtain(appContext).register();
    }

    /**
     * Activate the lifecycle and start the NetPerform service
     */
    private void resetServices() {
        // The lifecycle is activated before the service is started. Both resumeMonitor() and
        // handleStartSignal() go through this.
        lifecycle.activate();
        startNetPerform();
    }

    /**
     * Start all services including heartbeat service
     */
    private void startServices() {
        // Schedulers must be started before anything is handed to background(). startMonitor()
        // runs asynchronously, so core stays null for a while after STARTING is entered, and
        // callers must tolerate that.
        Schedulers.resumeAll();
        ServerHelper.addListener(this);
        scheduleHourlyJob();
        permissionChecker.initDefaults();
        Schedulers.getComputationScheduler2().execute(
                this::startMonitor
        );
    }

    /**
     * Scheduling hourly jobs
     */
    private void scheduleHourlyJob() {
        // alarm id 10121984, repeated every hour
        serviceHelper.schedulePeriodic(10121984, 3600000L);
    }

    /**
     * Install crash handler
     */
    private void installCrashHandler() {
        // The current default handler is captured first and passed to CrashReporter. Installation
        // then happens on a separate thread. Any exception while building the reporter is
        // swallowed, so initialize() continues without it.
        try {
            final Thread.UncaughtExceptionHandler currentHandler = Thread.getDefaultUncaughtExceptionHandler();
            final CrashReporter crashHandler     = new CrashReporter(currentHandler);
            new Thread(() -> setCrashHandler(crashHandler)).start();
        } catch (Exception e) {
        }
    }

    /**
     * Set crash handler
     */
    private void setCrashHandler(CrashReporter crashHandler) {
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);
    }

    /**
     * Stop monitor services
     */
    private void stopMonitor() {
        // refreshAll(false) runs while core is still set, because createHelper() hands the current
        // core to DataRefresher. Clearing core first would give it null. The last step cancels
        // every alarm, including the hourly and the after-reboot ones.
        taskPipeline.recordOptOut();
        createHelper().refreshAll(false);
        core = null;
        serviceHelper.cancel();
    }

    /**
     * Leaving the active state
     */
    private void onActiveState() {
        // core can still be null if startMonitor() has not finished. Schedulers are shut down
        // last, after observers and the event engine; the next STARTING starts them again.
        if (core != null) {
            core.stopMonitoring();
        }
        stopObservers();
        Schedulers.cancelAll();
    }

    /**
     * Leaving the heartbeat state
     */
    private void onHeartbeat() {
        // Skipped when no HeartBeatMonitor instance exists.
        if (HeartBeatMonitor.getInstance() != null) {
            HeartBeatMonitor.getInstance().unregister();
        }
    }

    /**
     * Start and bind the NetPerform service
     */
    private void startNetPerformService() {
        // IllegalStateException is dropped without being reported. Any other failure goes into the
        // error report and is not rethrown.
        try {
            NetPerformService.start(appContext, NetPerformClasses.INSTANCE.getServiceClass());
            NetPerformService.bind(appContext, NetPerformClasses.INSTANCE.getServiceClass());
        } catch (IllegalStateException ignore) {
            // ignored
        } catch (Exception e) {
            reportException(e);
        }
    }

    private void startNetPerform() {
        startNetPerformService();
    }

    /**
     * Stop observers and the event engine
     */
    private void stopObservers() {
        // observerManager is only set by initialize(), so this throws if called before it.
        // dataSender is copied to a local so the null check and cancelPending() see the same object.
        observerManager.releaseAll();
        EventEngine dataSender = this.dataSender;
        if (dataSender != null) {
            dataSender.cancelPending();
        }
    }

    /**
     * Null before init().
     */
    public static PermissionFlags getPermissionProvider() {
        return instance != null ? instance.permissionProvider : null;
    }

    /**
     * Null before init().
     */
    public static CoreConfig getConfig() {
        return instance != null ? instance.config : null;
    }

    /**
     * Resets the app tracer of the running monitor
     */
    public void clearSessionData() {
        if (core != null) {
            core.getAppTracer().reset();
        }
    }

    /**
     * Refresh the subscription information
     */
    public void refreshSubscription() {
        if (this.getSubscriptionInfo() != null)
            this.getSubscriptionInfo().refresh();
    }

    public static Context getContext() {
        // No null check: throws before init().
        return instance.appContext;
    }

    private void sendTransmission(TransmissionRequest request) {
        if (core != null) {
            core.transmit(request);
        }
    }

    /*
     * Lifecycle Controller Events Processing
     */

    /**
     * Start monitor
     */
    private void startMonitor() {
        // MONITOR_STARTED is sent only after the core exists and its phone listeners are
        // registered.
        core = new TmMonitor(this);
        core.registerPhoneListeners();
        core.checkUpdateState();
        lifecycle.sendEvent(LifecycleStateMachine.Event.MONITOR_STARTED);
    }

    public void addHeader(@NonNull ReportSource header) {
        tagHeaders.add(header);
    }

    /**
     * @return whether monitoring is allowed, judged by the API level and the running processes visible to the app
     */
    private boolean isAppForeground() {

        // From API 23 this always returns false, so isEnabled() is false there.
        if (DeviceRuntime.getSdkVersion() >= 23) {
            return false;
        }

        // On API 21–22: an empty process list gives false; one entry gives true only when it is
        // not this process's pid; more than one entry gives true. Below 21, or when the lookup
        // throws, the result is true.
        if (DeviceRuntime.getSdkVersion() >= 21) {
            try {
                List<ActivityManager.RunningAppProcessInfo> procs = DeviceRuntime.getActivityManagerAccess().getRunningAppProcesses();

                if (!procs.isEmpty()) {
                    if (procs.size() == 1) {
                        int apPid = android.os.Process.myPid();
                        return (procs.get(0).pid != apPid);
                    } else {
                        return true;
                    }
                }
                return false;
            } catch (Exception e) {
                reportException(e);
            }
        }

        return true;
    }

    /**
     * Initialize monitor
     *
     * @throws NetPerformException if the SDK has been downgraded
     */
    public void initialize() throws NetPerformException {

        // Must run after init(). Order matters: configHandler comes before scheduler, which takes
        // it, and scheduler comes before dataSender, which takes it. appInfo must be set before
        // the device getters are used.
        appInfo = AppInfo.create(appContext);

        observerManager = new ObserverHub(appContext, lifecycle);
        observerManager.addPermissionStateListener(new com.tm.observer.StateListener() {
            @Override
            public void onEnabled() {
            }

            @Override
            public void onDisabled() {
                // Losing the required permissions sends ACTIVATE to the lifecycle;
                // regaining them does nothing.
                MonitorManager.instance.lifecycle.sendEvent(LifecycleStateMachine.Event.ACTIVATE);
            }
        });

        this.configHandler = new TaskManager(new FileTaskRepository(config));
        this.scheduler = new TaskScheduler(configHandler);
        this.serviceTracer = new ServiceTracer(permissionProvider.isTmsTrace(), this);

        eventStore.registerSampleListener(taskPipeline);
        serviceHelper.addListener(this);

        // Check for downgrade
        SdkVersionTracker.InstallState installState = SdkVersionTracker.detectInstallState();
        // Thrown before storage is opened and before syncVersionCode() at the end, so a rejected
        // start leaves the stored version unchanged.
        if (installState == SdkVersionTracker.InstallState.DOWNGRADED) {
            final String failureMessage = SdkVersionTracker.describeVersionChange();
            throw new NetPerformException("Invalid downgrade of NetPerform SDK: " + failureMessage + "!");
        }

        dumpStorage = new StatsDatabase(appContext, config);

        localPrefs = TrafficPrefs.loadStats();

        // dump file name; the result is not used
        new StringBuilder().append(appInfo.getVersionName()).append("-").append(appInfo.getVersionCode()).append(".dump");

        installCrashHandler();

        packageTracker.start();

        dataSender = new EventEngine(scheduler);
        permissionState.load();

        // This value is what isEnabled() reports from now on.
        this.monitorAllowed = isAppForeground();

        reportWriter = new SharePoint(appContext);
        // Needs dumpStorage, so it must come after the database is created.
        taskIdManager = new RemoteTaskIdStore(dumpStorage);

        remoteConfigUpdater = new RemoteConfigUpdater(new ConfigFileRepository(config), appContext, config);
        eventStore.registerSampleListener(remoteConfigUpdater);

        SdkVersionTracker.syncVersionCode();
    }

    /**
     * Does nothing before init().
     */
    static void appendErrorLog(StringBuilder reportWriter) {
        if (instance != null) {
            instance.errorReporter.appendTo(reportWriter);
        }
    }

    static void appendReport(StringBuilder report) {
        if (instance != null) {
            instance.reportWriter.appendTo(report);
        }
    }

    /**
     * @return current monitor instance
     */
    @Nullable
    public static TmMonitor getCore() {
        // Throws before init(). Returns null until startMonitor() has run, and again after
        // stopMonitor().
        return instance.core;
    }

    /**
     * @return the version code from the app info
     */
    public static int getVersionCode() {
        // Returns 0 or "" before init(). appInfo is only set by initialize(), so between init()
        // and initialize() these getters throw.
        return instance != null ? instance.appInfo.getVersionCode() : 0;
    }

    /**
     * Return the app's package name
     */
    public static String getPackageName() {
        return instance != null ? instance.appInfo.getPackageName() : "";
    }

    public static String getVersionName() {
        return instance != null ? instance.appInfo.getVersionName() : "";
    }

    /**
     * Return the app label
     */
    public static String getAppLabel() {
        return instance != null ? instance.appInfo.getAppLabel() : "";
    }

    public static PermissionChecker getPermissionChecker() {
        return instance != null ? instance.permissionChecker : null;
    }

    /**
     * Returns information about the current physical location.
     *
     * @return the last known location, or null
     */
    @Nullable
    public static Location getLastLocation() {
        return LocationApi.getLastLocation();
    }

    /**
     * @return the location from the location tracker, or null if location is not allowed
     */
    @Nullable
    public static Location getTrackedLocation() {
        // Throws before init(). Returns null when location is not allowed, without asking the
        // tracker.
        if (!instance.permissionProvider.isLocationGps()) {
            return null;
        }
        return instance.locationTracker.getLastLocation();
    }

    /**
     * Start location tracking; it is stopped again after 10 seconds
     */
    public void startLocationTracking(int locationMode) {
        // The automatic stop after 10 × 1000 ms = 10 s is posted only when a core exists. Without
        // one, tracking runs until stopLocationTracking(). Failures are reported, not thrown.
        try {
            locationTracker.startUpdates(locationMode);
            if (MonitorManager.instance.core != null) {
                MonitorManager.instance.core.handler.postDelayed(locationTracker::stopUpdates, 10 * 1000);
            }
        } catch (Exception e) {
            MonitorManager.reportException(e);
        }

    }

    /**
     * Stop location tracking
     */
    public void stopLocationTracking() {
        locationTracker.stopUpdates();
    }

    /**
     * Resume monitor
     */
    public void resumeMonitor() {
        // Re-arms the hourly alarm that stopMonitor() cancelled, then reactivates the lifecycle.
        taskPipeline.initialize();
        scheduleHourlyJob();
        resetServices();
    }

    /**
     * Pause monitor
     */
    public void pauseMonitor() {
        // Stops observers and the event engine but leaves core set; only core.finish() is called
        // on it.
        stopObservers();
        if (core != null) {
            core.finish();
        }
    }

    /**
     * This method checks whether monitor enabled or not.
     * @return True if monitor is enabled
     */
    public boolean isEnabled() {
        return monitorAllowed;
    }

    public void postEvent(EventMessage callback) {
        if (dataSender != null) {
            dataSender.postEvent(callback);
        }
    }

    /**
     * Logs the exception and keeps it for the error report
     */
    public static void reportException(Exception e) {
        // Before init() exceptions are dropped. Anything thrown while reporting is swallowed, so
        // this never throws.
        try {
            if (MonitorManager.instance != null) {
                NetPerformInitializer.DebugLog.log(NetPerformInitializer.DebugLog.LogCategory.ERROR, e.toString());
                ErrorLogger.logExceptionWithTag("RO.Monitor", e);
                MonitorManager.instance.errorReporter.collect(e);
            }
        } catch (Exception ignorable) {
            // ignorable
        }
    }

    /**
     * Reports a throwable; non-exceptions are wrapped in an exception
     */
    public static void reportThrowable(Throwable t) {
        // Null is ignored. Non-Exception throwables are wrapped; for example, an OutOfMemoryError
        // without a message becomes Exception("RO.caughtError: java.lang.OutOfMemoryError").
        if (t != null) {
            try {
                if (t instanceof Exception) {
                    reportException((Exception) t);
                } else {
                    reportException(new Exception("RO.caughtError: " + t.toString()));
                }
            } catch (Exception e) {
                reportException(e);
            }
        }
    }

    /**
     * Notified when a lifecycle state has been entered
     */
    @Override
    public void onStateEntered(LifecycleStateMachine.State newState) {
        // Only STARTING, ACTIVE, INACTIVE and HEARTBEAT have entry work; any other state is
        // ignored.
        switch (newState) {
            case STARTING:
                startServices();
                break;

            case ACTIVE:
                runPendingTasks();
                break;

            case INACTIVE:
                stopMonitor();
                break;

            case HEARTBEAT:
                flushHeartbeat();
                break;

            default:
                break;

        }
    }

    /**
     * Notified when a lifecycle state has been left
     */
    @Override
    public void onStateExited(LifecycleStateMachine.State newState) {
        // Only ACTIVE and HEARTBEAT have exit work.
        switch (newState) {
            case ACTIVE:
                onActiveState();
                break;

            case HEARTBEAT:
                onHeartbeat();
                break;

            default:
                break;
        }

    }

    /**
     * @return {@code true} once the monitor has been created
     */
    public static boolean isInitialized() {
        return instance != null;
    }

    /**
     * Checks whether monitoring is permitted by the location permissions
     * @return true if can monitor
     */
    public static boolean canMonitor() {
        // Throws before init(). True with full location access. With foreground-only location, it
        // is true only while a core exists and is paused.
        return instance.permissionChecker.hasLocationAccess() ||
                (instance.permissionChecker.hasLocationWithoutBackground() && instance.core != null && instance.core.isPaused());
    }

    public static long getRunningSeconds() {
        long nowMillis = SystemInfo.getNowMillis();

        // Integer division by 1000; for example, 125999 ms gives 125 s. Returns 0 without an
        // instance or core.
        return instance != null && instance.core != null ?
                (nowMillis - instance.core.getStartTime()) / 1000 :
                0;
    }

    /**
     * Get event tracker
     */
    @NonNull
    public ObserverHub getObserverManager() {
        return observerManager;
    }

    public RoamingDetector getRoamingTracker() {
        return roamingTracker;
    }

    /**
     * Get lifecycle manager
     */
    @Nullable
    public static LifecycleController getLifecycle() {
        return instance != null ? instance.lifecycle : null;
    }

    /**
     * @return local shared preferences
     */
    public static ActivityCounters getLocalPrefs() {
        return instance.localPrefs;
    }

    /**
     * @return the stored version code
     */
    public static int getStoredVersion() {
        return AppPrefs.getLastVersionCode();
    }

    /**
     * @return {@code true} if user only permission is enabled
     */
    public static boolean hasUserOnlyPermission() {
        return instance != null && instance.getPermissionState() != null && instance.getPermissionState().isGranted(PermissionEntry.PermissionType.USER_ONLY);
    }

    /**
     * @return file storage
     */
    public static StatsDatabase getFileStorage() {
        return instance.dumpStorage;
    }

    /**
     * Write the record to the metadata file
     * @param metaData - encoded record
     */
    private void writeMetadata(byte[] metaData) {
        // Hands the write to the io scheduler and returns before the data is on disk.
        writeFileAsync(metaData, "ro_metadata.dat");
    }

    /**
     * Write tagged headers to the metadata file
     */
    void writeMetadataTags() {
        // Tags are written only when the metadata file already exists. Each header is stored under
        // "tag_headers" as key=value#; for example, key "net" with value "4g" gives "net=4g#".
        if (FileStore.exists("ro_metadata.dat")) {
            for (ReportSource header : tagHeaders.getAllMessages()) {
                appendMetadataTag("tag_headers", header.getVersion() + "=" + header.getTag() + '#');
            }
        }
    }

    private static void writeFile(byte[] metaData, String s) {
        FileStore.appendFile(metaData, s);
    }

    public void writeFileAsync(byte[] metaData, final String filekey) {
        Schedulers.getIoScheduler2().execute(() ->
                writeFile(metaData, filekey));
    }

    /**
     * Writes meta data to file
     *
     * @param key
     *          tag name
     * @param value
     *          tag value
     */
    public void appendMetadataTag(String key, String value) {
        // A null key or value is ignored. Nothing is written when encodeRecord() returns null.
        if (key == null || value == null) {
            return;
        }
        byte[] rec = FileStore.encodeRecord(key.getBytes(), value.getBytes());
        if (rec != null) {
            writeMetadata(rec);
        }
    }

    /**
     * Returns the status of permissions
     */
    public PermissionManager getPermissionState() {
        return permissionState;
    }

    @NonNull
    public OptimizerAppList getOptimizerAppList() {
        return optimizerAppList;
    }

    @NonNull
    public DisplayState getDeviceState() {
        return deviceState;
    }

    @NonNull
    public MessageStore getTagHeaders() {
        return tagHeaders;
    }

    @NonNull
    public SharePoint getReportWriter() {
        return reportWriter;
    }

    @NonNull
    public TaskScheduler getScheduler() {
        return scheduler;
    }

    /**
     * @return QOS engine
     */
    public QosTracker getQosEngine() {
        // With a core, the tracker is updated before being returned. Without one, every call
        // returns a new, separate tracker.
        TmMonitor monitor = core;
        if (monitor != null) {
            monitor.getQosData().refreshState();
            return monitor.getQosData();
        } else {
            return new QosTracker();
        }
    }

    /**
     * @return current QoS state info
     */
    @Nullable
    public ServiceStateSnapshot getQosInfo() {
        if (core != null) {
            return core.getCurrentQosInfo();
        } else {
            return ServiceStateSnapshot.createDefault();
        }
    }

    /**
     * Get Location information
     * @return Location information
     */
    @Nullable
    public LocationBuffer getLocationInfo() {
        LocationBuffer loc = null;

        if (core != null) {
            loc = core.getLocationMonitor();
        }

        return loc;
    }

    public MemoryTracer getMemoryTracer() {
        // Without a core, a new empty tracer is returned on every call.
        return getCore() != null ? getCore().getMemoryTracer() : new MemoryTracer();
    }

    /**
     * Get cell information
     *
     * @return {@link CellSnapshot2} the cell information, or null if it is not allowed
     */
    @Nullable
    public static CellSnapshot2 getCellInfo(TelephonyInfoProvider dualSlotSignalService) {
        // Throws before init(). When cell info is not allowed, returns null without querying the
        // provider.
        return MonitorManager.instance.permissionProvider.isLocationCell() ? dualSlotSignalService.getCellLocation() : null;
    }

    /**
     * Get active subscription information
     * @return {@link DualSimInfo} SIMInformation
     */
    @Nullable
    public DualSimInfo getSubscriptionInfo() {
        return core != null ? core.getSubscriptionInfo() : null;
    }

    /**
     * Get Battery information
     * @return Battery Information
     */
    @NonNull
    public BatteryStatus getBatteryState() {
        return core != null ? core.getBatteryInfo() : new BatteryStatus();
    }

    /**
     * @return the collected packages
     */
    public List<PackageSnapshot> getPackageList() {
        return packageTracker.getPackages();
    }

    /**
     * @return the app usage monitor, or null if the monitor is not running
     */
    public TotalTrafficStore getAppTracker() {
        return core != null ? core.getAppUsageMonitor() : null;
    }

    public CdrData[] getSessionBatches() {
        return core != null && core.getSessionTracker() != null ? core.getSessionTracker().getStoredBuckets() : null;
    }

    /**
     * @return the last message, or null
     */
    @Nullable
    public Message2 getLastMessage() {
        return core != null ? core.getWifiMonitor().getWifiMessage() : null;
    }

    /**
     * This method sends a message with an option opt-in mode
     */
    public void sendMessage(Message2 message) {
        // Sent with opt-in mode and the message's toString() as identifier. Without a core nothing
        // is sent.
        sendTransmission(
                new TransmissionRequest()
                .setOptInMode()
                .setIdentifier(message.toString()));
    }

    /**
     * This method sends a message with an option opt-out mode and registers to transmission result callbacks
     */
    public void sendMessageTo(Message2 message, TransmissionListener transmissionCallbacks) {
        // The caller's callbacks travel with the request. This manager's own listener is removed
        // from ServerHelper first; only startServices() adds it back. Without a core the request
        // is dropped and the callbacks are not invoked.
        TransmissionRequest request = new TransmissionRequest(transmissionCallbacks)
                .setOptOutMode()
                .setIdentifier(message.toString());

        ServerHelper.removeListener(this);
        sendTransmission(request);
    }

    /**
     * @return the callback registry
     */
    public static CallbackRegistry getEventStore() {
        return instance.eventStore;
    }

    public void handleStartSignal(@Nullable StateListener listener) {
        // tryLock: a start request that arrives while another start or stop holds the lock is
        // dropped, not queued, and its listener is not added.
        if (lock.tryLock()) {
            try {

                if (listener != null) {
                    // add listener
                    lifecycle.addListener(new LifecycleStateAdapter(lifecycle, listener));
                }

                taskPipeline.setDefaultOptIn();
                resetServices();

            } finally {
                lock.unlock();
            }
        }
    }

    /**
     * Same tryLock rule as handleStartSignal(): a concurrent request is dropped along with its
     * listener.
     */
    public void handleStopSignal(@Nullable StateListener listener) {
        if (lock.tryLock()) {
            try {

                if (listener != null) {
                    // add listener
                    lifecycle.addListener(new LifecycleStateAdapter(lifecycle, listener));
                }

                taskPipeline.setOptOut();
                lifecycle.deactivate();

            } finally {
                lock.unlock();
            }
        }
    }

    /**
     * The first call wins. Later calls return the existing instance and ignore their context and
     * config. The runtime is built before the constructor runs.
     */
    public static MonitorManager init(Context ctx, CoreConfig config) {

        if (instance == null) {
            new RuntimeBuilder().build(ctx);
            instance = new MonitorManager(ctx, config);
        }

        return instance;
    }

    public static MonitorManager getInstance() {
        return instance;
    }

    /**
     * New random ids; the user id that NetPerformContext.getUserID() reads goes to the listener
     * on the main thread.
     */
    public void resetUserId(com.ixvoza.netperform.NetPerformContext.UserIdListener listener) {
        DeviceIds.clearRandomIds();
        final String id = DeviceIds.getRandomId2();
        Schedulers.getMainScheduler2().execute(() -> listener.onUserId(id));
    }

    public void initNetPerform(NetPerformStatus.InitListener listener) {
        // On the first transmission start: random ids are cleared, the pipeline is marked active,
        // and the optional listener gets the status on the main thread.
        EmptyTransmissionListener pending = new EmptyTransmissionListener() {
            @Override
            public void onStart(@NonNull TransmissionResult result) {
                DeviceIds.clearRandomIds();
                taskPipeline.optIn();

                if (listener != null) {
                    Schedulers.getMainScheduler2().execute(() -> listener.onInit(NetPerformStatus.getStatus()));
                }
            }
        };

        taskPipeline.recordOptOut(pending);
    }

    public void scheduleAfterReboot() {
        // one-shot alarm id 26031989, delayed by 40 seconds
        serviceHelper.schedule(26031989, 40000L);
    }

    @NonNull
    public ServiceTracer getServiceTracer() {
        return serviceTracer;
    }

    /**
     * Get Task manager
     */
    @NonNull
    public TaskManager getTaskQueue() {
        return configHandler;
    }

    @NonNull
    public DataRefresher createHelper() {
        // Creates a new helper on every call, bound to core as it is at that moment, which may be
        // null.
        return new DataRefresher(core, dumpStorage);
    }

    @Override
    public void onTasksReceived(List<RemoteTaskId> tasks) {
        // Only the due ids are loaded; every received task is logged, together with
        // whether it was known.
        List<Long> knownIds = taskIdManager.acknowledge(tasks);
        for (Long id : knownIds) {
            long longValue = id;
            configHandler.requestTaskLoad(longValue);
        }
        for (RemoteTaskId task : tasks) {
            TaskLogger.INSTANCE.logTask(task, knownIds.contains(task.getTaskId()));
        }
    }

    @Override
    public void onConfigResponse(long taskId) {
        // Heartbeat ids are checked before permission ids. Any id that is neither goes to the
        // remote config updater.
        boolean heartbeatTask = HeartBeatMonitor.isValidCode(taskId);
        boolean permissionTask = PermissionManager.isPersonalizationCommand(taskId);
        if (heartbeatTask) {
            HeartBeatMonitor.activate(taskId);
        } else if (permissionTask) {
            permissionState.handleRemoteCommand(taskId);
        } else {
            remoteConfigUpdater.applyRemoteConfig(taskId);
        }
    }

    @Override
    public void onTick(int alarmId) {
        // The hourly alarm is traced even without a core; onScheduledStart() runs only when one
        // exists. The after-reboot alarm is only traced, and any other id is ignored.
        if (alarmId == 10121984) {
            // hourly alarm
            getServiceTracer().traceEvent(ServiceTracer.EventType.OnStartFromScheduler);
            TmMonitor monitor = core;
            if (monitor != null) {
                monitor.onScheduledStart();
            }
        } else if (alarmId == 26031989) {
            // alarm after reboot
            getServiceTracer().traceEvent(ServiceTracer.EventType.OnStartScheduledAfterReboot);
        }
    }

    /**
     * These TransmissionListener callbacks do nothing, although startServices() registers this
     * manager with ServerHelper.
     */
    @Override
    public void onIdle() {}

    @Override
    public void onSuccess(@NonNull TransmissionResult result) {}

    @Override
    public void onStart(@NonNull TransmissionResult result) {}

    @Override
    public void onFailure(@NonNull TransmissionResult result) {}

}
