/*
 * Base for Nearby calls over the HMS TaskApiCall: the request is serialized to JSON and compressed
 * when the call is built, and doExecute decides what happens when a reply arrives. A zero error
 * code means success: the reply is decompressed, the heartbeat is started if needed, and the
 * subclass's handleResponse completes the task. A non-zero code goes to handleErrorResponse, which
 * fails the task with a plain or resolvable ApiException. An exception thrown on either path fails
 * the task instead of propagating.
 */
package com.huawei.hms.nearby;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Parcelable;
import android.text.TextUtils;

import com.huawei.hmf.tasks.TaskCompletionSource;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.common.ResolvableApiException;
import com.huawei.hms.common.internal.AnyClient;
import com.huawei.hms.common.internal.ResponseErrorCode;
import com.huawei.hms.common.internal.TaskApiCall;
import com.huawei.hms.nearby.framework.internal.HeartbeatManager;
import com.huawei.hms.nearby.message.BaseRequest;
import com.huawei.hms.support.api.client.Status;
import com.huawei.hms.utils.UIUtil;

/**
 * ResponseTaskApiCall
 *
 */
public abstract class ResponseTaskApiCall<ClientT extends AnyClient, RequestT extends BaseRequest, ResultT>
    extends TaskApiCall<ClientT, ResultT> {
    /**
     * Constructor
     *
     * @param apiMethod apiMethod
     * @param request request
     */
    public ResponseTaskApiCall(String apiMethod, RequestT request) {
        // toJson runs before compress, so the parent receives the compressed JSON text of the
        // request as its body.
        super(apiMethod, CompressionUtils.compress(JsonUtils.toJson(request)));
    }

    /**
     * createApiException
     *
     * @param status status
     * @return ApiException
     */
    protected ApiException createApiException(int status) {
        // Helper for subclasses that pairs a status with its StatusCode name; for example, 8003
        // gives "STATUS_NOT_CONNECTED".
        return new ApiException(new Status(status, StatusCode.getStatusCode(status)));
    }

    /**
     * handleResponse
     *
     * @param client client
     * @param errorCode errorCode
     * @param jsonResponse jsonResponse
     * @param taskSource taskSource
     */
    protected abstract void handleResponse(ClientT client, ResponseErrorCode errorCode, String jsonResponse,
                                           TaskCompletionSource<ResultT> taskSource);

    /**
     * handleErrorResponse
     *
     * @param client client
     * @param errorCode errorCode
     * @param taskSource taskSource
     */
    protected void handleErrorResponse(ClientT client, ResponseErrorCode errorCode,
                                       TaskCompletionSource<ResultT> taskSource) {
        // A zero code means success, so nothing is reported and the task is left untouched.
        if (errorCode.getErrorCode() == 0) {
            return;
        }

        ApiException apiException;
        // With a resolution, the outcome depends on the kind of Parcelable the error carries.
        if (errorCode.hasResolution()) {
            Parcelable parcelable = errorCode.getParcelable();
            // For a PendingIntent, this block always fails the task, either directly or through
            // the catch.
            if (parcelable instanceof PendingIntent) {
                PendingIntent pendingIntent = (PendingIntent) parcelable;
                try {
                    // A NearbyClient2 in the background fails with a resolvable exception. In the
                    // foreground the intent is sent and the task fails with the error status.
                    if (client instanceof NearbyClient2) {
                        NearbyClient2 nearbyClient2 = (NearbyClient2) client;
                        // In the background, the caller receives a ResolvableApiException and can
                        // start the resolution itself.
                        if (UIUtil.isBackground(nearbyClient2.getContext())) {
                            taskSource.setException(new ResolvableApiException(errorCode));
                        } else {
                            // Sending starts the resolution at once; the task still fails with the
                            // error's code and reason, so the caller learns that the call did not
                            // succeed.
                            pendingIntent.send();
                            taskSource.setException(
                                    new ApiException(new Status(errorCode.getErrorCode(), errorCode.getErrorReason())));
                        }
                    } else {
                        taskSource.setException(new ResolvableApiException(errorCode));
                    }
                } catch (PendingIntent.CanceledException ex) {
                    // A cancelled PendingIntent cannot be sent, so the task fails with a plain
                    // ApiException holding the error's code and reason.
                    NearbyLogger.error("BaseTaskApiCall", "Failed to resolve, " + ex.getMessage());
                    taskSource.setException(
                            new ApiException(new Status(errorCode.getErrorCode(), errorCode.getErrorReason())));
                }
            }
            // A PendingIntent is not an Intent, so that case returns here after the block above
            // has completed the task.
            if (!(parcelable instanceof Intent)) {
                return;
            }
            // A plain Intent resolution is handed to the caller as a ResolvableApiException.
            apiException = new ResolvableApiException(errorCode);
        } else {
            // Without a resolution, the error's code and reason become a plain ApiException.
            apiException = new ApiException(new Status(errorCode.getErrorCode(), errorCode.getErrorReason()));
        }
        taskSource.setException(apiException);
    }

    @Override
    protected void doExecute(ClientT client, ResponseErrorCode errorCode, String jsonResponse,
                             TaskCompletionSource<ResultT> taskSource) {
        try {
            if (errorCode.getErrorCode() == 0) {
                if (!TextUtils.isEmpty(jsonResponse)) {
                    // Null or empty replies skip decompression and reach handleResponse unchanged.
                    jsonResponse = CompressionUtils.decompress(jsonResponse);
                }
                // Bind-service and permission-check calls are excluded; every other successful
                // call starts the HeartbeatManager if it is not already running.
                if (!(this instanceof BindServiceTaskApiCall) && !(this instanceof CheckPermissionApiCall)) {
                    if (!HeartbeatManager.getInstance().isStarted()) {
                        NearbyLogger.debug("BaseTaskApiCall", "start HmsCoreHeartBeat.");
                        HeartbeatManager.getInstance().start();
                    }
                }
                // The return keeps the error path from also running after a success.
                handleResponse(client, errorCode, jsonResponse, taskSource);
                return;
            }
            handleErrorResponse(client, errorCode, taskSource);
        } catch (Exception ex) {
            // The exception is logged and passed on to taskSource.
            NearbyLogger.error("BaseTaskApiCall", "Exception when doExecute: " + ex.getMessage());
            // Covers failures in decompression, heartbeat start, handleResponse or the error path;
            // the exception itself becomes the task's failure.
            taskSource.setException(ex);
        }
    }
}
