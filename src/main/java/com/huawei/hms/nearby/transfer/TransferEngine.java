package com.huawei.hms.nearby.transfer;

import com.huawei.hmf.tasks.Task;

import java.util.List;

/**
 * The data transfer management classes mainly involve the transmission of files,
 * streams, and bytes, the callback of progress, transmission data and files,
 * and the basic data structure.
 */
public abstract class TransferEngine {
    /**
     * Maximum data size.
     */
    public static final int MAX_SIZE_DATA = 32 * 1024;

    /**
     * Sends a data object to a specified discovered device.
     *
     * @param endpoint ID of the discovered device to which data will be sent.
     * @param data Data object to be sent.
     * @return Task object. The value cannot be empty.
     */
    public abstract Task<Void> sendData(String endpoint, Data data);

    /**
     * Sends a data object to specified discovered devices.
     *
     * @param endpointList IDs of the discovered devices to which data will be sent.
     * @param data Data object to be sent.
     * @return Task object. The value cannot be empty.
     */
    public abstract Task<Void> sendData(List<String> endpointList, Data data);

    /**
     * Terminates the data transmission task (including data transmission).
     *
     * @param payloadId Data ID.
     * @return Task object. The value cannot be empty.
     */
    public abstract Task<Void> cancelDataTransfer(long payloadId);
}
