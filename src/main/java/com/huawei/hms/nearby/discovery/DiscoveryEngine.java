package com.huawei.hms.nearby.discovery;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.nearby.transfer.DataCallback;

/**
 * Abstract class for discovery module. This includes scan, broadcast and establish connection
 * between devices.
 */
public abstract class DiscoveryEngine {

    /**
     * Broadcast with given serviceId.
     *
     * @param endpointId      Use any string to represent local side.
     * @param serviceId       Use to identify service.
     * @param connectCallback {@link ConnectCallback}
     * @param option          {@link BroadcastOption}
     * @return The result for this method call.
     */
    public abstract Task<Void> startBroadcasting(String endpointId, String serviceId,
                                              ConnectCallback connectCallback, BroadcastOption option);

    /**
     * Stop current broadcasting.
     */
    public abstract void stopBroadcasting();

    /**
     * Scan devices around with given parameters.
     *
     * @param serviceId            Use to identify serviceId.
     * @param scanEndpointCallback {@link ScanEndpointCallback}
     * @param scanOption           {@link ScanOption}
     * @return The result for this method call.
     */
    public abstract Task<Void> startScan(String serviceId, ScanEndpointCallback scanEndpointCallback,
                                      ScanOption scanOption);

    /**
     * Stop the ongoing scanning.
     */
    public abstract void stopScan();

    /**
     * Try to connect to the device with specify endpointId.
     *
     * @param localEndpointId  the local device name
     * @param remoteEndpointId The name of the remote device.
     * @param connectCallback  {@link ConnectCallback}
     * @return The result for this method call.
     */
    public abstract Task<Void> requestConnect(String localEndpointId, String remoteEndpointId,
                                           ConnectCallback connectCallback);

    /**
     * Try to connect to the device with specify endpointId, using the given {@link ConnectOption}.
     *
     * @param localEndpointId  the local device name
     * @param remoteEndpointId The name of the remote device.
     * @param connectCallback  {@link ConnectCallback}
     * @param connectOption    {@link ConnectOption}
     * @return The result for this method call.
     */
    public abstract Task<Void> requestConnectEx(String localEndpointId, String remoteEndpointId,
                                           ConnectCallback connectCallback, ConnectOption connectOption);

    /**
     * Accept the connection with specify endpointId. The dataCallback would be later used to
     * transfer data.
     *
     * @param remoteEndpointId The name of the remote device
     * @param dataCallback     {@link DataCallback}
     * @return The result for this method call.
     */
    public abstract Task<Void> acceptConnect(String remoteEndpointId, DataCallback dataCallback);

    /**
     * Reject the connection request with specify endpointId.
     *
     * @param remoteEndpointId The name of the remote device
     * @return The result for this method call.
     */
    public abstract Task<Void> rejectConnect(String remoteEndpointId);

    /**
     * Disconnect with specify device.
     *
     * @param endpointId name of the device
     */
    public abstract void disconnect(String endpointId);

    /**
     * Disconnect all the devices.
     */
    public abstract void disconnectAll();
}
