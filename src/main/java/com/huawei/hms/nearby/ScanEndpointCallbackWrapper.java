/*
 * Receives remote scan events and forwards them to the NearbyMessageHandler as Messages with what
 * set to 3, with arg1 set to 1 for a found endpoint and 2 for a lost one. Each message carries a
 * ScanEvent with the app callback, the endpoint id and, for found endpoints, the endpoint info.
 * When the callback is null, both events are silently dropped.
 */
package com.huawei.hms.nearby;

import android.os.Message;
import android.os.RemoteException;

import com.huawei.hms.nearby.discovery.IScanEndpointCallback;
import com.huawei.hms.nearby.discovery.ScanEndpointCallback;
import com.huawei.hms.nearby.discovery.ScanEndpointInfo;
import com.huawei.hms.nearby.discovery.internal.NearbyMessageHandler;

public class ScanEndpointCallbackWrapper extends IScanEndpointCallback.ScanEndpointCallbackStub {
    private ScanEndpointCallback callback;
    private NearbyMessageHandler handler;

    /**
     * A null callback is only logged and then stored, so the object can still be built and simply
     * forwards nothing.
     */
    public ScanEndpointCallbackWrapper(NearbyMessageHandler handler, ScanEndpointCallback callback) {
        if (callback == null) {
            NearbyLogger.warn("ScanEndpointCallbackWrapper", "ScanEndpointCallback is null");
        }
        this.callback = callback;
        this.handler = handler;
    }

    private Message createMessage(int type) {
        Message msg = new Message();
        msg.what = 3;
        msg.arg1 = type;
        return msg;
    }

    /**
     * A lost event carries no endpoint info, so ScanEvent.endpointInfo is null for it.
     */
    @Override
    public void onEndpointLost(String endpointId) throws RemoteException {
        if (callback != null) {
            Message msg = createMessage(2);
            msg.obj = new ScanEvent(callback, endpointId, null);
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onEndpointFound(String endpointId, ScanEndpointInfo scanEndpointInfo) {
        if (callback != null) {
            Message msg = createMessage(1);
            msg.obj = new ScanEvent(callback, endpointId, scanEndpointInfo);
            handler.sendMessage(msg);
        }
    }


    /**
     * Payload read by the message handler: callback and endpoint id are always set, and
     * endpointInfo is non-null only for a found endpoint.
     */
    public static class ScanEvent {
        private ScanEndpointCallback callback;

        private String endpointId;

        private ScanEndpointInfo endpointInfo;

        public ScanEvent(ScanEndpointCallback callback, String endpointId, ScanEndpointInfo endpointInfo) {
            this.callback = callback;
            this.endpointId = endpointId;
            this.endpointInfo = endpointInfo;
        }

        public ScanEndpointCallback getCallback() {
            return callback;
        }

        public ScanEndpointInfo getEndpointInfo() {
            return endpointInfo;
        }

        public String getEndpointId() {
            return endpointId;
        }
    }
}
