package com.tm.monitoring;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import com.lanberio.runtime.DeviceRuntime;
import com.network.apis.SystemInfo;
import com.tm.autotest.AutoTestController;
import com.tm.autotest.AutoTestManager;
import com.tm.cell.CellSnapshot2;
import com.tm.device.subscription.DualSimInfo;
import com.tm.limits.LimitManager;
import com.tm.location.LocationBuffer;
import com.tm.monitoring.battery.BatteryMonitor;
import com.tm.monitoring.battery.BatteryStatus;
import com.tm.monitoring.calls.CallMonitor;
import com.tm.monitoring.calls.counter.CallCounterManager;
import com.tm.observer.ObserverHub;
import com.tm.observer.RadioListener;
import com.tm.qos.QosTracker;
import com.tm.qos.ServiceStateSnapshot;
import com.tm.qos.service.ServiceStateTrace;
import com.tm.qos.service.ServiceStateTraceApi30;
import com.tm.qos.service.ServiceStateTraceLegacy;
import com.tm.signal.rosignal.SignalInfo;
import com.tm.tracing.DataUsageTracker;
import com.tm.tracing.MemoryTracer;
import com.tm.tracing.PackageTrafficTrace;
import com.tm.tracing.TotalTrafficTrace;
import com.tm.tracing.apps.AppTrafficManager;
import com.tm.tracing.apps.TotalTrafficStore;
import com.tm.tracing.facetime.FaceTimeTracer;
import com.tm.tracing.packages.PackageSnapshot;
import com.tm.transmission.ServerHelper;
import com.tm.transmission.TransmissionRequest;
import com.tm.wifi.WifiMonitor;

/**
 * The monitoring core that MonitorManager creates when monitoring starts and hands out through
 * getCore(). It holds the trackers of one monitoring run and passes the callers' requests on to
 * them; pauseMonitor() only pauses it, stopMonitor() drops it.
 */
public class TmMonitor implements RadioListener {

    /** Main-thread handler for delayed work of the core */
    public final Handler handler = new Handler(Looper.getMainLooper());

    private final MonitorManager manager;
    private final long startTime = SystemInfo.getNowMillis();
    private final WifiMonitor wifiMonitor = new WifiMonitor();
    private final QosTracker qosTracker = new QosTracker();
    private final MemoryTracer memoryTracer = new MemoryTracer();
    private final PercentageStats percentageStats = new PercentageStats();
    private final AutoTestManager autoTester = new AutoTestManager();
    private final LimitManager limitManager = new LimitManager();
    private final AppTrafficManager appTracer = new AppTrafficManager();
    private final TotalTrafficStore appUsageMonitor = new TotalTrafficStore(appTracer);
    private final ServiceStateTrace qosService = DeviceRuntime.getSdkVersion() >= 30 ?
            new ServiceStateTraceApi30() : new ServiceStateTraceLegacy();
    private final LocationBuffer locationBuffer;
    private final DualSimInfo subscriptionInfo;
    private final CallMonitor callMonitor;
    private final BatteryMonitor batteryMonitor = new BatteryMonitor();
    private final FaceTimeTracer faceTimeTracer = new FaceTimeTracer();
    private final DataUsageTracker ratTracer = new DataUsageTracker();
    private final TotalTrafficTrace totalTrafficTrace = new TotalTrafficTrace();

    private SignalInfo currentSignal;
    private boolean paused;

    public TmMonitor(MonitorManager manager) {
        this.manager = manager;
        this.locationBuffer = new LocationBuffer(wifiMonitor, manager);
        this.subscriptionInfo = new DualSimInfo(manager.getObserverManager());
        this.callMonitor = new CallMonitor(manager, DeviceRuntime.getSignalProvider(), this, wifiMonitor);
        limitManager.reload();
    }

    public void registerPhoneListeners() {
        final ObserverHub hub = manager.getObserverManager();
        hub.addSignalListener(this);
        hub.addSignalListener(locationBuffer);
        hub.addWifiListener(wifiMonitor);
        hub.addQosListener(qosService);
        if (qosService instanceof RadioListener) {
            hub.addSignalListener((RadioListener) qosService);
        }
        hub.addPowerListener(batteryMonitor);
        hub.addDisplayInfoListener(displayInfoHolder);
        hub.addPhysicalChannelListener(physicalChannelTracker);
        appTracer.start();
        paused = false;
    }

    public void checkUpdateState() {
        SdkVersionTracker.checkVersionChange();
    }

    /** Leaves the active state: listeners are removed and running auto tests stop. */
    public void stopMonitoring() {
        final ObserverHub hub = manager.getObserverManager();
        hub.removeSignalListener(this);
        hub.removeSignalListener(locationBuffer);
        hub.removeWifiListener(wifiMonitor);
        hub.removeQosListener(qosService);
        if (qosService instanceof RadioListener) {
            hub.removeSignalListener((RadioListener) qosService);
        }
        hub.removePowerListener(batteryMonitor);
        hub.removeDisplayInfoListener(displayInfoHolder);
        hub.removePhysicalChannelListener(physicalChannelTracker);
        appTracer.unregisterListener();
        autoTester.stop(true);
        handler.removeCallbacksAndMessages(null);
        paused = true;
    }

    public void finish() {
        paused = true;
    }

    public boolean isPaused() {
        return paused;
    }

    /** Hourly alarm: limits and memory are checked, battery and app face time sampled. */
    public void onScheduledStart() {
        limitManager.checkAll();
        memoryTracer.sampleMemory();
        final long now = SystemInfo.getNowMillis();
        batteryMonitor.record(now);
        try {
            faceTimeTracer.update(now);
        } catch (Exception e) {
            MonitorManager.reportException(e);
        }
    }

    /** Asked by the call monitor after a call ended. */
    public void requestCallUpdate() {
        handler.post(() -> {
            callMonitor.updateCalls();
            final CallCounterManager counter = getSessionTracker();
            if (counter != null) {
                counter.recordCalls(callMonitor.drainFinishedCalls());
            }
        });
    }

    public void transmit(TransmissionRequest request) {
        ServerHelper.startTransmission(request);
    }

    public void pauseLimits() {
        limitManager.scheduleVoiceCheck();
    }

    public void resumeLimits() {
        limitManager.scheduleDataCheck();
    }

    public void flushAppData() {
        appTracer.reset();
    }

    public void resetQosData() {
        qosTracker.reset();
    }

    /** The tagged headers, each as its tag with its message version. */
    public void appendHeader(StringBuilder report) {
        for (ReportSource header : manager.getTagHeaders().getAllMessages()) {
            report.append(header.getTag()).append('{').append(header.getVersion()).append('}');
        }
    }

    /** Header followed by the reports of the core's own sources. */
    public void writeMessage(StringBuilder message) {
        appendHeader(message);
        message.append(wifiMonitor.buildReport());
        message.append(locationBuffer.buildReport());
    }

    public void appendTo(StringBuilder message) {
        writeMessage(message);
    }

    @Override
    public void onSignal(SignalInfo signal, int subscription) {
        currentSignal = signal;
    }

    @Override
    public void onCell(CellSnapshot2 cell, int subscription) {
    }

    public SignalInfo getCurrentSignalInfo() {
        return currentSignal;
    }

    public ServiceStateSnapshot getCurrentQosInfo() {
        return DeviceRuntime.getSignalProvider().getServiceState();
    }

    public long getStartTime() {
        return startTime;
    }

    public AutoTestManager getAutoTester() {
        return autoTester;
    }

    public CallMonitor getCallMonitor() {
        return callMonitor;
    }

    public WifiMonitor getWifiMonitor() {
        return wifiMonitor;
    }

    public WifiMonitor getWifiTracker() {
        return wifiMonitor;
    }

    public ServiceStateTrace getQosService() {
        return qosService;
    }

    public QosTracker getQosData() {
        return qosTracker;
    }

    public LocationBuffer getLocationMonitor() {
        return locationBuffer;
    }

    public MemoryTracer getMemoryTracer() {
        return memoryTracer;
    }

    public PercentageStats getPercentageStats() {
        return percentageStats;
    }

    public DualSimInfo getSubscriptionInfo() {
        return subscriptionInfo;
    }

    public AppTrafficManager getAppTracer() {
        return appTracer;
    }

    public TotalTrafficStore getAppUsageMonitor() {
        return appUsageMonitor;
    }

    /** Drops the RAT durations traced so far (the stored ones are cleared by DataRefresher). */
    public void stopTracer() {
        ratTracer.clearRecords();
    }

    /** Drops the battery samples not stored yet. */
    public void pauseBatteryMonitor() {
        batteryMonitor.pause();
    }

    public FaceTimeTracer getFaceTimeTracer() {
        return faceTimeTracer;
    }

    private PackageTrafficTrace packageTrafficTrace;

    /** True while an automatic test sequence runs. */
    public boolean isAnalyzing() {
        return autoTester.getCurrentState() == AutoTestController.SequenceStatus.ONGOING;
    }

    /** Packages that showed traffic at the last refresh of the trace, which starts on first use. */
    public SparseArray<PackageSnapshot> getTrafficPackages() {
        if (packageTrafficTrace == null) {
            packageTrafficTrace = new PackageTrafficTrace();
        }
        return packageTrafficTrace.getPackageStats();
    }

    private CallCounterManager sessionTracker;

    /** The last battery sample, or an empty status before the first one. */
    public BatteryStatus getBatteryInfo() {
        return batteryMonitor.getLastStatus();
    }

    /** Counts the finished calls into stored call records; null while storage is not open. */
    public CallCounterManager getSessionTracker() {
        if (sessionTracker == null && MonitorManager.getFileStorage() != null) {
            sessionTracker = new CallCounterManager(MonitorManager.getFileStorage());
        }
        return sessionTracker;
    }

    private final TelephonyDisplayInfoHolder displayInfoHolder = new TelephonyDisplayInfoHolder();
    private final PhysicalChannelTracker physicalChannelTracker = new PhysicalChannelTracker();
    private final ServiceStateTracker serviceStateTracker = new ServiceStateTracker();

    public TelephonyDisplayInfoHolder getDisplayInfoHolder() {
        return displayInfoHolder;
    }

    public PhysicalChannelTracker getPhysicalChannelTracker() {
        return physicalChannelTracker;
    }

    public ServiceStateTracker getServiceStateTracker() {
        return serviceStateTracker;
    }
}
