package com.huawei.hms.nearby;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;

import com.huawei.agconnect.core.provider.AGConnectInitializeProvider;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.core.HmsCoreHost;
import com.huawei.hms.core.nearby.NearbyPeer;
import com.huawei.hms.nearby.discovery.BroadcastOption;
import com.huawei.hms.nearby.discovery.ConnectCallback;
import com.huawei.hms.nearby.discovery.ConnectInfo;
import com.huawei.hms.nearby.discovery.ConnectResult;
import com.huawei.hms.nearby.discovery.DiscoveryEngine;
import com.huawei.hms.nearby.discovery.Policy;
import com.huawei.hms.nearby.discovery.ScanEndpointCallback;
import com.huawei.hms.nearby.discovery.ScanEndpointInfo;
import com.huawei.hms.nearby.discovery.ScanOption;
import com.huawei.hms.nearby.transfer.Data;
import com.huawei.hms.nearby.transfer.DataCallback;
import com.huawei.hms.nearby.transfer.TransferEngine;
import com.huawei.hms.nearby.transfer.TransferStateUpdate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The nearby SDK's discovery and transfer, over HMS Core's nearby service played by one peer device. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NearbyDiscoveryTest {
    private static final String SERVICE_ID = "com.ixvoza.mCare";

    private final List<String> events = new ArrayList<>();

    /**
     * HMS Core installed with its permissions, its nearby service bound to the peer. The SDK's
     * process-wide clients are dropped first, as in a new process: each test has a new application.
     */
    public static NearbyPeer installHmsCore(Application app, NearbyPeer peer) throws ReflectiveOperationException {
        for (Class<?> singleton : new Class<?>[] {NearbyApiClient.class, HmsServiceConnector.class}) {
            java.lang.reflect.Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // As at the app's start on a device: Robolectric creates no declared provider by itself.
        Robolectric.setupContentProvider(AGConnectInitializeProvider.class, "com.ixvoza.mCare.AGCInitializeProvider");
        PackageInfo hms = new PackageInfo();
        hms.packageName = "com.huawei.hwid";
        hms.setLongVersionCode(60700300L);
        hms.applicationInfo = new ApplicationInfo();
        hms.applicationInfo.packageName = hms.packageName;
        hms.requestedPermissions = new String[] {"android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_BACKGROUND_LOCATION",
            "android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_ADVERTISE",
            "android.permission.BLUETOOTH_CONNECT"};
        hms.requestedPermissionsFlags = new int[hms.requestedPermissions.length];
        java.util.Arrays.fill(hms.requestedPermissionsFlags, PackageInfo.REQUESTED_PERMISSION_GRANTED);
        shadowOf(app.getPackageManager()).installPackage(hms);
        Intent bind = HmsCoreHost.nearbyServiceIntent(app);
        ResolveInfo resolve = new ResolveInfo();
        resolve.serviceInfo = new ServiceInfo();
        resolve.serviceInfo.packageName = hms.packageName;
        resolve.serviceInfo.name = NearbyPeer.class.getName();
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, resolve);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
            new ComponentName(hms.packageName, NearbyPeer.class.getName()), peer);
        return peer;
    }

    /** Runs the main looper until done, its clock moving with the real one: the SDK's timeouts take their real time. */
    public static void runUntil(BooleanSupplier done) throws InterruptedException {
        long last = System.currentTimeMillis();
        long end = last + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(5);
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            last = now;
        }
    }

    private final DataCallback dataCallback = new DataCallback() {
        @Override
        public void onReceived(String endpointId, Data data) {
            events.add("received " + endpointId + " " + new String(data.asBytes(), StandardCharsets.UTF_8));
        }

        @Override
        public void onTransferUpdate(String endpointId, TransferStateUpdate update) {
            events.add("transfer " + endpointId + " " + update.getStatus());
        }
    };

    @Test
    public void scanConnectSendAndBroadcastReceiveWithThePeer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NearbyPeer peer = installHmsCore(app,
            new NearbyPeer("PEER1", "351910000002", SERVICE_ID, "{\"msisdn\":\"351910000002\"}".getBytes()));
        DiscoveryEngine discovery = Nearby.getDiscoveryEngine(app);
        TransferEngine transfer = Nearby.getTransferEngine(app);
        byte[] own = "{\"msisdn\":\"351910000001\"}".getBytes(StandardCharsets.UTF_8);
        ConnectCallback connectCallback = new ConnectCallback() {
            @Override
            public void onEstablish(String endpointId, ConnectInfo connectInfo) {
                events.add("establish " + endpointId + " " + connectInfo.getEndpointName());
                discovery.acceptConnect(endpointId, dataCallback);
            }

            @Override
            public void onResult(String endpointId, ConnectResult result) {
                events.add("result " + endpointId + " " + result.getStatus().getStatusCode());
                transfer.sendData(endpointId, Data.fromBytes(own));
            }

            @Override
            public void onDisconnected(String endpointId) {
                events.add("disconnected " + endpointId);
            }
        };

        // Scan: the peer is found, a connection is requested and accepted, and the own message is sent.
        Task<Void> scan = discovery.startScan(SERVICE_ID, new ScanEndpointCallback() {
            @Override
            public void onFound(String endpointId, ScanEndpointInfo info) {
                events.add("found " + endpointId + " " + info.getName());
                discovery.requestConnect("351910000001", endpointId, connectCallback);
            }

            @Override
            public void onLost(String endpointId) {
                events.add("lost " + endpointId);
            }
        }, new ScanOption.Builder().setPolicy(Policy.POLICY_MESH).build());
        runUntil(() -> peer.getReceived().size() == 1);
        assertTrue(scan.isSuccessful());
        assertArrayEquals(own, peer.getReceived().get(0));
        assertEquals(1, peer.getClientCount());
        assertTrue(HmsCoreHost.lastRequest("nearby.getNearbyService").contains("\"packageName\":\"mcare-local-api-key\""));
        // HMS Core answering after the SDK's 2 s intent timeout (a cold start) makes it bind a second time and restore
        // the scan there, so the peer may be found and connected twice: each step counts once
        assertEquals(List.of("found PEER1 351910000002", "establish PEER1 351910000002", "result PEER1 0"),
            new ArrayList<>(new java.util.LinkedHashSet<>(events)));

        // The peer leaves: the connection ends and the scan loses it.
        peer.leave();
        runUntil(() -> events.contains("lost PEER1"));
        assertTrue(events.contains("disconnected PEER1"));
        discovery.stopScan();

        // Broadcast: the peer finds it, connects, and its message arrives as bytes (type 2).
        events.clear();
        Task<Void> broadcast = discovery.startBroadcasting("351910000001", SERVICE_ID, connectCallback,
            new BroadcastOption.Builder().setPolicy(Policy.POLICY_MESH).build());
        runUntil(() -> events.contains("received PEER1 {\"msisdn\":\"351910000002\"}"));
        assertTrue(broadcast.isSuccessful());
        assertTrue(peer.isConnected());

        discovery.stopBroadcasting();
        discovery.disconnectAll();
        runUntil(() -> !peer.isConnected());
        assertFalse(peer.isConnected());
    }

    @Test
    public void scanAsksHmsCoreForItsMissingPermissionsAndGoesOn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NearbyPeer peer = installHmsCore(app, new NearbyPeer("PEER1", "351910000002", SERVICE_ID, new byte[] {1}));
        // HMS Core installed without its location and Bluetooth permissions granted.
        PackageInfo hms = app.getPackageManager().getPackageInfo("com.huawei.hwid", PackageManager.GET_PERMISSIONS);
        hms.requestedPermissionsFlags = new int[hms.requestedPermissions.length];
        shadowOf(app.getPackageManager()).installPackage(hms);

        Task<Void> scan = Nearby.getDiscoveryEngine(app).startScan(SERVICE_ID, new ScanEndpointCallback() {
            @Override
            public void onFound(String endpointId, ScanEndpointInfo info) {
                events.add("found " + endpointId);
            }

            @Override
            public void onLost(String endpointId) {
            }
        }, new ScanOption.Builder().setPolicy(Policy.POLICY_MESH).build());
        runUntil(scan::isComplete);
        assertTrue(scan.isSuccessful());
        assertTrue(HmsCoreHost.lastRequest("nearby.checkNearbyPermission").contains("ACCESS_FINE_LOCATION"));
        runUntil(() -> events.contains("found PEER1"));
        Nearby.getDiscoveryEngine(app).stopScan();
    }

    @Test
    public void sendDataFailsWithTheServiceCodeOrTheSizeLimit() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        installHmsCore(app, new NearbyPeer("PEER1", "351910000002", SERVICE_ID, new byte[] {1}));
        TransferEngine transfer = Nearby.getTransferEngine(app);

        Task<Void> notConnected = transfer.sendData("PEER1", Data.fromBytes(new byte[] {1}));
        Task<Void> tooLong = transfer.sendData("PEER1", Data.fromBytes(new byte[32 * 1024 + 1]));
        runUntil(() -> notConnected.isComplete() && tooLong.isComplete());
        assertEquals(StatusCode.STATUS_NOT_CONNECTED, ((ApiException) notConnected.getException()).getStatusCode());
        assertEquals(8, ((ApiException) tooLong.getException()).getStatusCode());
    }
}
