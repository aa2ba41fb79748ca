// Stand-in for the nearby service of HMS Core (a host that can't be had here), playing one peer
// device near this one: the same app on another phone, which both broadcasts and scans under its
// service id. The test or the start command sets up its endpoint id, name, service id and the
// message it sends, and binds this service to HmsCoreHost's intent. Events reach the SDK's
// callbacks through the main looper, after the call that caused them has returned, as a remote
// device's would.
package com.huawei.hms.core.nearby;

import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.huawei.hms.nearby.common.AppAuthInfo;
import com.huawei.hms.nearby.common.INearbyService;
import com.huawei.hms.nearby.discovery.BroadcastOption;
import com.huawei.hms.nearby.discovery.ChannelPolicy;
import com.huawei.hms.nearby.discovery.ConnectInfo;
import com.huawei.hms.nearby.discovery.ConnectOption;
import com.huawei.hms.nearby.discovery.IConnectCallback;
import com.huawei.hms.nearby.discovery.IScanEndpointCallback;
import com.huawei.hms.nearby.discovery.ScanEndpointInfo;
import com.huawei.hms.nearby.discovery.ScanOption;
import com.huawei.hms.nearby.transfer.Data;
import com.huawei.hms.nearby.transfer.DataCallback2;
import com.huawei.hms.nearby.transfer.TransferStateUpdate;
import com.huawei.hms.nearby.wifishare.IWifiShareCallback;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

public class NearbyPeer extends INearbyService.Stub {
    private static final int SUCCESS = 0;
    private static final int NOT_CONNECTED = 8003;
    private static final int ENDPOINT_UNKNOWN = 8012;
    private static final int CONNECT_REJECTED = 8010;
    private static final int WIFI_NOT_SUPPORT_SHARE = 8068;
    private static final int TRANSFER_SUCCESS = 1;
    private static final long EVENT_DELAY_MS = 100L;

    private final String endpointId;
    private final String name;
    private final String serviceId;
    private final byte[] message;
    private final Handler events = new Handler(Looper.getMainLooper());
    private final List<byte[]> received = new ArrayList<>();

    private int clients;
    private IScanEndpointCallback scanCallback;
    private final ArrayDeque<Initiation> initiations = new ArrayDeque<>();
    private IConnectCallback connectCallback;
    private DataCallback2 dataCallback;
    private boolean connected;

    /** A connection initiated and not yet accepted or rejected by the app, in the order it was reported. */
    private static final class Initiation {
        final IConnectCallback callback;
        final boolean byPeer;

        Initiation(IConnectCallback callback, boolean byPeer) {
            this.callback = callback;
            this.byPeer = byPeer;
        }
    }

    public NearbyPeer(String endpointId, String name, String serviceId, byte[] message) {
        this.endpointId = endpointId;
        this.name = name;
        this.serviceId = serviceId;
        this.message = message;
    }

    /** What the app sent to the peer, in order. */
    public synchronized List<byte[]> getReceived() {
        return new ArrayList<>(received);
    }

    public synchronized boolean isConnected() {
        return connected;
    }

    public synchronized int getClientCount() {
        return clients;
    }

    /** The peer walks away: its connection ends and a scan loses it. */
    public synchronized void leave() {
        IConnectCallback callback = connectCallback;
        IScanEndpointCallback scanner = scanCallback;
        boolean wasConnected = connected;
        connected = false;
        connectCallback = null;
        dataCallback = null;
        later(() -> {
            if (wasConnected && callback != null) {
                callback.onDisconnected(endpointId);
            }
            if (scanner != null) {
                scanner.onEndpointLost(endpointId);
            }
        });
    }

    private interface Event {
        void run() throws RemoteException;
    }

    private void later(Event event) {
        events.postDelayed(() -> {
            try {
                event.run();
            } catch (RemoteException e) {
                throw new IllegalStateException(e);
            }
        }, EVENT_DELAY_MS);
    }

    private String authCode() {
        return Integer.toString(Math.abs((endpointId + name).hashCode()) % 10000);
    }

    @Override
    public synchronized void onClientConnected(IBinder clientBinder, AppAuthInfo appAuthInfo) {
        clients++;
    }

    @Override
    public synchronized void onClientDisconnected(IBinder clientBinder) {
        clients--;
    }

    /** The peer scans too: it finds the app's broadcast, asks to connect, and accepts its side. */
    @Override
    public synchronized int startBroadcasting(String endpointName, String serviceId, IConnectCallback callback,
                                              BroadcastOption option) {
        if (this.serviceId.equals(serviceId)) {
            initiations.add(new Initiation(callback, true));
            later(() -> callback.onConnectionInitiated(endpointId, new ConnectInfo(name, authCode())));
        }
        return SUCCESS;
    }

    @Override
    public void stopBroadcasting(String serviceId) {
    }

    @Override
    public synchronized int startScan(String serviceId, IScanEndpointCallback callback, ScanOption option) {
        scanCallback = callback;
        if (this.serviceId.equals(serviceId)) {
            later(() -> callback.onEndpointFound(endpointId, new ScanEndpointInfo(serviceId, name)));
        }
        return SUCCESS;
    }

    @Override
    public synchronized void stopScan(String serviceId) {
        scanCallback = null;
    }

    /** The peer accepts at once; the connection is made when the app accepts too. */
    @Override
    public synchronized int requestConnect(String endpointName, String endpointId, IConnectCallback callback) {
        if (!this.endpointId.equals(endpointId)) {
            return ENDPOINT_UNKNOWN;
        }
        initiations.add(new Initiation(callback, false));
        later(() -> {
            callback.onConnectionResult(endpointId, SUCCESS);
            callback.onConnectionInitiated(endpointId, new ConnectInfo(name, authCode()));
        });
        return SUCCESS;
    }

    @Override
    public int requestConnectWithOption(String endpointName, String endpointId, IConnectCallback callback,
                                        ConnectOption option) {
        return requestConnect(endpointName, endpointId, callback);
    }

    /**
     * Both sides have accepted: the result reaches the app. When the peer asked for the connection
     * (it found the app's broadcast), it then sends its message.
     */
    @Override
    public synchronized int acceptConnect(String endpointId, DataCallback2 callback) {
        Initiation initiation = this.endpointId.equals(endpointId) ? initiations.poll() : null;
        if (initiation == null) {
            return ENDPOINT_UNKNOWN;
        }
        IConnectCallback result = initiation.callback;
        connectCallback = result;
        dataCallback = callback;
        connected = true;
        boolean sendMessage = initiation.byPeer;
        later(() -> {
            result.onBandwidthChanged(endpointId, SUCCESS, ChannelPolicy.CHANNEL_AUTO);
            if (sendMessage) {
                Data data = Data.fromBytes(message);
                callback.onDataReceived(endpointId, data);
                callback.onTransferStateUpdate(endpointId,
                    new TransferStateUpdate(TRANSFER_SUCCESS, data.getId(), message.length, message.length));
            }
        });
        return SUCCESS;
    }

    @Override
    public synchronized int rejectConnect(String endpointId) {
        Initiation initiation = this.endpointId.equals(endpointId) ? initiations.poll() : null;
        if (initiation == null) {
            return ENDPOINT_UNKNOWN;
        }
        IConnectCallback result = initiation.callback;
        later(() -> result.onBandwidthChanged(endpointId, CONNECT_REJECTED, ChannelPolicy.CHANNEL_AUTO));
        return SUCCESS;
    }

    @Override
    public synchronized void disconnect(String endpointId) {
        if (this.endpointId.equals(endpointId)) {
            connected = false;
            connectCallback = null;
            dataCallback = null;
        }
    }

    @Override
    public void disconnectAll() {
        disconnect(endpointId);
    }

    @Override
    public synchronized int sendData(List<String> endpointIds, Data data) {
        if (!connected || !endpointIds.contains(endpointId)) {
            return NOT_CONNECTED;
        }
        byte[] bytes = data.asBytes();
        received.add(bytes);
        DataCallback2 callback = dataCallback;
        later(() -> callback.onTransferStateUpdate(endpointId,
            new TransferStateUpdate(TRANSFER_SUCCESS, data.getId(), bytes.length, bytes.length)));
        return SUCCESS;
    }

    /** Transfers end as soon as they start, so there is nothing left to cancel. */
    @Override
    public int cancelDataTransfer(long dataId) {
        return SUCCESS;
    }

    /** This peer shares no Wi-Fi: a request for its configuration is answered that it can't. */
    @Override
    public void registerWifiShare() {
    }

    @Override
    public void unregisterWifiShare() {
    }

    @Override
    public void handleWifiShare(String endpointId, IWifiShareCallback callback) {
        later(() -> callback.onWifiShareResult(endpointId, WIFI_NOT_SUPPORT_SHARE));
    }
}
