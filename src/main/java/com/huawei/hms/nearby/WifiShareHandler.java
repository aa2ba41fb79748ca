/*
 * Runs one Wi-Fi share session through the shared nearby client. startWifiShare registers and then
 * either broadcasts (POLICY_SET) or scans (POLICY_SHARE). shareWifiConfig, allowed only after a
 * start, requests a connection and waits for its result. On connect, the broadcasting side's
 * connectCallback accepts, starts handleWifiShare and reports the auth code, while the requesting
 * side's authConnectCallback first runs a blocking auth check on a background executor and then
 * accepts or rejects. A successful connect result starts handleWifiShare, and its outcome reaches
 * innerCallback, which reports to the app and disconnects.
 */
package com.huawei.hms.nearby;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.RemoteException;
import android.provider.Settings;

import com.huawei.hms.common.ApiException;
import com.huawei.hms.nearby.common.internal.WifiShareAuthResult;
import com.huawei.hms.nearby.discovery.BroadcastOption;
import com.huawei.hms.nearby.discovery.ConnectCallback;
import com.huawei.hms.nearby.discovery.ConnectInfo;
import com.huawei.hms.nearby.discovery.ConnectResult;
import com.huawei.hms.nearby.discovery.Policy;
import com.huawei.hms.nearby.discovery.ScanEndpointCallback;
import com.huawei.hms.nearby.discovery.ScanEndpointInfo;
import com.huawei.hms.nearby.discovery.ScanOption;
import com.huawei.hms.nearby.discovery.internal.NearbyMessageHandler;
import com.huawei.hms.nearby.transfer.Data;
import com.huawei.hms.nearby.transfer.DataCallback;
import com.huawei.hms.nearby.transfer.TransferStateUpdate;
import com.huawei.hms.nearby.wifishare.WifiShareCallback;
import com.huawei.hms.nearby.wifishare.WifiSharePolicy;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class WifiShareHandler {

    private static final String TAG = "WifiShareHandler";

    private Context context;

    /**
     * Obtained from NearbyApiClient.getInstance with the service name "nearby.getNearbyService".
     */
    private NearbyApiClient wifiShareClient;

    /**
     * Package name followed by "NearbyWifiShare". It names the broadcast and scan, and is reported
     * as the endpoint id when starting fails.
     */
    private String wifiShareName;

    private String deviceName;

    /**
     * Set by the startWifiShare call that wins the start flag, and every report to the app in this
     * class goes through it.
     */
    private WifiShareCallback wifiShareCallback;

    /**
     * Holds the last endpoint that reached onEstablish on either connect callback.
     */
    private String remoteEndpointId;

    /**
     * True from a successful start until stopWifiShare. Compare-and-set on it lets only one start
     * or stop proceed.
     */
    private AtomicBoolean wifiShareStarted = new AtomicBoolean(false);

    /**
     * Cleared once an auth check reports STATUS_WIFI_SHARE_WIFI_CLOSED, and nothing in this class
     * sets it back to true.
     */
    private AtomicBoolean shareAllowed = new AtomicBoolean(true);

    /**
     * Monitor shared by awaitWifiShareAuth and the two auth listeners that wake it.
     */
    private final Object authLock = new Object();

    /**
     * Given to the ConnectCallbackWrapper built in shareWifiConfig, whose onConnectionResult
     * notifies it and so ends the wait there.
     */
    private final Object requestLock = new Object();

    /**
     * Stored at start and read by stopWifiShare to decide whether to stop broadcasting or
     * scanning.
     */
    private WifiSharePolicy wifiSharePolicy;

    /**
     * Does nothing, so data and transfer updates on an accepted share connection are discarded.
     */
    private static DataCallback dataCallback = new DataCallback() {
        @Override
        public void onReceived(String endpointId, Data data) {
        }

        @Override
        public void onTransferUpdate(String endpointId, TransferStateUpdate update) {
        }
    };

    /**
     * Reports the share result and then disconnects that endpoint, so each finished share also
     * closes its connection.
     */
    private WifiShareInnerCallback innerCallback = new WifiShareInnerCallback() {
        @Override
        public void onShareResult(String endpointId, int statusCode) {
            wifiShareCallback.onWifiShareResult(endpointId, statusCode);
            NearbyLogger.info(TAG, "on wifi share result");
            try {
                wifiShareClient.disconnect(endpointId);
            } catch (RemoteException e) {
                NearbyLogger.error(TAG, "Remote exception when reject connect");
            }
        }
    };

    /**
     * Callback used while broadcasting under POLICY_SET.
     */
    private ConnectCallback connectCallback = new ConnectCallback() {
        @Override
        public void onDisconnected(String endpointId) {
            NearbyLogger.debug(TAG,  deviceName + " disconnected");
        }

        @Override
        public void onEstablish(String endpointId, ConnectInfo connectInfo) {
            remoteEndpointId = endpointId;
            try {
                // The connection is accepted before the pending request is added and
                // handleWifiShare starts.
                DataCallbackWrapper requestWrapper = new DataCallbackWrapper(NearbyMessageHandler.getInstance(), dataCallback);
                wifiShareClient.acceptConnect(endpointId, requestWrapper);
                ConnectionStateManager connectionStateManager = wifiShareClient.getFrameworkHelper();
                // Returning here also skips handleWifiShare and onFetchAuthCode below.
                if (connectionStateManager == null) {
                    return;
                }
                // The wrapper is built with a null lock, so its result does not notify any waiter.
                connectionStateManager.addPendingRequest(endpointId,
                        new ConnectCallbackWrapper(NearbyMessageHandler.getInstance(), connectCallback, null));
                wifiShareClient.handleWifiShare(endpointId,
                        new WifiShareCallbackWrapper(NearbyMessageHandler.getInstance(), innerCallback));
            } catch (RemoteException e) {
                NearbyLogger.error(TAG, "RemoteException when acceptConnect");
            }
            // Also reached after a RemoteException above, so the auth code is still reported when
            // accepting fails.
            wifiShareCallback.onFetchAuthCode(endpointId,  connectInfo.getAuthCode());
        }

        @Override
        public void onResult(String endpointId, ConnectResult connectResult) {
            int statusCode = connectResult.getStatus().getStatusCode();
            // 8010 is reported as 8065 for this result's endpoint.
            if (statusCode == StatusCode.STATUS_CONNECT_REJECTED) {
                wifiShareCallback.onWifiShareResult(endpointId, StatusCode.STATUS_WIFI_SHARE_USER_AUTH_FAIL);
            } else if (statusCode != 0) {
                // Any other nonzero status goes to the app unchanged, and 0 is only logged.
                wifiShareCallback.onWifiShareResult(endpointId, statusCode);
            } else {
                NearbyLogger.debug(TAG,  "Broadcast on result success");
            }
        }
    };

    /**
     * Callback for connections requested by shareWifiConfig. It checks authorization before
     * accepting.
     */
    private ConnectCallback authConnectCallback = new ConnectCallback() {
        @Override
        public void onDisconnected(String endpointId) {
            NearbyLogger.debug(TAG,  deviceName + " disconnected");
        }

        @Override
        public void onEstablish(String endpointId, ConnectInfo connectInfo) {
            remoteEndpointId = endpointId;
            // The blocking auth wait runs on the single-thread executor instead of the calling
            // thread, so auth checks run one after another.
            com.huawei.hmf.tasks.Tasks.callInBackground(executor, this::fetchAuthResult)
                    .continueWithTask((task) -> this.handleAuthResult(endpointId, task));
        }

        private com.huawei.hmf.tasks.Task<Void> handleAuthResult(String endpointId, com.huawei.hmf.tasks.Task<Integer> task)
                throws Exception {
            try {
                    // Only result 0 accepts. Every other code rejects, and only
                    // STATUS_WIFI_SHARE_WIFI_CLOSED is also reported, after which shareAllowed
                    // blocks a second report for the rejection.
                    if (task.getResult() == 0) {
                        DataCallbackWrapper requestWrapper = new DataCallbackWrapper(NearbyMessageHandler.getInstance(), dataCallback);
                        wifiShareClient.acceptConnect(endpointId, requestWrapper);
                    } else {
                        wifiShareClient.rejectConnect(endpointId);
                        if (task.getResult() == StatusCode.STATUS_WIFI_SHARE_WIFI_CLOSED) {
                            wifiShareCallback.onWifiShareResult(endpointId, StatusCode.STATUS_WIFI_SHARE_WIFI_CLOSED);
                            shareAllowed.set(false);
                        }
                    }
            } catch (RemoteException e) {
                NearbyLogger.error(TAG, "RemoteException when acceptConnect");
            }
            return null;
        }

        // Blocks until the wifi share auth check finishes and returns its status code.
        private Integer fetchAuthResult() throws Exception {
            // Stays -1 when the failure is not an ApiException, which then leads to a reject.
            AtomicInteger authResult = new AtomicInteger(-1);
            awaitWifiShareAuth(authResult);
            return authResult.get();
        }

        @Override
        public void onResult(String endpointId, ConnectResult connectResult) {
            handleConnectResult(endpointId, connectResult);
        }
    };

    /**
     * Forwards found and lost endpoints unchanged to the app callback.
     */
    private ScanEndpointCallback scanCallback = new ScanEndpointCallback() {
        @Override
        public void onFound(String remoteEndpointId, ScanEndpointInfo discoveryEndpointInfo) {
            wifiShareCallback.onFound(remoteEndpointId, discoveryEndpointInfo);
        }

        @Override
        public void onLost(String remoteEndpointId) {
            wifiShareCallback.onLost(remoteEndpointId);
        }
    };

    /**
     * Static, so every handler instance shares this one worker thread.
     */
    private static ExecutorService executor = Executors.newSingleThreadExecutor();

    public WifiShareHandler(Context context) {
        this.context = context;
        wifiShareClient = NearbyApiClient.getInstance(context, "nearby.getNearbyService");
        wifiShareName = context.getPackageName() + "NearbyWifiShare";
        deviceName = getDeviceName(context);
    }

    private String getDeviceName(Context context) {
        // Falls back to the default Bluetooth adapter's name when the global setting is absent.
        String deviceName = Settings.Global.getString(context.getContentResolver(), "unified_device_name");
        if (deviceName == null) {
            BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
            deviceName = btAdapter.getName();
        }
        return deviceName;
    }

    private void handleConnectResult(String endpointId, ConnectResult connectResult) {
        int statusCode = connectResult.getStatus().getStatusCode();
        // Status 0 starts the share exchange on the connected endpoint.
        if (statusCode == 0) {
            try {
                wifiShareClient.handleWifiShare(endpointId,
                        new WifiShareCallbackWrapper(NearbyMessageHandler.getInstance(), innerCallback));
                NearbyLogger.debug(TAG, "Scan on result success");
            } catch (RemoteException e) {
                NearbyLogger.error(TAG, "RemoteException when handleWifiShare");
            }
        } else if (statusCode == StatusCode.STATUS_CONNECT_REJECTED) {
            // After a Wi-Fi-closed result has already been reported, a later rejection is not
            // reported again as an auth failure.
            if (shareAllowed.get()) {
                wifiShareCallback.onWifiShareResult(endpointId, StatusCode.STATUS_WIFI_SHARE_USER_AUTH_FAIL);
            }
        } else {
            wifiShareCallback.onWifiShareResult(endpointId, statusCode);
        }
    }

    /**
     * The lock is held while the query starts, and the listeners need it to set waitStopped.
     * Because of that, their notify cannot slip in before wait() begins. The loop rechecks the
     * flag, so spurious wakeups and interrupts return to waiting.
     */
    private void awaitWifiShareAuth(AtomicInteger authResult) {
        NearbyLogger.debug(TAG, "syncDoWifiShareAuth");
        synchronized (authLock) {
            AtomicBoolean waitStopped = new AtomicBoolean(false);
            NearbyClientFactory.createEngine(context).getWifiShareStatus()
                .addOnSuccessListener((result) -> onAuthSuccess(authResult, waitStopped, result))
                .addOnFailureListener((exception) -> onAuthFailure(authResult, waitStopped, exception));
            while (!waitStopped.get()) {
                try {
                    authLock.wait();
                    NearbyLogger.debug(TAG, "Is wifi share auth ok: " + authResult.get());
                } catch (InterruptedException e) {
                    NearbyLogger.warn(TAG, "Syn do wifi share auth InterruptedException");
                }
            }
        }
    }

    private void onAuthSuccess(AtomicInteger authResult,
            AtomicBoolean waitStopped, WifiShareAuthResult result) {
        NearbyLogger.debug(TAG, "wifishare auth SUCCESS");
        // An authorized result maps to 0 and an unauthorized one to
        // STATUS_WIFI_SHARE_USER_AUTH_FAIL.
        authResult.set(result.isAuthorized() ? 0 : StatusCode.STATUS_WIFI_SHARE_USER_AUTH_FAIL);
        synchronized (this.authLock) {
            waitStopped.set(true);
            this.authLock.notifyAll();
        }
    }

    private void onAuthFailure(AtomicInteger authResult,
            AtomicBoolean waitStopped, Exception exception) {
        NearbyLogger.error(TAG, "wifishare auth fail");
        // Only an ApiException supplies a status code, and any other exception leaves the result
        // at -1.
        if (exception instanceof ApiException) {
            authResult.set(((ApiException) exception).getStatusCode());
        }
        synchronized (this.authLock) {
            waitStopped.set(true);
            this.authLock.notifyAll();
        }
    }

    private BroadcastOption buildBroadcastOption() {
        BroadcastOption.Builder builder = new BroadcastOption.Builder();
        // Broadcast and scan options both use POLICY_STAR, so the two sides match.
        builder.setPolicy(Policy.POLICY_STAR);
        return builder.build();
    }

    private ScanOption buildScanOption() {
        ScanOption.Builder builder = new ScanOption.Builder();
        builder.setPolicy(Policy.POLICY_STAR);
        return builder.build();
    }

    public int startWifiShare(WifiShareCallback callback, WifiSharePolicy policy) {
        NearbyLogger.debug(TAG, "startWifiShare");
        int statusCode = -1;
        // A second start while one is active gets STATUS_API_OCCUPIED, and that report goes to the
        // callback from the earlier start.
        if (wifiShareStarted.compareAndSet(false, true)) {
            this.wifiShareCallback = callback;
            wifiSharePolicy = policy;
            boolean registered = false;
            try {
                wifiShareClient.registerWifiShare();
                registered = true;
                if (policy.equals(WifiSharePolicy.POLICY_SET)) {
                    BroadcastOption broadcastOption = buildBroadcastOption();
                    statusCode = wifiShareClient.startBroadcasting(deviceName, wifiShareName,
                        new ConnectCallbackWrapper(NearbyMessageHandler.getInstance(), connectCallback, null), broadcastOption);
                } else if (policy.equals(WifiSharePolicy.POLICY_SHARE)) {
                    ScanOption scanOption = buildScanOption();
                    statusCode = wifiShareClient.startScan(wifiShareName,
                        new ScanEndpointCallbackWrapper(NearbyMessageHandler.getInstance(), scanCallback), scanOption);
                } else {
                    NearbyLogger.error(TAG, "Unknown wifi share policy");
                }
            } catch (RemoteException e) {
                NearbyLogger.error(TAG, "RemoteException when start wifi share");
            }
            // On failure the registration is undone only if it succeeded, and the flag is reset so
            // start can be retried.
            if (statusCode != 0) {
                if (registered) {
                    try {
                        wifiShareClient.unregisterWifiShare();
                    } catch (RemoteException e) {
                        NearbyLogger.error(TAG, "RemoteException when unregister wifi share");
                    }
                }
                wifiShareStarted.set(false);
            }
        } else {
            statusCode = StatusCode.STATUS_API_OCCUPIED;
        }
        if (statusCode != 0) {
            // Every nonzero result, including STATUS_API_OCCUPIED, is reported with wifiShareName
            // as the endpoint id.
            wifiShareCallback.onWifiShareResult(wifiShareName, statusCode);
        }
        return statusCode;
    }

    /**
     * Returns STATUS_API_DISORDER without a prior start. An immediate nonzero request status is
     * reported and returned, and a missing framework helper returns -1 without a report. Otherwise
     * the call waits on requestLock for the wrapper's result.
     */
    public int shareWifiConfig(String endpointId) {
        NearbyLogger.debug(TAG, "shareWifiConfig");
        int statusCode = 0;
        if (!wifiShareStarted.get()) {
            NearbyLogger.warn(TAG,  "please start wifi share first");
            return StatusCode.STATUS_API_DISORDER;
        }
        try {
            ConnectCallbackWrapper wrapper = new ConnectCallbackWrapper(NearbyMessageHandler.getInstance(), authConnectCallback, requestLock);
            statusCode = wifiShareClient.requestConnect(deviceName, endpointId, wrapper);
            if (statusCode != 0) {
                wifiShareCallback.onWifiShareResult(deviceName, statusCode);
                return statusCode;
            }
            ConnectionStateManager connectionStateManager = wifiShareClient.getFrameworkHelper();
            if (connectionStateManager == null) {
                return -1;
            }
            connectionStateManager.addPendingRequest(endpointId, wrapper);
            AtomicBoolean waitStopped = new AtomicBoolean(false);
            // Wait once, up to 30 seconds, for the wrapper to report the request result.
            synchronized (requestLock) {
                while (!waitStopped.get()) {
                    NearbyLogger.debug(TAG, "start wait request result.");
                    try {
                        requestLock.wait(30000);
                    } catch (InterruptedException e) {
                        NearbyLogger.error(TAG, "Interrupted when wait request connect.");
                    }
                    // Set right after the first wait returns, so the loop runs once whether the
                    // wait was notified, timed out or interrupted.
                    waitStopped.set(true);
                }
            }
            // The status recorded by the wrapper's onConnectionResult becomes this method's
            // result, and a nonzero value is also reported to the app.
            statusCode = wrapper.getStatusCode();
            if (statusCode == 0) {
                return statusCode;
            }
            wifiShareCallback.onWifiShareResult(deviceName, statusCode);
        } catch (RemoteException e) {
            statusCode = -1;
            NearbyLogger.error(TAG, "RemoteException when requestConnect");
        }
        return statusCode;
    }

    public int stopWifiShare() {
        int statusCode = 0;
        // Stop runs only if a start succeeded, and otherwise it returns 0 without doing anything.
        if (wifiShareStarted.compareAndSet(true, false)) {
            NearbyLogger.debug(TAG, "stop wifi share");
            try {
                if (wifiSharePolicy.equals(WifiSharePolicy.POLICY_SET)) {
                    wifiShareClient.stopBroadcasting(wifiShareName);
                } else if (wifiSharePolicy.equals(WifiSharePolicy.POLICY_SHARE)) {
                    wifiShareClient.stopScan(wifiShareName);
                } else {
                    NearbyLogger.error(TAG, "unknown policy");
                }
            } catch (RemoteException e) {
                // A RemoteException in either step gives -1, but the unregister step below still
                // runs.
                statusCode =  -1;
                NearbyLogger.error(TAG, "RemoteException when stop wifi share");
            }
            try {
                // Runs even if stopping the broadcast or scan throws.
                wifiShareClient.unregisterWifiShare();
                wifiShareClient.unregisterClient();
            } catch (RemoteException e) {
                statusCode =  -1;
                NearbyLogger.error(TAG, "RemoteException when start wifi share");
            }
        }
        return statusCode;
    }
}
