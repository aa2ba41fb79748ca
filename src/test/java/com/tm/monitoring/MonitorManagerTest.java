package com.tm.monitoring;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.HandlerThread;
import android.os.PowerManager;
import android.os.SystemClock;
import android.telephony.CellInfo;
import android.telephony.CellSignalStrength;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyCallback;
import android.telephony.TelephonyManager;

import com.ixvoza.mCare.AppStart;
import com.ixvoza.mCare.analytics.NetPerformController;
import com.ixvoza.netperform.NetPerformContext;
import com.tm.autotest.AutoTask;
import com.tm.autotest.AutoTestListener;
import com.tm.signal.SignalHistoryCollector;
import com.tm.tracing.NetworkCallbackTrace;
import com.network.apis.NetworkHelper;
import com.tm.device.subscription.SimSubscription;
import com.ixvoza.netperform.event.EventData;
import com.tm.location.LocationBuffer;
import com.tm.monitoring.battery.DozeMode;
import com.tm.monitoring.battery.PowerSaveMode;
import com.tm.monitoring.battery.ThermalStatus;
import com.tm.observer.BatteryListener;
import com.tm.observer.DataConnectionListener;
import com.tm.observer.ListenerRegistry;
import com.tm.prefs.local.AppPrefs;
import com.tm.prefs.local.PrefsEditor;
import com.tm.tracing.apps.AppEntry;
import com.tm.tracing.apps.AppTrafficManager;
import com.tm.transmission.ServerHelper;
import com.tm.transmission.TransmissionRequest;
import com.tm.util.FileStore;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.java.KoinJavaComponent;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.CellIdentityLteBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowSubscriptionManager;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowTrafficStats;
import org.robolectric.shadows.SignalStrengthBuilder;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Once the app's opt-in starts the SDK, the monitoring core records what the phone's events report. Each test has a
 * sandbox of its own (its own instrumentedPackages), because the SDK keeps the first start's services in static state.
 */
@RunWith(com.ixvoza.mCare.AppTestRunner.class)
public class MonitorManagerTest {

    private ShadowTelephonyManager phone;

    @Before
    public void startMonitoring() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        phone = shadowOf(app.getSystemService(TelephonyManager.class));
        CellInfo cell = CellInfoLteBuilder.newBuilder().setRegistered(true)
                .setCellIdentity(CellIdentityLteBuilder.newBuilder().setMcc("262").setMnc("02").setCi(4711).setPci(12).setTac(808).build())
                .setTimeStampNanos(SystemClock.elapsedRealtimeNanos())
                .setCellSignalStrength(CellSignalStrengthLteBuilder.newBuilder().setRsrp(-95).setRsrq(-10).setRssi(-65).build()).build();
        phone.setAllCellInfo(Collections.singletonList(cell));
        KoinJavaComponent.<NetPerformController>get(NetPerformController.class).setOptedIn(true);
        AppStart.runUntil(() -> NetPerformContext.isActive() && MonitorManager.getCore() != null, 10);
    }

    private static Map<String, String> recorded() {
        Map<String, String> tags = new HashMap<>();
        byte[] file = FileStore.readFileDefault("ro_metadata.dat");
        HashMap<String, ByteArrayOutputStream> records = file == null ? null : FileStore.parseRecords(file);
        if (records != null) {
            for (Map.Entry<String, ByteArrayOutputStream> e : records.entrySet()) {
                tags.put(e.getKey(), e.getValue().toString());
            }
        }
        return tags;
    }

    @Test
    @Config(instrumentedPackages = "com.tm.monitoring.signal")
    public void aSignalStrengthEventRecordsTheSignal() {
        TmMonitor core = MonitorManager.getCore();
        phone.setSignalStrength(SignalStrengthBuilder.newBuilder().setCellSignalStrengths(Collections.<CellSignalStrength>singletonList(
                CellSignalStrengthLteBuilder.newBuilder().setRsrp(-101).setRsrq(-11).setRssi(-70).build())).build());
        AppStart.runUntil(() -> core.getCurrentSignalInfo() != null, 5);
        assertTrue(core.getCurrentSignalInfo().toString().contains("rsrp=-101"));
    }

    @Test
    @Config(instrumentedPackages = "com.tm.monitoring.lte")
    public void anLteSignalWithoutTimingAdvanceRecordsNoTimingAdvance() {
        TmMonitor core = MonitorManager.getCore();
        phone.setDataNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        phone.setSignalStrength(SignalStrengthBuilder.newBuilder().setCellSignalStrengths(Collections.<CellSignalStrength>singletonList(
                CellSignalStrengthLteBuilder.newBuilder().setRsrp(-101).setRsrq(-11).setRssi(-70)
                        .setTimingAdvance(CellInfo.UNAVAILABLE).setCqiTableIndex(CellInfo.UNAVAILABLE).build())).build());
        AppStart.runUntil(() -> core.getCurrentSignalInfo() != null, 5);
        String signal = core.getCurrentSignalInfo().toMessage().toString();
        assertTrue(signal.contains("LTEsig2{"));  // read as an LTE signal
        assertFalse(signal.contains("ta{2147483647}"));
        assertFalse(signal.contains("cqiTableIdx{2147483647}"));
    }

    @Test
    @Config(instrumentedPackages = "com.tm.monitoring.call")
    public void aCallIsRecordedWithItsCell() {
        phone.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        AppStart.runFor(1);
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
        AppStart.runUntil(() -> recorded().containsKey("CaTv2"), 5);
        String call = recorded().get("CaTv2");
        assertTrue(call.contains("callState{2}"));
        assertTrue(call.contains("|26202|0|808#4711|"));  // the call's cell: operator, area and cell id
    }

    @Test
    @Config(instrumentedPackages = "com.tm.monitoring.wifi")
    public void aWifiConnectionIsRecorded() {
        Application app = RuntimeEnvironment.getApplication();
        WifiInfo info = app.getSystemService(WifiManager.class).getConnectionInfo();
        shadowOf(info).setSSID("HomeNet");
        shadowOf(info).setBSSID("aa:bb:cc:dd:ee:ff");
        shadowOf(info).setLinkSpeed(144);
        NetworkInfo connected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, connected));
        AppStart.runUntil(() -> recorded().containsKey("Wifi"), 5);
        String wifi = recorded().get("Wifi");
        assertTrue(wifi.contains("bssid{aabbccddeeff}"));
        assertTrue(wifi.contains("linkSpeed{144}"));
    }

    @Test
    @Config(instrumentedPackages = "com.tm.monitoring.wifiscan")
    public void aScanOfTheConnectedWifiReportsItAsTheConnectedNetwork() {
        Application app = RuntimeEnvironment.getApplication();
        WifiManager wifiManager = app.getSystemService(WifiManager.class);
        WifiInfo info = wifiManager.getConnectionInfo();
        shadowOf(info).setSSID("HomeNet");
        shadowOf(info).setBSSID("aa:bb:cc:dd:ee:ff");
        shadowOf(info).setLinkSpeed(144);
        ScanResult scan = new ScanResult();
        scan.SSID = "HomeNet";
        scan.BSSID = "aa:bb:cc:dd:ee:ff";
        scan.frequency = 2412;
        scan.level = -50;
        shadowOf(wifiManager).setScanResults(Collections.singletonList(scan));
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        AppStart.runUntil(() -> String.valueOf(MonitorManager.getInstance().getLastMessage()).contains("frequency{2412}"), 5);
        String wifi = MonitorManager.getInstance().getLastMessage().toString();
        assertTrue(wifi.contains("connectedNetwork{"));
        assertTrue(wifi.contains("linkSpeed{144}"));
    }

    @Test
    @Config(instrumentedPackages = "com.tm.monitoring.traffic")
    public void switchingWifiOnRecordsTheTraffic() {
        ShadowTrafficStats.setTotalRxBytes(5_000_000);
        ShadowTrafficStats.setTotalTxBytes(700_000);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
        AppStart.runUntil(() -> String.valueOf(recorded().get("TotalTrafficTrace")).contains("onWifiStateChanged"), 5);
        String traffic = recorded().get("TotalTrafficTrace");
        assertTrue(traffic.contains("trigger{onWifiStateChanged}"));
        assertTrue(traffic.contains("totalRx{5000000}totalTx{700000}"));
    }

    @Test
    @Config(instrumentedPackages = "com.tm.monitoring.mobile")
    public void aMobileDataConnectionRecordsTheTraffic() {
        ShadowTrafficStats.setTotalRxBytes(3_000_000);
        ShadowTrafficStats.setMobileRxBytes(2_500_000);
        phone.setDataState(TelephonyManager.DATA_CONNECTED);
        // The shadow doesn't notify a data-state change: the platform calls the registered callbacks.
        Iterable<TelephonyCallback.DataConnectionStateListener> callbacks = ReflectionHelpers.callInstanceMethod(phone,
                "getCallbackForListener", ClassParameter.from(Class.class, TelephonyCallback.DataConnectionStateListener.class));
        for (TelephonyCallback.DataConnectionStateListener callback : callbacks) {
            callback.onDataConnectionStateChanged(TelephonyManager.DATA_CONNECTED, TelephonyManager.NETWORK_TYPE_LTE);
        }
        AppStart.runUntil(() -> String.valueOf(recorded().get("TotalTrafficTrace")).contains("onDataConnectionStateChanged"), 5);
        String traffic = recorded().get("TotalTrafficTrace");
        assertTrue(traffic.contains("trigger{onDataConnectionStateChanged}"));
        assertTrue(traffic.contains("mobileRx{2500000}"));
    }

    @Test
    @Config(instrumentedPackages = "com.tm.monitoring.signalhisto")
    public void aCellChangeKeepsTheTimeUnderTheCellItWasSpentOn() {
        NetworkInfo lte = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE,
                TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(lte, "mSubtypeName", "LTE");  // named by the platform, not by the shadow
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(lte);
        SignalHistoryCollector collector = new SignalHistoryCollector();
        AppStart.runFor(1);
        phone.setAllCellInfo(Collections.singletonList(CellInfoLteBuilder.newBuilder().setRegistered(true)
                .setCellIdentity(CellIdentityLteBuilder.newBuilder().setMcc("262").setMnc("02").setCi(4712).setPci(12).setTac(808).build()).build()));
        collector.onDataConnectionStateChanged(0, 0, 0);
        StringBuilder report = new StringBuilder();
        collector.appendReport(report);
        assertTrue(report.toString(), report.toString().contains(";808;4711;"));
        assertFalse(report.toString().contains(";808;4712;"));
    }

    @Test
    @Config(instrumentedPackages = "com.lanberio.runtime")  // the SDK's clock is Robolectric's
    public void networkEventsAreSentTenMinutesAfterTheLastSend() {
        NetworkCallbackTrace trace = new NetworkCallbackTrace();
        for (int i = 0; i < 3; i++) {
            trace.onUnavailable();
            ShadowSystemClock.advanceBy(Duration.ofMinutes(6));
        }
        AppStart.runUntil(() -> String.valueOf(recorded().get("NwOb")).split("ev\\{5}", -1).length == 4, 5);
        assertEquals(4, String.valueOf(recorded().get("NwOb")).split("ev\\{5}", -1).length);
    }

    @Test
    @Config(instrumentedPackages = "com.tm.monitoring.unregister")
    public void anUnregisteredNetworkTraceLeavesTheDataConnectionListeners() {
        NetworkCallbackTrace trace = new NetworkCallbackTrace();
        trace.register();
        trace.unregister();
        ListenerRegistry<DataConnectionListener> listeners = ReflectionHelpers.getField(
                MonitorManager.getInstance().getObserverManager(), "dataConnectionListeners");
        assertFalse(listeners.getListeners().contains(trace));
    }

    @Test
    @Config(instrumentedPackages = "com.tm.monitoring.restore")
    public void anAppsSavedTrafficOverTwoGigabytesIsRestored() {
        new PrefsEditor().putString("bck.dapps", "10123|3000000000|0|0|0#").apply();
        AppTrafficManager tracer = MonitorManager.getCore().getAppTracer();
        tracer.loadState(MonitorManager.getFileStorage());
        AppEntry app = tracer.getAppsCopy().get(10123);
        assertEquals(3_000_000_000L, app == null ? 0 : app.snapshot().mobileRx);
    }

    @Test
    @Config(instrumentedPackages = "com.tm.monitoring.alarms")
    public void cancellingPendingEventsCancelsTheirAlarms() {
        ShadowAlarmManager alarms = shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class));
        int scheduled = alarms.getScheduledAlarms().size();
        EventEngine engine = new EventEngine(null);
        EventData event = new EventData();
        ReflectionHelpers.<List<EventData>>getField(engine, "pendingEvents").add(event);  // as fireEvent keeps a delayed event
        ReflectionHelpers.callInstanceMethod(engine, "scheduleAlarm",
                ClassParameter.from(EventData.class, event), ClassParameter.from(long.class, 60_000L));
        engine.cancelPending();
        assertEquals(scheduled, alarms.getScheduledAlarms().size());
    }

    @Test
    @Config(instrumentedPackages = "com.tm.monitoring.sim")
    public void theSimAndNetworkIdentitiesCarryTheirOwnCodes() {
        phone.setSimCountryIso("de");
        phone.setSimOperator("26202");
        phone.setNetworkOperator("26203");
        phone.setTelephonyManagerForSubscriptionId(1, RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class));
        assertTrue(SimSubscription.forSubscription(0, 1).toMessage().contains("ci{de}"));
        assertEquals("de", NetworkHelper.getConnectionInfo().getCountryCode());
        assertEquals("26203", NetworkHelper.getCurrentConnectionInfo().getOperator());
    }

    @Test
    @Config(instrumentedPackages = "com.tm.monitoring.idle")
    public void aDeviceIdleChangeReportsTheIdleState() {
        DozeMode[] doze = {null};
        MonitorManager.getInstance().getObserverManager().addPowerListener(new BatteryListener() {
            public void onThermalChanged(ThermalStatus status) {}
            public void onPowerSaveChanged(PowerSaveMode mode) {}
            public void onDeviceIdleChanged(DozeMode mode) { doze[0] = mode; }
        });
        PowerManager power = RuntimeEnvironment.getApplication().getSystemService(PowerManager.class);
        shadowOf(power).setIsInteractive(false);
        shadowOf(power).setIsDeviceIdleMode(true);
        AppStart.runUntil(() -> doze[0] != null, 5);
        assertEquals(DozeMode.ACTIVE, doze[0]);
    }

    @Test
    @Config(instrumentedPackages = "com.tm.monitoring.subscription")
    public void aSubscriptionChangeReachesItsListeners() {
        boolean[] changed = {false};
        MonitorManager.getInstance().getObserverManager().addSubscriptionListener(() -> changed[0] = true);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(SubscriptionManager.class))
                .setActiveSubscriptionInfos(SubscriptionInfoBuilder.newBuilder().setId(1).buildSubscriptionInfo());
        assertTrue(AppStart.runUntil(() -> changed[0], 5));
    }

    @Test
    @Config(instrumentedPackages = "com.tm.monitoring.update")
    public void aSendAfterAnUpdateStoresTheNewVersionCode() {
        int version = MonitorManager.getConfig().getVersionCode();
        AppPrefs.setLastVersionCode(version - 1);  // the SDK was updated since the stored version
        ServerHelper.startTransmission(new TransmissionRequest());
        AppStart.runUntil(() -> AppPrefs.getLastVersionCode() != version - 1, 5);
        assertEquals(version, AppPrefs.getLastVersionCode());
        assertEquals(SdkVersionTracker.InstallState.NO_CHANGE, SdkVersionTracker.detectInstallState());
    }

    @Test
    public void aCrashReportCarriesTheSdkVersionCode() {
        new CrashReporter(null).uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        AppStart.runUntil(() -> recorded().containsKey("Exception_UC"), 5);
        assertTrue(recorded().get("Exception_UC").contains("libvc{" + MonitorManager.getConfig().getVersionCode() + "}"));
    }

    @Test
    @Config(instrumentedPackages = "com.tm.monitoring.sid")
    public void aSnapshotTagsTheDataSimWithItsSubscriptionIdAndDataState() {
        phone.setActiveModemCount(2);
        phone.setDataState(TelephonyManager.DATA_CONNECTED);
        phone.setTelephonyManagerForSubscriptionId(1, RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class));
        ShadowSubscriptionManager.setDefaultDataSubscriptionId(1);
        String snapshot = SignalSnapshotBuilder.createMessage(SignalSnapshotBuilder.EnvironmentPhase.PRE).toString();
        assertTrue(snapshot.contains("sid{1}"));
        assertTrue(snapshot.contains("dataState{2}"));
    }

    @Test
    @Config(instrumentedPackages = "com.tm.monitoring.location")
    public void theBestLocationIsTheLatestFix() {
        LocationBuffer fixes = MonitorManager.getInstance().getLocationInfo();
        Location gps = new Location(LocationManager.GPS_PROVIDER);
        gps.setTime(System.currentTimeMillis() - 60_000);
        Location network = new Location(LocationManager.NETWORK_PROVIDER);
        network.setTime(System.currentTimeMillis());
        fixes.addLocation(gps);
        fixes.addLocation(network);
        assertEquals(network, fixes.getBestLocation());
    }

    @Test
    @Config(instrumentedPackages = "com.tm.autotest")
    public void aNormallyFinishedAutoTestQuitsItsThread() throws Exception {
        HandlerThread thread = new HandlerThread("AutoSpeedThread");
        thread.start();
        Object runner = ReflectionHelpers.callConstructor(Class.forName("com.tm.autotest.AutoTestRunnable"),
                ClassParameter.from(AutoTestListener.class, null), ClassParameter.from(AutoTask.class, new AutoTask(new JSONObject(), null, null, null)),
                ClassParameter.from(Class.forName("com.tm.autotest.TaskExecutor"), null), ClassParameter.from(HandlerThread.class, thread));
        ReflectionHelpers.callInstanceMethod(runner, "finish2");
        thread.join(5000);
        assertFalse(thread.isAlive());
    }
}
