/*
 * Forwards the remote Wi-Fi share result to the NearbyMessageHandler as a Message with what set to
 * 4 and arg1 set to 1. The message carries a WifiShareResult that holds the inner callback, the
 * endpoint id and the result code. With a null callback the result is dropped.
 */
package com.huawei.hms.nearby;

import android.os.Message;
import android.os.RemoteException;

import com.huawei.hms.nearby.discovery.internal.NearbyMessageHandler;
import com.huawei.hms.nearby.wifishare.IWifiShareCallback;

public class WifiShareCallbackWrapper extends IWifiShareCallback.Stub {
    private WifiShareInnerCallback callback;
    private NearbyMessageHandler handler;

    /**
     * A null callback is logged but still accepted, so every result is then ignored.
     */
    public WifiShareCallbackWrapper(NearbyMessageHandler handler, WifiShareInnerCallback callback) {
        if (callback == null) {
            NearbyLogger.warn("WifiShareCallbackWrapper", "WifiShareInnerCallback is null");
        }
        this.callback = callback;
        this.handler = handler;
    }


    private Message createMessage(int type) {
        Message msg = new Message();
        msg.what = 4;
        msg.arg1 = type;
        return msg;
    }

    /**
     * The remote status code is stored unchanged as the resultCode of the payload.
     */
    @Override
    public void onWifiShareResult(String endpointId, int statusCode) throws RemoteException {
        if (callback != null) {
            Message msg = createMessage(1);
            msg.obj = new WifiShareResult(callback, endpointId, statusCode);
            handler.sendMessage(msg);
        }
    }

    /**
     * Immutable payload that pairs one share result with the callback that should receive it.
     */
    public static class WifiShareResult {
        private WifiShareInnerCallback callback;

        private  String endpointId;

        private int resultCode;

        public WifiShareResult(WifiShareInnerCallback callback, String endpointId, int resultCode) {
            this.callback = callback;
            this.endpointId = endpointId;
            this.resultCode = resultCode;
        }

        public int getResultCode() {
            return resultCode;
        }

        public String getEndpointId() {
            return endpointId;
        }

        public WifiShareInnerCallback getCallback() {
            return callback;
        }
    }
}
