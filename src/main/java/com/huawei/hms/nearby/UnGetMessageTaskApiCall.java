/*
 * Handles the nearby.unGetMessage response by status code. Code 0 takes one completion path with
 * null; any other code takes the other, with an ApiException built from that code.
 */
package com.huawei.hms.nearby;

import com.huawei.hmf.tasks.TaskCompletionSource;
import com.huawei.hms.common.internal.ResponseErrorCode;
import com.huawei.hms.nearby.message.UnGetMessageRequest;

public class UnGetMessageTaskApiCall extends NearbyApiCall<NearbyClient2,UnGetMessageRequest> {

    public UnGetMessageTaskApiCall(UnGetMessageRequest request) {
        super("nearby.unGetMessage", request);
    }

    @Override
    protected void handleResponse(NearbyClient2 client, ResponseErrorCode errorCode,
            String result, TaskCompletionSource<Void> taskCompletionSource) {
        NearbyLogger.debug("UnGetMessageTaskApiCall", "get result " + result);

        if (errorCode.getStatusCode() == 0) {
            taskCompletionSource.c(null);
        } else {
            taskCompletionSource.b(createApiException(errorCode.getStatusCode()));
        }
    }
}
