package com.huawei.hms.nearby.transfer;

/**
 * Callback for data received from a connected endpoint and for the progress of transfers.
 */
public abstract class DataCallback {
    public abstract void onReceived(String endpointId, Data data);

    public abstract void onTransferUpdate(String endpointId, TransferStateUpdate update);
}
