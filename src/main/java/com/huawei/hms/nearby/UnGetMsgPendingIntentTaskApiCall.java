/*
 * Handles the nearby.unGetPendingMessage response. Whatever the status, the framework's
 * pending-intent record for the request is removed first. Only on status 0 is the PendingIntent
 * also removed from FrameworkManager, before the null completion; any other code completes with an
 * ApiException built from it.
 */
package com.huawei.hms.nearby;

import com.huawei.hmf.tasks.TaskCompletionSource;
import com.huawei.hms.common.internal.ResponseErrorCode;
import com.huawei.hms.nearby.framework.internal.FrameworkManager;
import com.huawei.hms.nearby.message.UnGetMsgPendingIntentRequest;

/**
 * UnGet PendingIntent Task ApiCall
 *
 */

public class UnGetMsgPendingIntentTaskApiCall
    extends NearbyApiCall<NearbyClient2,UnGetMsgPendingIntentRequest> {

    private UnGetMsgPendingIntentRequest request;

    public UnGetMsgPendingIntentTaskApiCall(UnGetMsgPendingIntentRequest request) {
        super("nearby.unGetPendingMessage", request);
        this.request = request;
    }

    @Override
    protected void handleResponse(NearbyClient2 client, ResponseErrorCode errorCode,
            String result, TaskCompletionSource<Void> taskCompletionSource) {
        NearbyLogger.debug("UnGetMsgPendingIntentTaskApiCall", "get result " + result);
        // Runs before the status test, so the record is dropped even when the call failed.
        framework.removePendingIntentRecord(request);
        if (errorCode.getStatusCode() == 0) {
            FrameworkManager.getInstance().removePendingIntent(request.getPendingIntent());
            taskCompletionSource.c(null);
        } else {
            taskCompletionSource.b(createApiException(errorCode.getStatusCode()));
        }
    }
}
