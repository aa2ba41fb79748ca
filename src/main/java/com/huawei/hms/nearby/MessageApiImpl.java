/*
 * Implements the message API by running permission and context checks and keeping handler, intent,
 * message and engine records in the shared FrameworkManager. It then fills a request and writes it
 * as a call object through doWrite. Get requests can arm a main-thread timeout that undoes the
 * subscription and notifies the callback. Each trigger reschedules a stop task for eight hours
 * after that trigger. Pushed messages that arrive as intents are parsed and routed by request id
 * to a cached MessageHandlerWrapper. Records are stored before the request is built so that
 * repeated calls short-circuit, and onActivityStop clears them in bulk.
 */
package com.huawei.hms.nearby;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.api.Api;
import com.huawei.hms.nearby.common.internal.PermissionChecker;
import com.huawei.hms.nearby.common.internal.Preconditions2;
import com.huawei.hms.nearby.framework.internal.EngineRecord;
import com.huawei.hms.nearby.framework.internal.FrameworkManager;
import com.huawei.hms.nearby.framework.internal.HandlerRecord;
import com.huawei.hms.nearby.framework.internal.MessageRecord;
import com.huawei.hms.nearby.framework.internal.PendingIntentRecord;
import com.huawei.hms.nearby.framework.internal.SafeIntent;
import com.huawei.hms.nearby.framework.internal.StatusCallbackRegistry;
import com.huawei.hms.nearby.message.BaseRequest;
import com.huawei.hms.nearby.message.CancelMessageEngineRequest;
import com.huawei.hms.nearby.message.GetCallback;
import com.huawei.hms.nearby.message.GetMessageRequest;
import com.huawei.hms.nearby.message.GetMessageResponse;
import com.huawei.hms.nearby.message.GetMsgPendingIntentRequest;
import com.huawei.hms.nearby.message.GetOption;
import com.huawei.hms.nearby.message.Message;
import com.huawei.hms.nearby.message.MessageEnginePicker;
import com.huawei.hms.nearby.message.MessageHandler;
import com.huawei.hms.nearby.message.MessageHandlerWrapper;
import com.huawei.hms.nearby.message.MessageOption;
import com.huawei.hms.nearby.message.MessagePicker;
import com.huawei.hms.nearby.message.PutMessageRequest;
import com.huawei.hms.nearby.message.PutOption;
import com.huawei.hms.nearby.message.StatusCallback;
import com.huawei.hms.nearby.message.StopEngineRequest;
import com.huawei.hms.nearby.message.TriggerMessageEngineRequest;
import com.huawei.hms.nearby.message.UnGetMessageRequest;
import com.huawei.hms.nearby.message.UnGetMsgPendingIntentRequest;
import com.huawei.hms.nearby.message.UnPutMessageRequest;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * This class describes the implementation of the messaging API.
 *
 */
public class MessageApiImpl extends NearbyApi2<MessageOption> implements MessageApi {


    /**
     * The API descriptor.
     **/
    private static final Api<MessageOption> API = new Api<>("nearby.api");

    /**
     * Context used by every permission, network and Activity check; the Activity constructor
     * stores the Activity itself, which checkActivityContext requires.
     */
    private Context context;

    /**
     * Supplies the permission set that is copied into each get and put request.
     */
    private MessageOption option;

    /**
     * Obtained from FrameworkManager.getInstance(), so records stored here are seen by every other
     * holder of that instance.
     */
    private FrameworkManager registry;

    /**
     * Also registers lifecycle callbacks bound to this instance on the application; the Context
     * constructor below registers none.
     */
    public MessageApiImpl(Activity activity, MessageOption msgOption) {
        super(activity, API, msgOption);
        this.init(activity, msgOption);
        activity.getApplication().registerActivityLifecycleCallbacks(new MessageActivityLifecycleCallbacks(activity, this));
    }


    public MessageApiImpl(Context context, MessageOption msgOption) {
        super(context, API, msgOption);
        this.init(context, msgOption);
    }

    /**
     * The stop request is filled before local state is cleared and is sent last. Handler and
     * message records are always dropped, while engine records are dropped only for source 2, so
     * other sources keep triggered engines recorded.
     */
    public void onActivityStop(int msgSrc) {

        StopEngineRequest stopEngineReq = this.fillRequest(new StopEngineRequest(msgSrc));
        this.registry.clearHandlerRecords();
        this.registry.clearMessageRecords();
        if (msgSrc == 2) {
            this.registry.clearEngineRecords();
        }
        this.doWrite(new StopEngineCall(stopEngineReq));
        NearbyLogger.debug("MessageApiImpl",
                "Activity onStop, clear all handler.");
    }

    @Override
    public int getApiLevel() {
        // apiLevel is a field inherited from NearbyApi2.
        return this.apiLevel;
    }

    /**
     * Arms a timeout only when a callback was supplied; for example, a timeout of 10 seconds posts
     * handleTimeout 10000 ms later. Exactly one of messageHandler and pendingIntent is passed, the
     * other null.
     */
    private void scheduleTimeout(int timeout, GetCallback callback, MessageHandler messageHandler,
                                 PendingIntent pendingIntent) {
        if (callback != null) {
            MainThreadHandler.getInstance().postDelayed(
                    () -> this.handleTimeout(messageHandler, pendingIntent, callback), TimeUnit.SECONDS.toMillis(timeout));
        }
    }

    private void init(Context context, MessageOption option) {
        this.context = context;
        this.option = option;
        this.registry = FrameworkManager.getInstance();
    }

    /**
     * Undoes whichever subscription was given and then always calls onTimeout, even if the record
     * is already gone, because the unget methods then just return completed tasks.
     */
    private void handleTimeout(MessageHandler messageHandler, PendingIntent pendingIntent,
                               GetCallback callback) {
        if (messageHandler != null) {
            this.ungetHandler(messageHandler);
        }
        if (pendingIntent != null) {
            this.ungetPendingIntent(pendingIntent);
        }
        callback.onTimeout();
    }

    /**
     * Removes any pending run of the task and schedules it again in 8 hours.
     *
     * @param task task to schedule
     */
    private void scheduleTask(Runnable task) {
        // Because each engine record keeps the same stop task object, each trigger restarts the
        // eight-hour countdown instead of adding a second run.
        MainThreadHandler.getInstance().cancel(task);
        MainThreadHandler.getInstance().postDelayed(task, TimeUnit.HOURS.toMillis(8));
    }

    /**
     * Dispatches a pushed message to the cached handler wrapper of the request.
     */
    private void dispatchPendingMessage(String requestId, GetMessageResponse getMessageResponse,
                                        MessagePicker messagePicker, MessageHandler messageHandler) {
        // Only types 2, 4 and 5 pass this point; other types return before any wrapper is created
        // or cached.
        if (getMessageResponse == null) {
            return;
        }
        int msgSrc = getMessageResponse.getType();
        if (msgSrc != 5 && msgSrc != 4 &&
                msgSrc != 2) {
            return;
        }
        // One wrapper is cached per request id on first dispatch. Later intents for that id reuse
        // it, so the handler passed on those later calls is not used.
        MessageHandlerWrapper messageHandlerWrapper
                = registry.getHandlerWrapper(requestId);
        if (messageHandlerWrapper == null) {
            messageHandlerWrapper = new MessageHandlerWrapper(messageHandler);
            registry.putHandlerWrapper(requestId, messageHandlerWrapper);
        }

        NearbyLogger.debug(
                "MessageApiImpl",
                "isNeedAppMessage:" + MessagePickerUtil.allowsMsgType(messagePicker) + " -->>isNeedBeaconMessage:"
                        + MessagePickerUtil.allowsMsgTypeFilter(messagePicker) + " -->>isNeedIBeacon:"
                        + MessagePickerUtil.hasBeaconInfoFilter(messagePicker) + " -->>isNeedEddystone:"
                        + MessagePickerUtil.hasEddystoneUidFilter(messagePicker));

        // Each type also needs a matching filter in the picker: type 2 the message-type filter,
        // type 5 an Eddystone UID filter, and type 4 a beacon info filter plus non-null beacon
        // info in the response. Without the match, nothing is dispatched.
        switch (msgSrc) {
            case 2:
                if (MessagePickerUtil.allowsMsgTypeFilter(messagePicker)) {
                    messageHandlerWrapper.dispatchBeaconMessage(getMessageResponse);
                }
                break;
            case 5:
                if (MessagePickerUtil.hasEddystoneUidFilter(messagePicker)) {
                    messageHandlerWrapper.dispatchEddystone(getMessageResponse);
                }
                break;
            case 4:
                if (MessagePickerUtil.hasBeaconInfoFilter(messagePicker) && getMessageResponse.getBeaconInfo() != null) {
                    messageHandlerWrapper.dispatchIBeacon(getMessageResponse);
                }
                break;
            default:
                NearbyLogger.debug("MessageApiImpl",
                        "other type, no action.");
                break;
        }
    }

    /**
     * Permission check result is no only if the picker asks for messages and the runtime status check fails.
     *
     * @param picker message picker
     * @return true if allows, otherwise false
     */
    private boolean checkPermission(MessagePicker picker) {
        // A picker that asks for nothing, for example includeAll false with an empty msgType list,
        // skips the runtime check and is allowed. A null picker or one that asks for messages must
        // pass the group 4 permissions and have a network.
        if (!isPickerValid(picker)) {
            return true;
        }

        return checkRuntimeStatus(context) == 0;
    }

    /**
     * Null counts as valid, so a request with no picker still goes through the runtime check.
     */
    private boolean isPickerValid(MessagePicker picker) {
        if (picker == null) {
            return true;
        }

        return picker.getIncludeAll() || (picker.getMsgType() != null && !picker.getMsgType().isEmpty());
    }

    private Task<Void> ungetHandler(MessageHandler messageHandler) {
        // Looks the record up with the true flag. If there is none, the unget completes at once
        // without contacting the service; otherwise the request id saved by getHandler names the
        // subscription to cancel.
        HandlerRecord eventListener =
                this.registry.getHandlerRecord(messageHandler, true);
        if (eventListener == null) {
            return NearbyTasks.completedTask();
        }

        UnGetMessageRequest request =
                this.fillRequest(new UnGetMessageRequest(eventListener.getRequestId()));
        return this.doWrite(new UnGetMessageCall(request));
    }

    /**
     * Mirrors ungetHandler for intent subscriptions, using the request id that getIntent stored on
     * the record.
     */
    private Task<Void> ungetPendingIntent(PendingIntent pendingIntent) {

        PendingIntentRecord onPendingIntent =
                this.registry.getPendingIntentRecord(pendingIntent, true);
        if (onPendingIntent == null) {
            return NearbyTasks.completedTask();
        }

        UnGetMsgPendingIntentRequest req = this.fillRequest(
                new UnGetMsgPendingIntentRequest(onPendingIntent.getRequestId()));
        return this.doWrite(new UnGetMsgPendingIntentCall(req));
    }

    /**
     * Check all the permissions.</p>
     * Step1: Must be called in an Activity context.
     * Step2: Runtime permission check
     * <p>
     *
     * @param context Activity context
     * @return int
     */
    private static int checkAllPermissions(Context context) {
        // Returns the first nonzero code in this order: wrong context, group 3, group 4, no
        // network. It returns 0 only when every check passes.
        int result = checkActivityContext(context);
        if (result != 0) {
            return result;
        }
        result = checkRuntimeStatus(context);
        if (result != 0) {
            return result;
        }
        return 0;
    }

    /**
     * Check the activity context, then the permissions of group 3.
     *
     * @param context Current context
     * @return int
     */
    private static int checkActivityContext(Context context) {
        // A plain Context, as kept by the Context constructor, fails here before any permission is
        // checked.
        if (!(context instanceof Activity)) {
            return StatusCode.STATUS_MESSAGE_WRONG_CONTEXT;
        }
        return checkScanPermission(context);
    }

    /**
     * Check the permissions of group 3.
     *
     * @param context Current context
     * @return int
     */
    private static int checkScanPermission(Context context) {
        int result = PermissionChecker.checkPermissions(context, 3);
        if (result != 0) {
            return result;
        }
        return 0;
    }


    /**
     * Check the runtime permissions.</p>
     * Step1: Permission check of group 4
     * Step2: Network connection check
     * <p>
     *
     * @param context Context
     * @return int
     */
    private static int checkRuntimeStatus(Context context) {
        int result = PermissionChecker.checkPermissions(context, 4);
        if (result != 0) {
            return result;
        }
        result = checkAvailability(context);
        if (result != 0) {
            return result;
        }
        return 0;
    }

    /**
     * check available.
     *
     * @return int  network available
     */
    private static int checkAvailability(Context context) {
        if (!NearbyUtils.isNetworkAvailable(context)) {
            return StatusCode.STATUS_NO_NETWORK;
        }
        return 0;
    }

    @Override
    public Task<List<MessageEnginePicker>> listEngines() {
        // Sent without any permission or context check.
        BaseRequest request = this.fillRequest(new BaseRequest());
        return this.doWrite(new ListMessageEngineCall(request));
    }

    @Override
    public Task<Void> removeIntent(PendingIntent pendingIntent) {
        // Removing an intent needs only the group 3 check, not an Activity context or network.
        int result = checkScanPermission(context);
        if (result != 0) {
            return NearbyTasks.failedTaskForCode(result);
        }

        Preconditions2.checkNotNull(pendingIntent);
        return this.ungetPendingIntent(pendingIntent);
    }

    @Override
    public Task<Void> getIntent(PendingIntent pendingIntent, GetOption getOption) {

        int result = checkScanPermission(context);
        if (result != 0) {
            return NearbyTasks.failedTaskForCode(result);
        }
        Preconditions2.checkNotNull(pendingIntent);
        Preconditions2.checkNotNull(getOption);
        Preconditions2.checkNotNull(getOption.getPolicy());

        // An intent that is already registered returns success without a new request, so options
        // on a repeated call are ignored. A full intent registry fails with the limit code.
        if (this.registry.getPendingIntentRecord(pendingIntent, false) != null) {
            return NearbyTasks.completedTask();
        } else if (this.registry.isPendingIntentFull()) {
            return NearbyTasks.failedTaskForCode(StatusCode.STATUS_MESSAGE_PENDING_INTENTS_LIMITED);
        }

        PendingIntentRecord listener =
                new PendingIntentRecord();
        // The record is stored before the request exists and then receives the request's id, which
        // ungetPendingIntent and the timeout use to find the subscription.
        this.registry.putPendingIntentRecord(pendingIntent, listener);

        GetMsgPendingIntentRequest newRequest = this.fillRequest(new GetMsgPendingIntentRequest(getOption.getPolicy(),
                getOption.getPicker()));
        newRequest.setPermissions(this.option.getPermissions());
        listener.setRequestId(newRequest.getRequestId());
        // On failure, the record just stored is looked up again with the true flag, the same
        // lookup ungetPendingIntent makes. 8002 is returned whichever runtime check failed.
        if (!this.checkPermission(newRequest.getPicker())) {
            this.registry.getPendingIntentRecord(pendingIntent, true);
            return NearbyTasks.failedTaskForCode(8002);
        }
        // The timeout carries only the intent, so expiry undoes this intent subscription and
        // nothing else.
        this.scheduleTimeout(newRequest.getTimeoutSeconds(), getOption.getCallback(), null,
                pendingIntent);
        return this.doWrite(new GetMsgPendingIntentCall(newRequest, pendingIntent));
    }

    @Override
    public Task<Void> removeMessage(Message message) {

        // Unpublishing needs the full check set, including an Activity context and a network.
        int result = checkAllPermissions(context);
        if (result != 0) {
            return NearbyTasks.failedTaskForCode(result);
        }

        Preconditions2.checkNotNull(message);
        // A message that was never put completes without contacting the service. Otherwise, the
        // put's request id and session id identify what to withdraw, and the record is marked
        // state 3 before the write.
        MessageRecord ttlListener = this.registry.getMessageRecord(message);
        if (ttlListener == null) {
            return NearbyTasks.completedTask();
        }
        UnPutMessageRequest request = this.fillRequest(new UnPutMessageRequest(message));
        request.setPutRequestId(ttlListener.getRequestId());
        request.setSessionId(ttlListener.getSessionId());
        ttlListener.setState(3);
        return this.doWrite(new UnPutMessageCall(request));
    }

    @Override
    public Task<Void> putMessage(Message message, PutOption option) {

        int result = checkAllPermissions(context);
        if (result != 0) {
            return NearbyTasks.failedTaskForCode(result);
        }
        Preconditions2.checkNotNull(message);
        Preconditions2.checkNotNull(option);
        Preconditions2.checkNotNull(option.getPolicy());

        // Putting a message that already has a record succeeds without sending again, so a
        // different PutOption on the repeated call has no effect.
        if (this.registry.getMessageRecord(message) != null) {
            return NearbyTasks.completedTask();
        }
        MessageRecord ttlListener =
                new MessageRecord();
        this.registry.putMessageRecord(message, ttlListener);

        PutMessageRequest newRequest = this.fillRequest(new PutMessageRequest(message, option.getPolicy()));
        newRequest.setPermissions(this.option.getPermissions());
        // State 1 marks a put in flight; removeMessage later sets state 3 on the same record.
        ttlListener.setState(1);
        return this.doWrite(new PutMessageCall(newRequest, option));
    }

    @Override
    public Task<Void> cancelEngine(MessageEnginePicker picker) {
        // Cancelling goes straight to cancelPicker with no permission or context check.
        Preconditions2.checkNotNull(picker);
        return this.cancelPicker(picker);
    }

    @Override
    public Task<Void> removeHandler(MessageHandler messageHandler) {

        // Handler subscriptions need an Activity context and group 3 here. The group 4 and network
        // checks come later in checkPermission, and only for pickers that ask for messages.
        int result = checkActivityContext(context);
        if (result != 0) {
            return NearbyTasks.failedTaskForCode(result);
        }
        Preconditions2.checkNotNull(messageHandler);
        return this.ungetHandler(messageHandler);
    }

    @Override
    public Task<Void> getHandler(MessageHandler messageHandler, GetOption getOption) {

        int result = checkActivityContext(context);
        if (result != 0) {
            return NearbyTasks.failedTaskForCode(result);
        }

        Preconditions2.checkNotNull(messageHandler);
        Preconditions2.checkNotNull(getOption);
        Preconditions2.checkNotNull(getOption.getPolicy());

        // Uses the same duplicate short-circuit and record-first order as getIntent, but with no
        // limit check on the number of handlers.
        if (this.registry.getHandlerRecord(messageHandler, false) != null) {
            return NearbyTasks.completedTask();
        }
        HandlerRecord eventListener =
                new HandlerRecord();
        this.registry.putHandlerRecord(messageHandler, eventListener);

        GetMessageRequest newRequest = this.fillRequest(
                new GetMessageRequest(getOption.getPolicy(), getOption.getPicker(), 0));
        newRequest.setPermissions(this.option.getPermissions());
        eventListener.setRequestId(newRequest.getRequestId());
        // As in getIntent, the stored record is looked up again with the true flag and 8002 is
        // returned.
        if (!this.checkPermission(newRequest.getPicker())) {
            this.registry.getHandlerRecord(messageHandler, true);
            return NearbyTasks.failedTaskForCode(8002);
        }

        this.scheduleTimeout(newRequest.getTimeoutSeconds(), getOption.getCallback(),
                messageHandler, null);
        // The callback and handler travel with the call as well as into the timeout.
        return this.doWrite(
                new GetMessageCall(newRequest, getOption.getCallback(), messageHandler));
    }

    @Override
    public Task<Void> registerCallback(StatusCallback statusCallback) {
        Preconditions2.checkNotNull(statusCallback);
        // Registration goes to StatusCallbackRegistry instead of through doWrite, wrapped in
        // runWithAvailabilityCheck.
        return NearbyTasks.runWithAvailabilityCheck(context, 0,
                () -> registerCallbackTask(statusCallback));
    }

    @Override
    public void handleIntent(Intent intent, MessageHandler jHandler) {

        Preconditions2.checkNotNull(intent);
        Preconditions2.checkNotNull(jHandler);
        // The extras keys must match the sender's keys exactly as written.
        SafeIntent safeIntent = new SafeIntent(intent);
        String requestId = safeIntent.getStringExtra(
                "neaby.onPendingRequestId");
        String messageValue = safeIntent.getStringExtra(
                "neaby.onPendingMessage");
        GetMessageResponse getMessageResponse = JsonUtils.fromJson(messageValue,
                GetMessageResponse.class);
        String messagePickerValue = safeIntent.getStringExtra(
                "neaby.onPendingMessagePicker");
        // Dispatch happens only when both the request id and the parsed response are present; the
        // picker is parsed separately and passed on as JsonUtils returns it.
        if (requestId != null && getMessageResponse != null) {
            this.dispatchPendingMessage(requestId,
                    getMessageResponse, JsonUtils.fromJson(messagePickerValue,
            MessagePicker.class), jHandler);
        }
    }


    @Override
    public Task<Void> triggerEngine(MessageEnginePicker picker) {
        Preconditions2.checkNotNull(picker);

        int result = checkScanPermission(context);
        if (result != 0) {
            return NearbyTasks.failedTaskForCode(result);
        }

        // Any runtime failure, whether permissions or network, is reported as 8002 rather than its
        // own code.
        result = checkRuntimeStatus(context);
        if (result != 0) {
            return NearbyTasks.failedTaskForCode(8002);
        }
        EngineRecord exclusiveData = this.registry.getEngineRecord(picker);
        // A record in any state other than 1 means work is still pending, so the call fails. State
        // 1 allows re-triggering.
        if (exclusiveData != null && exclusiveData.getState() != 1) {
            return NearbyTasks.failedTaskForCode(StatusCode.STATUS_MESSAGE_TASK_ALREADY_IN_PROCESSING);
        }

        TriggerMessageEngineRequest request = this.fillRequest(
                new TriggerMessageEngineRequest(picker));
        // A re-trigger reuses the original request id and resets the state to 0. A first trigger
        // stores a new record whose stop task cancels this picker.
        if (exclusiveData != null) {
            exclusiveData.setState(0);
            request.setRequestId(exclusiveData.getRequestId());
        } else {
            exclusiveData = new EngineRecord(request.getRequestId(),
                    () -> this.stopEngine(picker));
            this.registry.putEngineRecord(picker, exclusiveData);
        }
        // Reached on every successful trigger path, so the stop always falls eight hours after the
        // latest trigger.
        this.scheduleTask(exclusiveData.getStopTask());
        return this.doWrite(new TriggerMessageEngineCall(request));
    }

    /**
     * Run by the eight-hour stop task; the Task that cancelPicker returns is not observed.
     */
    private void stopEngine(MessageEnginePicker picker) {
        this.cancelPicker(picker);
    }


    @Override
    public Task<Void> unregisterCallback(StatusCallback statusCallback) {
        Preconditions2.checkNotNull(statusCallback);
        return NearbyTasks.runWithAvailabilityCheck(context, 0,
                () -> unregisterCallbackTask(statusCallback));
    }

    /**
     * Returns null only because the task's result type is Void.
     */
    private static Void registerCallbackTask(StatusCallback statusCallback)
            throws Exception {
        StatusCallbackRegistry.getInstance().register(statusCallback);
        return null;
    }

    private static Void unregisterCallbackTask(StatusCallback statusCallback)
            throws Exception {
        StatusCallbackRegistry.getInstance().unregister(statusCallback);
        return null;
    }

    private Task<Void> cancelPicker(MessageEnginePicker picker) {

        // With no record, the call completes immediately. Only state 1 may be cancelled; state 0,
        // set right after a trigger, fails with the processing code. On success the state becomes
        // 3 and the engine's original request id is sent.
        EngineRecord taskInfo = this.registry.getEngineRecord(picker);
        NearbyLogger.debug("MessageApiImpl", "MessageEngine picker: " + picker.toString());
        if (taskInfo == null) {
            return NearbyTasks.completedTask();
        } else if (taskInfo.getState() != 1) {
            return NearbyTasks.failedTaskForCode(StatusCode.STATUS_MESSAGE_TASK_ALREADY_IN_PROCESSING);
        }

        taskInfo.setState(3);

        CancelMessageEngineRequest request = this.fillRequest(new CancelMessageEngineRequest(taskInfo.getRequestId(), picker));
        return this.doWrite(new CancelMessageEngineCall(request));
    }
}
