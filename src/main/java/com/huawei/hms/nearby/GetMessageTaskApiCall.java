/*
 * Subscribes to nearby messages and routes each incoming result to the caller's MessageHandler.
 * The constructor wraps that handler in an app-message dispatcher and a beacon dispatcher, and
 * keeps the request's MessagePicker, which decides which message types are passed on. One call can
 * yield many results. A start acknowledgement completes the task. Later results carrying a parsed
 * GetMessageResponse are dispatched without touching the task. A non-zero status removes the
 * request from the framework and fails the task.
 */
package com.huawei.hms.nearby;

import com.huawei.hmf.tasks.TaskCompletionSource;
import com.huawei.hms.common.internal.ResponseErrorCode;
import com.huawei.hms.nearby.message.AppMessageDispatcher;
import com.huawei.hms.nearby.message.BeaconMessageDispatcher;
import com.huawei.hms.nearby.message.GetCallback;
import com.huawei.hms.nearby.message.GetMessageRequest;
import com.huawei.hms.nearby.message.GetMessageResponse;
import com.huawei.hms.nearby.message.MessageHandler;
import com.huawei.hms.nearby.message.MessagePicker;

/**
 * The API Call obj
 */
public class GetMessageTaskApiCall extends NearbyApiCall<NearbyClient2, GetMessageRequest> {
    private AppMessageDispatcher anyHandler;
    private BeaconMessageDispatcher beaconHandler;
    /**
     * Taken once at construction and may be null; the MessagePickerUtil checks below receive it as
     * it is.
     */
    private MessagePicker picker;
    private GetMessageRequest request;
    /**
     * Construction Function
     *
     * @param getRequest the request to be performed
     */
    public GetMessageTaskApiCall(GetMessageRequest getRequest,
        GetCallback getCallback, MessageHandler handler) {
        super("nearby.getMessage", getRequest);
        request = getRequest;
        picker = request.getMessagePicker();
        anyHandler = new AppMessageDispatcher(handler);
        beaconHandler = new BeaconMessageDispatcher(handler);
    }

    @Override
    public void onRecv(NearbyClient2 client, ResponseErrorCode response, TaskCompletionSource<Void> taskCompletionSource) {
        int resultCode = response.getErrorCode();
        NearbyLogger.debug("GetMessageTaskApiCall", "SDK get onRecv error code: " + resultCode + " error reason: "
            + StatusCode.getStatusCode(resultCode));
        // The request is removed from the framework before the base class handles the receive, so
        // it is unregistered whatever that handling does.
        framework.removeRequest(request);
        super.onRecv(client, response, taskCompletionSource);
    }

    @Override
    protected void onResult(NearbyClient2 nearbyClient2, ResponseErrorCode result, String statusMessage,
            TaskCompletionSource<Void> taskCompletionSource) {
        NearbyLogger.debug("GetMessageTaskApiCall", "SDK onResult:" + result);
        // Status 0 covers both the start acknowledgement and each delivered message; the status
        // message decides which one it is.
        if (result.getStatusCode() == 0) {
            GetMessageResponse getResponse = JsonUtils.fromJson(statusMessage, GetMessageResponse.class);
            // A status message that is empty or does not parse counts as the start
            // acknowledgement. This is the only path here that completes the task successfully.
            if (getResponse == null) {
                NearbyLogger.debug("GetMessageTaskApiCall", "Get task start ok");
                taskCompletionSource.setResult(null);
                return;
            }
            int msgType = getResponse.getType();
            NearbyLogger.debug("GetMessageTaskApiCall", "isNeedAppMessage:" + MessagePickerUtil.allowsMsgType(picker)
                + " -->>isNeedBeaconMessage:" + MessagePickerUtil.allowsMsgTypeFilter(picker) + " -->>isNeedIBeacon:"
                + MessagePickerUtil.hasBeaconInfoFilter(picker) + " -->>isNeedEddystone:"
                + MessagePickerUtil.hasEddystoneUidFilter(picker) + " -->>type:" + msgType);
            // Type 1 goes to the app dispatcher. Types 2, 4 and 5 go to the beacon dispatcher's
            // beacon, iBeacon and Eddystone methods. Each is dropped silently when its picker
            // check is false, and any other type is only logged.
            switch (msgType) {
                case 1:
                    if (MessagePickerUtil.allowsMsgType(picker)) {
                        // The picker is read from the request again rather than from the stored
                        // field. When there is no picker, the dispatcher gets a null type filter.
                        if (request.getMessagePicker() == null) {
                            anyHandler.dispatch(getResponse, null);
                        } else {
                            anyHandler.dispatch(getResponse, request.getMessagePicker().getMsgType());
                        }
                    }
                    break;
                case 2:
                    if (MessagePickerUtil.allowsMsgTypeFilter(picker)) {
                        beaconHandler.onBeaconMessage(getResponse);
                    }
                    break;
                case 4:
                    if (MessagePickerUtil.hasBeaconInfoFilter(picker)) {
                        beaconHandler.onIBeaconMessage(getResponse);
                    }
                    break;
                case 5:
                    if (MessagePickerUtil.hasEddystoneUidFilter(picker)) {
                        beaconHandler.onEddystoneMessage(getResponse);
                    }
                    break;
                default:
                    NearbyLogger.debug("GetMessageTaskApiCall", "other type, no action.");
                    break;
            }
        } else {
            // A non-zero status unregisters the request and fails the task.
            NearbyLogger.error("GetMessageTaskApiCall", "something wrong when get");
            framework.removeRequest(request);
            // The status code becomes the ApiException's code through createApiException.
            taskCompletionSource.setException(createApiException(result.getStatusCode()));
        }
    }
}
