package com.huawei.hms.nearby.discovery.internal;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.huawei.hms.nearby.ConnectCallbackWrapper;
import com.huawei.hms.nearby.DataCallbackWrapper;
import com.huawei.hms.nearby.ScanEndpointCallbackWrapper;
import com.huawei.hms.nearby.WifiShareCallbackWrapper;
import com.huawei.hms.nearby.discovery.ConnectResult;
import com.huawei.hms.nearby.transfer.Data;
import com.huawei.hms.nearby.transfer.TransferStateUpdate;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Main-thread handler that hands the service's callbacks, posted by the callback wrappers, to the
 * app's callbacks. Registered listeners see each event first, so their bookkeeping is done before
 * the app reacts to it.
 * <p>
 * what 1 is a connection event (arg1 1 initiated, 2 result, 3 disconnected, 4 result of the
 * connect request with the code in arg2), what 2 a data event (arg1 1 received, 2 transfer
 * update), what 3 a scan event (arg1 1 found, 2 lost), what 4 the result of a Wi-Fi share.
 */
public final class NearbyMessageHandler extends Handler {
    private static volatile NearbyMessageHandler instance;

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    /**
     * Bookkeeping told of every event before the app's callback runs.
     */
    public interface Listener {
        void onEndpointFound(String endpointId);

        void onEndpointLost(String endpointId);

        void onRequestResult(String endpointId, int requestResult);

        void onConnectionResult(String endpointId, ConnectResult connectResult);

        void onDisconnected(String endpointId);

        void onConnectionEstablished(String endpointId);

        void onPayloadReceived(String endpointId, Data payload);

        void onTransferUpdate(String endpointId, TransferStateUpdate update);
    }

    private NearbyMessageHandler() {
        super(Looper.getMainLooper());
    }

    public static NearbyMessageHandler getInstance() {
        if (instance == null) {
            synchronized (NearbyMessageHandler.class) {
                if (instance == null) {
                    instance = new NearbyMessageHandler();
                }
            }
        }
        return instance;
    }

    public void registerListener(Listener listener) {
        listeners.add(listener);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                handleConnectEvent(msg.arg1, msg.arg2, (ConnectCallbackWrapper.ConnectEvent) msg.obj);
                break;
            case 2:
                handleDataEvent(msg.arg1, (DataCallbackWrapper.CallbackEvent) msg.obj);
                break;
            case 3:
                handleScanEvent(msg.arg1, (ScanEndpointCallbackWrapper.ScanEvent) msg.obj);
                break;
            case 4:
                WifiShareCallbackWrapper.WifiShareResult result = (WifiShareCallbackWrapper.WifiShareResult) msg.obj;
                result.getCallback().onShareResult(result.getEndpointId(), result.getResultCode());
                break;
            default:
                break;
        }
    }

    private void handleConnectEvent(int type, int code, ConnectCallbackWrapper.ConnectEvent event) {
        String endpointId = event.getEndpointId();
        switch (type) {
            case 1:
                for (Listener listener : listeners) {
                    listener.onConnectionEstablished(endpointId);
                }
                event.getCallback().onEstablish(endpointId, event.getConnectInfo());
                break;
            case 2:
                for (Listener listener : listeners) {
                    listener.onConnectionResult(endpointId, event.getConnectResult());
                }
                event.getCallback().onResult(endpointId, event.getConnectResult());
                break;
            case 3:
                for (Listener listener : listeners) {
                    listener.onDisconnected(endpointId);
                }
                event.getCallback().onDisconnected(endpointId);
                break;
            case 4:
                for (Listener listener : listeners) {
                    listener.onRequestResult(endpointId, code);
                }
                break;
            default:
                break;
        }
    }

    private void handleDataEvent(int type, DataCallbackWrapper.CallbackEvent event) {
        String endpointId = event.getEndpointId();
        if (type == 1) {
            for (Listener listener : listeners) {
                listener.onPayloadReceived(endpointId, event.getData());
            }
            event.getCallback().onReceived(endpointId, event.getData());
        } else if (type == 2) {
            for (Listener listener : listeners) {
                listener.onTransferUpdate(endpointId, event.getUpdate());
            }
            event.getCallback().onTransferUpdate(endpointId, event.getUpdate());
        }
    }

    private void handleScanEvent(int type, ScanEndpointCallbackWrapper.ScanEvent event) {
        String endpointId = event.getEndpointId();
        if (type == 1) {
            for (Listener listener : listeners) {
                listener.onEndpointFound(endpointId);
            }
            event.getCallback().onFound(endpointId, event.getEndpointInfo());
        } else if (type == 2) {
            for (Listener listener : listeners) {
                listener.onEndpointLost(endpointId);
            }
            event.getCallback().onLost(endpointId);
        }
    }
}
