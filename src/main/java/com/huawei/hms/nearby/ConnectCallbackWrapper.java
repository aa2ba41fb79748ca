/*
 * Turns each remote connection event into an Android Message with what set to 1 and the event type
 * in arg1, carrying a ConnectEvent with the app's ConnectCallback and the event data, and sends it
 * to the shared NearbyMessageHandler for dispatch. onConnectionResult also stores the status code
 * and, when a lock object was given, wakes every thread waiting on that lock, so a caller can
 * block on the lock and then read getStatusCode. The other events are dropped when the callback is
 * null, while a connection result is sent in every case.
 */
package com.huawei.hms.nearby;

import android.os.Message;
import android.os.RemoteException;

import com.huawei.hms.nearby.discovery.ChannelPolicy;
import com.huawei.hms.nearby.discovery.ConnectCallback;
import com.huawei.hms.nearby.discovery.ConnectInfo;
import com.huawei.hms.nearby.discovery.ConnectResult;
import com.huawei.hms.nearby.discovery.IConnectCallback;
import com.huawei.hms.nearby.discovery.internal.NearbyMessageHandler;
import com.huawei.hms.support.api.client.Status;

public class ConnectCallbackWrapper extends IConnectCallback.ConnectCallbackStub {
    private NearbyMessageHandler handler;

    /**
     * Status from the latest onConnectionResult; it stays 0 until one arrives.
     */
    private int statusCode;

    private ConnectCallback callback;

    /**
     * May be null, in which case no thread is notified when a result arrives.
     */
    private final Object lock;

    public ConnectCallbackWrapper(NearbyMessageHandler handler, ConnectCallback callback, Object lock) {
        if (callback == null) {
            NearbyLogger.warn("NearbyConnection", "ConnectCallback is null");
        }
        this.callback = callback;
        this.handler = handler;
        this.lock = lock;
    }

    /**
     * The arg1 values used in this class are 1 for initiated, 2 for bandwidth changed, 3 for
     * disconnected and 4 for connection result.
     */
    private Message createMessage(int type) {
        Message msg = new Message();
        msg.what = 1;
        msg.arg1 = type;
        return msg;
    }

    @Override
    public void onConnectionResult(String endpointId, int statusCode) throws RemoteException {
        // Stored before the notify below, so a thread woken from the lock already sees this
        // status.
        this.statusCode = statusCode;
        NearbyLogger.debug("NearbyConnection", "onRequestResult call back, statusCode: " + statusCode);
        Message msg = createMessage(4);
        msg.obj = new ConnectEvent(callback, endpointId, null,
            null);
        // The status travels in arg2 because this event's ConnectEvent carries neither a
        // ConnectInfo nor a ConnectResult.
        msg.arg2 = statusCode;
        handler.sendMessage(msg);
        if (lock != null) {
            // Java requires holding the monitor to call notifyAll, otherwise it throws
            // IllegalMonitorStateException.
            synchronized (lock) {
                lock.notifyAll();
            }
        }
    }

    @Override
    public void onBandwidthChanged(String endpointId, int status, ChannelPolicy channelPolicy) throws RemoteException {
        if (callback != null) {
            Message msg = createMessage(2);
            // The raw status is wrapped in a Status and paired with the channel policy so the
            // receiver gets a single ConnectResult.
            ConnectResult connectResult = new ConnectResult(new Status(status), channelPolicy);
            msg.obj = new ConnectEvent(callback, endpointId, null, connectResult);
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onConnectionInitiated(String endpointId, ConnectInfo connectInfo) throws RemoteException {
        if (callback != null) {
            Message msg = createMessage(1);
            msg.obj = new ConnectEvent(callback, endpointId, connectInfo, null);
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onDisconnected(String endpointId) throws RemoteException {
        if (callback != null) {
            Message msg = createMessage(3);
            msg.obj = new ConnectEvent(callback, endpointId, null, null);
            handler.sendMessage(msg);
        }
    }

    public ConnectCallback getCallback() {
        return callback;
    }

    public int getStatusCode() {
        return statusCode;
    }

    /**
     * Message payload whose unused parts are null: connectInfo is set only for an initiated
     * connection, and connectResult only for a bandwidth change.
     */
    public static class ConnectEvent {
        private ConnectCallback callback;

        private ConnectInfo connectInfo;

        private ConnectResult connectResult;

        private String endpointId;

        public ConnectEvent(ConnectCallback callback,
            String endpointId, ConnectInfo connectInfo, ConnectResult connectResult) {
            this.callback = callback;
            this.endpointId = endpointId;
            this.connectInfo = connectInfo;
            this.connectResult = connectResult;
        }

        public ConnectCallback getCallback() {
            return callback;
        }

        public ConnectInfo getConnectInfo() {
            return connectInfo;
        }

        public ConnectResult getConnectResult() {
            return connectResult;
        }

        public String getEndpointId() {
            return endpointId;
        }
    }
}
