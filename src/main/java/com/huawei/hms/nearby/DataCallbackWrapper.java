/*
 * Adapts the binder-side data callback stub to a handler. Each received payload or transfer-state
 * update is packed with the client's DataCallback into a CallbackEvent and posted as a Message, so
 * the callback itself is never invoked here. Both kinds carry what 2, and arg1 tells them apart: 1
 * for received data, 2 for a state update.
 */
package com.huawei.hms.nearby;

import android.os.Message;
import android.os.RemoteException;

import com.huawei.hms.nearby.discovery.internal.NearbyMessageHandler;
import com.huawei.hms.nearby.transfer.Data;
import com.huawei.hms.nearby.transfer.DataCallback;
import com.huawei.hms.nearby.transfer.DataCallback2;
import com.huawei.hms.nearby.transfer.TransferStateUpdate;

public class DataCallbackWrapper extends DataCallback2.DataCallbackStub {
    private NearbyMessageHandler handler;
    private DataCallback callback;

    /**
     * DataCallback wrapper to handle the message.
     */
    public DataCallbackWrapper(NearbyMessageHandler handler, DataCallback callback) {
        // A null callback is logged but still stored, and then both callback methods drop every
        // event.
        if (callback == null) {
            NearbyLogger.warn("DataCallbackWrapper", "DataCallback is null");
        }
        this.callback = callback;
        this.handler = handler;
    }

    /**
     * Carrier placed in Message.obj; exactly one of data and update is set, depending on which
     * callback built it.
     */
    public static class CallbackEvent {
        private DataCallback callback;
        private String endpointId;
        private Data data;
        private TransferStateUpdate update;

        /**
         * CallbackEvent for message handle.
         */
        public CallbackEvent(DataCallback callback, String endpointId, Data data,
            TransferStateUpdate update) {
            this.callback = callback;
            this.endpointId = endpointId;
            this.data = data;
            this.update = update;
        }

        public Data getData() {
            return data;
        }

        public DataCallback getCallback() {
            return callback;
        }

        public TransferStateUpdate getUpdate() {
            return update;
        }

        public String getEndpointId() {
            return endpointId;
        }
    }

    /**
     * Builds a new Message on each call; every event from this class shares the what value 2, so
     * the receiving handler must read arg1 for the kind.
     */
    private Message createMessage(int callbackType) {
        Message message = new Message();
        message.what = 2;
        message.arg1 = callbackType;
        return message;
    }

    @Override
    public void onDataReceived(String endPointId, Data data) throws RemoteException {
        // Events with a null endpoint id or payload are dropped without logging.
        if (callback != null && endPointId != null && data != null) {
            Message message = createMessage(1);
            message.obj = new CallbackEvent(callback, endPointId, data, null);
            handler.sendMessage(message);
        }
    }

    @Override
    public void onTransferStateUpdate(String endPointId, TransferStateUpdate update)
        throws RemoteException {
        if (callback != null && endPointId != null && update != null) {
            Message message = createMessage(2);
            message.obj = new CallbackEvent(callback, endPointId, null, update);
            handler.sendMessage(message);
        }
    }
}
