/*
 * Handles the nearby.unPutMessage response. It removes the framework record stored under the
 * request's key, then completes with null on status 0, or with an ApiException built from any
 * other code.
 */
package com.huawei.hms.nearby;

import com.huawei.hmf.tasks.TaskCompletionSource;
import com.huawei.hms.common.internal.ResponseErrorCode;
import com.huawei.hms.nearby.message.UnPutMessageRequest;

/**
 * UnPut Message Task ApiCall
 *
 */

public class UnPutMessageTaskApiCall extends
    NearbyApiCall<NearbyClient2,UnPutMessageRequest> {

    private final UnPutMessageRequest request;

    public UnPutMessageTaskApiCall(UnPutMessageRequest request) {
        super("nearby.unPutMessage", request);
        this.request = request;
    }

    @Override
    protected void handleResponse(NearbyClient2 client, ResponseErrorCode errorCode, String result,
            TaskCompletionSource<Void> taskCompletionSource) {
        NearbyLogger.debug("UnputMessageTaskApiCall", "SDK onResult:" + errorCode + " body:" + result);
        // Removal comes before the status test, so a failed unput still drops the record.
        framework.removeRecord(request.getKey());
        if (errorCode.getStatusCode() == 0) {
            taskCompletionSource.c(null);
        } else {
            taskCompletionSource.b(createApiException(errorCode.getStatusCode()));
          }
    }
}
