/*
 * Performs the transfer calls behind TransferEngine. Each public method checks its arguments, then
 * hands a blocking body to NearbyTasks.runWithAvailabilityCheck, whose Task is returned. The
 * bodies validate the payload and call the shared NearbyApiClient. A nonzero error code becomes an
 * ApiException whose Status pairs the code with StatusCode's text. After a successful send, the
 * payload is reported to the client's ConnectionStateManager.
 */
package com.huawei.hms.nearby;

import android.content.Context;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.nearby.common.internal.PermissionChecker;
import com.huawei.hms.nearby.common.internal.Preconditions2;
import com.huawei.hms.nearby.transfer.Data;
import com.huawei.hms.nearby.transfer.TransferEngine;
import com.huawei.hms.support.api.client.Status;

import java.util.Arrays;
import java.util.List;

/**
 * The class performs the actual data transfer calls.
 *
 * @see TransferEngine
 */
public class TransferEngineImpl extends TransferEngine {
    private NearbyApiClient serviceClient;

    private Context context = null;

    private ConnectionStateManager transferListener;

    public TransferEngineImpl(Context context) {
        // The service client comes from a shared getInstance lookup, and the transfer listener is
        // read from it once here and kept in a field.
        serviceClient = NearbyApiClient.getInstance(context, "nearby.getNearbyService");
        transferListener = serviceClient.getFrameworkHelper();
        this.context = context;
    }

    private Void cancelTransfer(long id) throws Exception {
        // Zero means success; any other code fails the task with that code.
        int errorCode = serviceClient.cancelDataTransfer(id);
        if (errorCode != 0) {
            throw new ApiException(new Status(errorCode, StatusCode.getStatusCode(errorCode)));
        }
        return null;
    }

    private Void sendToEndpoint(Data data, String endpointId) throws Exception {
        validateData(data);
        int errorCode = serviceClient.sendData(Arrays.asList(endpointId), data);
        if (errorCode != 0) {
            throw new ApiException(new Status(errorCode, StatusCode.getStatusCode(errorCode)));
        } else {
            if (transferListener != null) {
                // Only a send the service accepted is reported, and a missing listener just skips
                // the report.
                transferListener.sendPayload(endpointId, data);
            }
        }
        return null;
    }

    /**
     * Sends to each endpoint separately and succeeds if at least one send returns zero; the other
     * failures go unreported. It throws only when all sends fail, using the last endpoint's code.
     * Example: codes 0, 5, 7 complete normally, while codes 5, 7, 9 throw with 9. An empty list
     * skips the loop and throws with code -1.
     */
    private Void sendToEndpoints(Data data, List<String> list) throws Exception {
        validateData(data);

        int errorCode = -1;
        boolean result = false;
        for (int i = 0; i < list.size(); i++) {
            errorCode = serviceClient.sendData(Arrays.asList(list.get(i)), data);
            if (errorCode == 0) {
                if (transferListener != null) {
                    transferListener.sendPayload(list.get(i), data);
                }
                result = true;
            }
        }
        if (!result) {
            throw new ApiException(new Status(errorCode, StatusCode.getStatusCode(errorCode)));
        }
        return null;
    }

    /**
     * Checks payload type rules before any service call. Size and missing descriptors raise
     * IllegalArgumentException, while a failed permission check raises ApiException with the
     * checker's code.
     */
    private void validateData(Data data) throws ApiException {
        // MAX_SIZE_DATA is inherited from TransferEngine, and only BYTES payloads are
        // size-checked.
        if (data.getType() == Data.Type.BYTES && data.asBytes().length > MAX_SIZE_DATA) {
            throw new IllegalArgumentException("Data cannot be longer than 32768 bytes");
        }
        if (data.getType() == Data.Type.FILE) {
            // Only file payloads get this permission check, and it runs before the descriptor is
            // read.
            int errorCode = PermissionChecker.checkPermissions(context, 2);
            if (errorCode != 0) {
                throw new ApiException(new Status(errorCode, StatusCode.getStatusCode(errorCode)));
            }
            if (data.asFile().asParcelFileDescriptor() == null) {
                NearbyLogger.error("TransferEngineImpl", "data.asFile().asParcelFileDescriptor() is null");
                throw new IllegalArgumentException("ParcelFileDescriptor of the input data is null");
            }
        }
        if (data.getType() == Data.Type.STREAM && data.asStream().asParcelFileDescriptor() == null) {
            NearbyLogger.error("TransferEngineImpl", "data.asStream().asParcelFileDescriptor() is null");
            throw new IllegalArgumentException("ParcelFileDescriptor of the input data is null");
        }
    }

    /**
     * Cancels an incoming or outgoing payload.
     *
     * @param id The ID of an incoming or outgoing payload.
     * @return Task for the call.
     */
    @Override
    public Task<Void> cancelDataTransfer(long id) {
        NearbyLogger.debug("TransferEngineImpl", "call cancelDataTransfer");
        return NearbyTasks.runWithAvailabilityCheck(context, 0, () -> cancelTransfer(id));
    }

    /**
     * Send data to a single peer.
     *
     * @param endpointId The ID of the remote peer.
     * @param data The data that will be sent to remote peer.
     * @return Task for the call.
     */
    @Override
    public Task<Void> sendData(String endpointId, Data data) {
        // The null checks run on the caller's thread, before any task exists.
        Preconditions2.checkNotNull(endpointId);
        Preconditions2.checkNotNull(data);
        NearbyLogger.debug("TransferEngineImpl", "call sendData to endpoint");
        return NearbyTasks.runWithAvailabilityCheck(context, 0,
            () -> sendToEndpoint(data, endpointId));
    }

    /**
     * Send data to multiple peers.
     *
     * @param endpointIds The ID of the remote peers.
     * @param data The data that will be sent to remote peers.
     * @return Task for the call.
     */
    @Override
    public Task<Void> sendData(List<String> endpointIds, Data data) {
        Preconditions2.checkNotNull(endpointIds);
        Preconditions2.checkNotNull(data);
        NearbyLogger.debug("TransferEngineImpl", "call sendData to endpoints");
        return NearbyTasks.runWithAvailabilityCheck(context, 0,
            () -> sendToEndpoints(data, endpointIds));
    }
}
