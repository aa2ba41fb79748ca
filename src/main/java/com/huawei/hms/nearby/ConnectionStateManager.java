/*
 * Tracks, under one lock, the client-side view of discovery, connections and transfers. It does
 * this so that callbacks can be told what happened when the remote service goes away, and so that
 * scanning and broadcasting can be restarted. It registers itself with the shared
 * NearbyMessageHandler, and its listener methods move each endpoint's callback from
 * pendingRequests to connectCallbacks to establishedCallbacks. Meanwhile lostEndpoints and the
 * payload state map follow discovery and transfer events. handleServiceDisconnected reports
 * failure or loss to every callback still held and empties the collections, while restoreAll
 * reissues the stored scan and broadcast after a short delay. Every public method except the
 * constructor takes the lock.
 */
package com.huawei.hms.nearby;

import android.content.Context;
import android.os.Build;
import android.os.RemoteException;

import com.huawei.hms.nearby.common.INearbyService;
import com.huawei.hms.nearby.discovery.BroadcastOption;
import com.huawei.hms.nearby.discovery.ChannelPolicy;
import com.huawei.hms.nearby.discovery.ConnectCallback;
import com.huawei.hms.nearby.discovery.ConnectResult;
import com.huawei.hms.nearby.discovery.ScanEndpointCallback;
import com.huawei.hms.nearby.discovery.ScanOption;
import com.huawei.hms.nearby.discovery.internal.BroadcastRequest;
import com.huawei.hms.nearby.discovery.internal.DiscoveryState;
import com.huawei.hms.nearby.discovery.internal.NearbyMessageHandler;
import com.huawei.hms.nearby.discovery.internal.ScanRequest;
import com.huawei.hms.nearby.transfer.Data;
import com.huawei.hms.nearby.transfer.TransferStateUpdate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConnectionStateManager implements NearbyMessageHandler.Listener {
    private Context context;
    private INearbyService nearbyApi;
    private NearbyMessageHandler discoveryEngine;
    /**
     * Holds the last started broadcast and scan requests; the restore and lost-endpoint reporting
     * paths read them from here.
     */
    private DiscoveryState discoveryState = new DiscoveryState();
    /**
     * Endpoint ids reported lost and not found again since; they go to the scan callback when the
     * service disconnects.
     */
    private List<String> lostEndpoints = new ArrayList();
    /**
     * Connection requests sent but not yet answered, keyed by endpoint id; onRequestResult removes
     * an entry whatever the result.
     */
    private Map<String, ConnectCallbackWrapper> pendingRequests = new HashMap();
    /**
     * Callbacks for connections being negotiated, added when a request is accepted or an incoming
     * connection is established, and removed on onConnectionResult.
     */
    private Map<String, ConnectCallback> connectCallbacks = new HashMap();
    /**
     * Callbacks for connections that succeeded, removed on disconnect or removeConnection.
     */
    private Map<String, ConnectCallback> establishedCallbacks = new HashMap();
    /**
     * Transfer callbacks per endpoint, dropped when a connection fails or ends.
     */
    private Map<String, DataCallbackWrapper> transferCallbacks = new HashMap();
    /**
     * Payloads in flight per endpoint, keyed by data id with byte counts, used to report partial
     * transfers when the service is lost.
     */
    private PayloadStateMap transferManager = new PayloadStateMap();
    /**
     * Guards every collection above and discoveryState.
     */
    private final Object lock = new Object();

    public ConnectionStateManager(Context context, INearbyService api) {
        this.context = context;
        this.discoveryEngine = NearbyMessageHandler.getInstance();
        this.nearbyApi = api;
        // From here on the handler delivers endpoint, connection and transfer events to this
        // object.
        this.discoveryEngine.registerListener(this);
    }

    @Override // com.huawei.hms.nearby.discovery.internal.NearbyMessageHandler.Listener
    public void onEndpointFound(String id) {
        synchronized (this.lock) {
            // List.remove(Object) removes only the first occurrence, and removing an absent id
            // does nothing.
            this.lostEndpoints.remove(id);
        }
    }

    @Override // com.huawei.hms.nearby.discovery.internal.NearbyMessageHandler.Listener
    public void onEndpointLost(String id) {
        synchronized (this.lock) {
            // ArrayList.add keeps duplicates, so an endpoint lost twice is listed twice until two
            // finds remove it.
            this.lostEndpoints.add(id);
        }
    }

    @Override // com.huawei.hms.nearby.discovery.internal.NearbyMessageHandler.Listener
    public void onRequestResult(String endpointId, int requestResult) {
        synchronized (this.lock) {
            // The pending entry is removed before the result is checked, so a rejected request
            // leaves no trace in any map. Only a zero result with a stored wrapper promotes the
            // wrapper's callback to connectCallbacks.
            ConnectCallbackWrapper connectCallbackWrapper = this.pendingRequests.remove(endpointId);
            if (requestResult != 0) {
                return;
            }
            if (connectCallbackWrapper == null) {
                return;
            }
            this.connectCallbacks.put(endpointId, connectCallbackWrapper.getCallback());
        }
    }

    @Override // com.huawei.hms.nearby.discovery.internal.NearbyMessageHandler.Listener
    public void onConnectionResult(String endpointId, ConnectResult connectResult) {
        synchronized (this.lock) {
            // The callback leaves connectCallbacks in every case. On failure the endpoint's
            // transfer callback is also dropped, and on success the callback moves to
            // establishedCallbacks.
            ConnectCallback callback = this.connectCallbacks.remove(endpointId);
            if (!connectResult.getStatus().isSuccess()) {
                this.transferCallbacks.remove(endpointId);
            } else if (callback == null) {
                NearbyLogger.error("NearbyConnectionState", "Cannot find ConnectCallback for onResult event");
            } else {
                this.establishedCallbacks.put(endpointId, callback);
            }
        }
    }

    @Override // com.huawei.hms.nearby.discovery.internal.NearbyMessageHandler.Listener
    public void onDisconnected(String endpointId) {
        synchronized (this.lock) {
            this.establishedCallbacks.remove(endpointId);
            this.transferCallbacks.remove(endpointId);
        }
    }

    @Override // com.huawei.hms.nearby.discovery.internal.NearbyMessageHandler.Listener
    public void onConnectionEstablished(String endpointId) {
        synchronized (this.lock) {
            // An endpoint with a pending request gets its callback through onRequestResult
            // instead. Any other endpoint takes the callback of the current broadcast request.
            if (this.pendingRequests.containsKey(endpointId)) {
                return;
            }
            BroadcastRequest broadcastRequest = this.discoveryState.getBroadcastRequest();
            if (broadcastRequest == null || broadcastRequest.getConnectCallback() == null) {
                NearbyLogger.error("NearbyConnectionState", "Cannot find ConnectCallback for onEstablish event");
                return;
            }
            ConnectCallback callback = broadcastRequest.getConnectCallback();
            this.connectCallbacks.put(endpointId, callback);
        }
    }

    @Override // com.huawei.hms.nearby.discovery.internal.NearbyMessageHandler.Listener
    public void onPayloadReceived(String endpointId, Data payload) {
        synchronized (this.lock) {
            this.transferManager.addState(endpointId, payload);
        }
    }

    @Override // com.huawei.hms.nearby.discovery.internal.NearbyMessageHandler.Listener
    public void onTransferUpdate(String endpointId, TransferStateUpdate update) {
        synchronized (this.lock) {
            int status = update.getStatus();
            // Status 3 refreshes the stored byte counts for the data id, statuses 1, 2 and 4 drop
            // its entry, and any other status leaves the map unchanged.
            if (status == 3) {
                this.transferManager.updateState(endpointId, update.getDataId(), update.getTotalBytes(), update.getBytesTransferred());
                return;
            }
            if (status == 1 || status == 2 || status == 4) {
                this.transferManager.removeState(endpointId, update.getDataId());
            }
        }
    }

    /**
     * Stops both discovery records and empties every collection without calling any callback,
     * unlike handleServiceDisconnected.
     */
    public void resetState() {
        synchronized (this.lock) {
            this.discoveryState.stopBroadcasting();
            this.discoveryState.stopScanning();
            this.lostEndpoints.clear();
            this.pendingRequests.clear();
            this.connectCallbacks.clear();
            this.establishedCallbacks.clear();
            this.transferCallbacks.clear();
            this.transferManager.clear();
        }
    }

    public void startBroadcasting(String endpointId, String serviceId, ConnectCallback callback, BroadcastOption broadcastOption) {
        synchronized (this.lock) {
            this.discoveryState.startBroadcasting(endpointId, serviceId, callback, broadcastOption);
        }
    }

    public void stopBroadcasting() {
        synchronized (this.lock) {
            this.discoveryState.stopBroadcasting();
        }
    }

    public void startScanning(String serviceId, ScanEndpointCallback callback, ScanOption scanOption) {
        synchronized (this.lock) {
            this.discoveryState.startScanning(serviceId, callback, scanOption);
        }
    }

    public void stopScanning() {
        synchronized (this.lock) {
            this.discoveryState.stopScanning();
        }
    }

    public void addPendingRequest(String id, ConnectCallbackWrapper connectCallback) {
        synchronized (this.lock) {
            this.pendingRequests.put(id, connectCallback);
        }
    }

    public void removeConnection(String id) {
        synchronized (this.lock) {
            this.establishedCallbacks.remove(id);
            this.transferCallbacks.remove(id);
        }
    }

    public void addTransferCallback(String id, DataCallbackWrapper dataCallbackWrapper) {
        synchronized (this.lock) {
            this.transferCallbacks.put(id, dataCallbackWrapper);
        }
    }

    /**
     * Outgoing payloads are tracked in the same map as incoming ones, so either can be reported on
     * service loss if the endpoint has a transfer callback.
     */
    public void sendPayload(String endpointId, Data payload) {
        synchronized (this.lock) {
            this.transferManager.addState(endpointId, payload);
        }
    }

    /**
     * Only schedules the restarts: the requests are read from discoveryState now, and the service
     * calls happen later on the message handler.
     */
    public void restoreAll() {
        synchronized (this.lock) {
            scheduleScanRestart();
            scheduleBroadcastRestart();
        }
    }

    /**
     * Each report runs before its collection is cleared, since the report methods iterate those
     * collections. The order is lost endpoints, transfers, pending requests, negotiating
     * connections, then established connections.
     */
    public void handleServiceDisconnected() {
        synchronized (this.lock) {
            reportEndpointsLost();
            this.lostEndpoints.clear();
            reportTransferUpdates();
            this.transferCallbacks.clear();
            this.transferManager.clear();
            reportRequestFailures();
            this.pendingRequests.clear();
            reportConnectFailures();
            this.connectCallbacks.clear();
            reportDisconnects();
            this.establishedCallbacks.clear();
        }
    }

    private void reportEndpointsLost() {
        // Nothing is reported without a stored scan request, because lost events are delivered
        // through that request's callback.
        ScanRequest request = this.discoveryState.getScanRequest();
        if (request == null) {
            return;
        }
        if (this.lostEndpoints.size() == 0) {
            return;
        }
        ScanEndpointCallbackWrapper callbackWrapper = new ScanEndpointCallbackWrapper(this.discoveryEngine, request.getCallback());
        for (String endpointId : this.lostEndpoints) {
            try {
                NearbyLogger.debug("NearbyConnectionState", "Service disconnected. Endpoint lost: " + endpointId);
                callbackWrapper.onEndpointLost(endpointId);
            } catch (RemoteException e) {
                NearbyLogger.error("NearbyConnectionState", "Failed to report onLost event");
            }
        }
    }

    private void reportTransferUpdates() {
        for (Map.Entry<String, DataCallbackWrapper> entry : this.transferCallbacks.entrySet()) {
            String endpointId = entry.getKey();
            DataCallbackWrapper transferUpdateCallback = entry.getValue();
            // Only endpoints that have both a transfer callback and tracked payloads produce
            // updates. Each payload is reported with status 2 and its last known total and
            // transferred bytes.
            Map<Long, PayloadStateMap.TransferState> states = this.transferManager.getStates(endpointId);
            if (states != null) {
                for (Map.Entry<Long, PayloadStateMap.TransferState> state : states.entrySet()) {
                    Long dataId = state.getKey();
                    PayloadStateMap.TransferState transferState = state.getValue();
                    TransferStateUpdate disconnectUpdate = new TransferStateUpdate(2, dataId, transferState.getTotal(), transferState.getTransferred());
                    try {
                        transferUpdateCallback.onTransferStateUpdate(endpointId, disconnectUpdate);
                    } catch (RemoteException e) {
                        NearbyLogger.error("NearbyConnectionState", "Failed to report onTransferUpdate failure event");
                    }
                }
            }
        }
    }

    private void reportRequestFailures() {
        for (Map.Entry<String, ConnectCallbackWrapper> entry : this.pendingRequests.entrySet()) {
            String endpointId = entry.getKey();
            ConnectCallbackWrapper callback = entry.getValue();
            try {
                NearbyLogger.debug("NearbyConnectionState", "Service disconnected. onRequestResult " + endpointId);
                // Pending requests are failed through their stored wrapper with
                // STATUS_INTERNAL_ERROR.
                callback.onConnectionResult(endpointId, StatusCode.STATUS_INTERNAL_ERROR);
            } catch (RemoteException e) {
                NearbyLogger.error("NearbyConnectionState", "Failed to report requestConnect result");
            }
        }
    }

    private void reportConnectFailures() {
        for (Map.Entry<String, ConnectCallback> entry : this.connectCallbacks.entrySet()) {
            String endpointId = entry.getKey();
            ConnectCallback connectCallback = entry.getValue();
            // Raw callbacks are wrapped afresh, with null as the third argument, so the same
            // internal error can be delivered through the wrapper's method.
            ConnectCallbackWrapper callbackWrapper = new ConnectCallbackWrapper(this.discoveryEngine, connectCallback, null);
            try {
                NearbyLogger.debug("NearbyConnectionState", "Service disconnected. ConnectCallback onResult " + endpointId);
                callbackWrapper.onConnectionResult(endpointId, StatusCode.STATUS_INTERNAL_ERROR);
            } catch (RemoteException e) {
                NearbyLogger.error("NearbyConnectionState", "Failed to report onResult event");
            }
        }
    }

    private void reportDisconnects() {
        for (Map.Entry<String, ConnectCallback> entry : this.establishedCallbacks.entrySet()) {
            String endpointId = entry.getKey();
            ConnectCallback connectCallback = entry.getValue();
            ConnectCallbackWrapper callbackWrapper = new ConnectCallbackWrapper(this.discoveryEngine, connectCallback, null);
            try {
                NearbyLogger.debug("NearbyConnectionState", "Service disconnected. ConnectCallback onDisconnected " + endpointId);
                callbackWrapper.onDisconnected(endpointId);
            } catch (RemoteException e) {
                NearbyLogger.error("NearbyConnectionState", "Failed to report onDisconnected event");
            }
        }
    }

    private void scheduleBroadcastRestart() {
        final BroadcastRequest broadcastRequest = this.discoveryState.getBroadcastRequest();
        if (broadcastRequest == null) {
            return;
        }
        // The request is captured now, and the task posted for 10 ms later does not recheck
        // discoveryState before restarting.
        this.discoveryEngine.postDelayed(() -> restoreBroadcasting(broadcastRequest), 10L);
    }

    private void restoreBroadcasting(final BroadcastRequest broadcastRequest) {
        NearbyLogger.debug("NearbyConnectionState", "restore startBroadcasting");
        final ConnectCallbackWrapper connectCallbackWrapper = new ConnectCallbackWrapper(this.discoveryEngine, broadcastRequest.getConnectCallback(), null);
        // The API level selects the value passed to the availability check, and the service call
        // runs through that check rather than directly.
        NearbyTasks.runWithAvailabilityCheck(this.context, Build.VERSION.SDK_INT >= 31 ? 6 : 1,
                () -> restartBroadcasting(broadcastRequest, connectCallbackWrapper));
    }

    private Object restartBroadcasting(BroadcastRequest broadcastRequest, ConnectCallbackWrapper connectCallbackWrapper) throws Exception {
        int status = this.nearbyApi.startBroadcasting(broadcastRequest.getEndpointName(), broadcastRequest.getServiceId(), connectCallbackWrapper, broadcastRequest.getBroadcastOption());
        // A non-zero status is only logged: no retry is made and the callback is not told.
        if (status != 0) {
            NearbyLogger.error("NearbyConnectionState", "Restore Broadcasting failure. " + status);
            return null;
        }
        return null;
    }

    private void scheduleScanRestart() {
        final ScanRequest scanRequest = this.discoveryState.getScanRequest();
        if (scanRequest == null) {
            return;
        }
        // Same 10 ms delayed restart as for broadcasting, with the scan request captured at
        // scheduling time.
        this.discoveryEngine.postDelayed(() -> restoreScanning(scanRequest), 10L);
    }

    private void restoreScanning(final ScanRequest scanRequest) {
        final ScanEndpointCallbackWrapper scanCallback = new ScanEndpointCallbackWrapper(this.discoveryEngine, scanRequest.getCallback());
        NearbyLogger.debug("NearbyConnectionState", "restart startScan");
        NearbyTasks.runWithAvailabilityCheck(this.context, Build.VERSION.SDK_INT >= 31 ? 6 : 1,
                () -> restartScanning(scanRequest, scanCallback));
    }

    private Object restartScanning(ScanRequest scanRequest, ScanEndpointCallbackWrapper scanCallback) throws Exception {
        int status = this.nearbyApi.startScan(scanRequest.getServiceId(), scanCallback, scanRequest.getScanOption());
        if (status != 0) {
            NearbyLogger.error("NearbyConnectionState", "Restore Scanning failure. " + status);
            return null;
        }
        return null;
    }
}
