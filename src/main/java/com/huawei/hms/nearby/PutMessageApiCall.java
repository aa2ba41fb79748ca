/*
 * Publishes a message through the remote service and keeps the framework's record of that message
 * in step. An error response drops the record. STATUS_FINDING_MODE_ERROR still completes the task
 * with null, while other codes go to the base error handling. A success stores the returned key
 * and token on the record and sets state 2. Then, if the put option has a callback, it schedules a
 * timeout that removes the record and calls onTimeout.
 */
package com.huawei.hms.nearby;

import com.huawei.hmf.tasks.TaskCompletionSource;
import com.huawei.hms.common.internal.ResponseErrorCode;
import com.huawei.hms.nearby.framework.internal.MessageRecord;
import com.huawei.hms.nearby.message.Message;
import com.huawei.hms.nearby.message.PutMessageRequest;
import com.huawei.hms.nearby.message.PutMessageResponse;
import com.huawei.hms.nearby.message.PutOption;

import java.util.concurrent.TimeUnit;

public class PutMessageApiCall extends NearbyApiCall<NearbyClient2, PutMessageRequest> {
    private Message message;
    private PutOption putOption;
    private long timeoutMillis;

    public PutMessageApiCall(PutMessageRequest request, PutOption putOption) {
        super("nearby.putMessage", request);
        this.message = request.getMessage();
        this.putOption = putOption;
        // Example: a request timeout of 30 seconds gives 30000 ms.
        this.timeoutMillis = TimeUnit.SECONDS.toMillis(request.getTimeoutSeconds());
    }

    @Override
    public void handleErrorResponse(NearbyClient2 client, ResponseErrorCode errorCode, TaskCompletionSource<Void> task) {
        int code = errorCode.getErrorCode();
        // The record is removed before the code is checked, so it goes for every error code.
        this.framework.removeRecord(this.message);
        if (code == StatusCode.STATUS_FINDING_MODE_ERROR) {
            NearbyLogger.debug("PutMessageTaskApiCall", "Policy FindingMode limited!");
            task.setResult(null);
            return;
        }
        NearbyLogger.debug("PutMessageTaskApiCall", "SDK onRecv err code: " + code + " status reason: " + StatusCode.getStatusCode(code));
        super.handleErrorResponse(client, errorCode, task);
    }

    @Override
    protected void handleResponse(NearbyClient2 client, ResponseErrorCode respErrorCode, String respStr, TaskCompletionSource<Void> task) {
        NearbyLogger.debug("PutMessageTaskApiCall", "SDK onResult:" + respErrorCode + " onRecv msg= " + respStr);
        PutMessageResponse putResponse = JsonUtils.fromJson(respStr, PutMessageResponse.class);
        // An unparsable response skips the record update but still completes the task with null.
        if (putResponse != null) {
            MessageRecord messageRecord = this.framework.getRecord(this.message);
            if (messageRecord != null) {
                messageRecord.setMessageKey(putResponse.getMessageKey()).setMessageToken(putResponse.getMessageToken()).setState(2);
            }
        }
        if (this.putOption != null && this.putOption.getCallback() != null) {
            // The timeout is posted before the task completes and is not cancelled in this class;
            // it fires timeoutMillis after the response.
            MainThreadHandler.getInstance().postDelayed(() -> handleTimeout(), this.timeoutMillis);
        }
        task.setResult(null);
    }

    private void handleTimeout() {
        this.framework.removeRecord(this.message);
        this.putOption.getCallback().onTimeout();
    }
}
