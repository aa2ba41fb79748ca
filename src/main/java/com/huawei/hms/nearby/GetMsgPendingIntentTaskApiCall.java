/*
 * Registers a PendingIntent to receive nearby messages. The intent is attached to the call as its
 * parcelable, and each receive is logged with its status text. A zero status completes the task,
 * while any other status fails it with an ApiException built from that code.
 */
package com.huawei.hms.nearby;

import android.app.PendingIntent;

import com.huawei.hmf.tasks.TaskCompletionSource;
import com.huawei.hms.common.internal.ResponseErrorCode;
import com.huawei.hms.nearby.message.GetMsgPendingIntentRequest;

public class GetMsgPendingIntentTaskApiCall extends NearbyApiCall<NearbyClient2, GetMsgPendingIntentRequest> {

    public GetMsgPendingIntentTaskApiCall(GetMsgPendingIntentRequest request, PendingIntent pendingIntent) {
        super("nearby.getPendingMessage", request);
        setParcelable(pendingIntent);
    }

    @Override
    public void onRecv(NearbyClient2 client, ResponseErrorCode response, TaskCompletionSource<Void> taskCompletionSource) {
        int errorCode = response.getErrorCode();
        NearbyLogger.debug("GetMsgPendingIntentTaskApiCall",
            "SDK onRecv err code: " + errorCode + " status reason: " +
                StatusCode.getStatusCode(errorCode));
        super.onRecv(client, response, taskCompletionSource);
    }

    @Override
    protected void onResult(NearbyClient2 nearbyClient2, ResponseErrorCode result, String statusMessage,
            TaskCompletionSource<Void> taskCompletionSource) {
        // Only status 0 counts as success; the status message is ignored.
        if (result.getStatusCode() == 0) {
            taskCompletionSource.setResult(null);
        } else {
            taskCompletionSource.setException(createApiException(result.getStatusCode()));
        }
    }
}
