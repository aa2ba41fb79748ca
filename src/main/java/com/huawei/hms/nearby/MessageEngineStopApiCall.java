/*
 * Sends the stop-message-engine request, and its response handler only logs the returned codes.
 */
package com.huawei.hms.nearby;

import com.huawei.hms.common.internal.ResponseErrorCode;
import com.huawei.hms.nearby.message.StopEngineRequest;

public class MessageEngineStopApiCall extends NearbyVoidApiCall<NearbyClient2, StopEngineRequest> {
    public MessageEngineStopApiCall(StopEngineRequest stopEngineRequest) {
        super("nearby.onStopMessageEngine", stopEngineRequest);
    }

    @Override
    protected void handleResponse(
        NearbyClient2 service, ResponseErrorCode errorCode, String payload, com.huawei.hmf.tasks.h<Void> task) {
        // The task is not touched here and both codes are only written to the log.
        final int errorCodeTemp = errorCode.getErrorCode();
        final int statusCode = errorCode.getStatusCode();
        NearbyLogger.debug("MessageEngineOnStopTaskApiCall", "get result errorCode=" + errorCodeTemp + " statusCode=" + statusCode);
    }
}
