package com.huawei.hms.nearby;

import android.app.PendingIntent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.TaskCompletionSource;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.nearby.message.GetOption;
import com.huawei.hms.nearby.message.Message;
import com.huawei.hms.nearby.message.MessageHandler;
import com.huawei.hms.nearby.message.Messages;
import com.huawei.hms.nearby.message.PutOption;
import com.huawei.hms.nearby.message.StatusCallback;
import com.huawei.hms.support.api.client.PendingResult;
import com.huawei.hms.support.api.client.Status;

/**
 * Singleton implementation of Messages. Each public method wraps its engine call in a
 * PendingResultImpl, so no call reaches the engine until the result is awaited or given a
 * callback.
 */
public class MessagesImpl implements Messages {
    /**
     * Shared instance. The private constructor keeps it the only one.
     */
    public static final MessagesImpl instance = new MessagesImpl();

    private MessagesImpl() {
    }

    /**
     * The engine call runs each time PendingResultImpl invokes this task call, not when get() is
     * invoked. The returned task is the one returned by the engine call.
     * The client must be non-null because its context is read here.
     */
    private static Task getByIntentTask(final HuaweiApiClient client, final PendingIntent pendingIntent) {
        TaskCompletionSource rt = new TaskCompletionSource();
        return Nearby.getMessageEngine(client.getContext()).get(pendingIntent);
    }

    /**
     * Same as getByIntentTask, but passes the GetOption through to the engine unchanged.
     */
    private static Task getByIntentWithOptionTask(final HuaweiApiClient client, final PendingIntent pendingIntent,
        final GetOption getOption) {
        TaskCompletionSource rt = new TaskCompletionSource();
        return Nearby.getMessageEngine(client.getContext()).get(pendingIntent, getOption);
    }

    /**
     * Publishes through the engine of the client's context when the pending result runs. The task
     * again comes from the engine call.
     */
    private static Task putMessageTask(final HuaweiApiClient client, final Message message) {
        TaskCompletionSource rt = new TaskCompletionSource();
        return Nearby.getMessageEngine(client.getContext()).put(message);
    }

    private static Task putMessageWithOptionTask(final HuaweiApiClient client, final Message message,
        final PutOption putOption) {
        TaskCompletionSource rt = new TaskCompletionSource();
        return Nearby.getMessageEngine(client.getContext()).put(message, putOption);
    }

    private static Task getByHandlerTask(final HuaweiApiClient client, final MessageHandler messageHandler) {
        TaskCompletionSource rt = new TaskCompletionSource();
        return Nearby.getMessageEngine(client.getContext()).get(messageHandler);
    }

    private static Task getByHandlerWithOptionTask(final HuaweiApiClient client,
        final MessageHandler messageHandler, final GetOption getOption) {
        TaskCompletionSource rt = new TaskCompletionSource();
        return Nearby.getMessageEngine(client.getContext()).get(messageHandler, getOption);
    }

    /**
     * Registration happens on the engine of the client's context, so callbacks are tied to that
     * context's engine.
     */
    private static Task registerCallbackTask(final HuaweiApiClient client, final StatusCallback callback) {
        TaskCompletionSource rt = new TaskCompletionSource();
        return Nearby.getMessageEngine(client.getContext()).registerStatusCallback(callback);
    }

    /**
     * Unsubscribe must go through the same engine lookup as get, so it uses the same client
     * context.
     */
    private static Task ungetByIntentTask(final HuaweiApiClient client, final PendingIntent pendingIntent) {
        TaskCompletionSource rt = new TaskCompletionSource();
        return Nearby.getMessageEngine(client.getContext()).unget(pendingIntent);
    }

    private static Task unputMessageTask(final HuaweiApiClient client, final Message message) {
        TaskCompletionSource rt = new TaskCompletionSource();
        return Nearby.getMessageEngine(client.getContext()).unput(message);
    }

    private static Task ungetByHandlerTask(final HuaweiApiClient client, final MessageHandler messageHandler) {
        TaskCompletionSource rt = new TaskCompletionSource();
        return Nearby.getMessageEngine(client.getContext()).unget(messageHandler);
    }

    private static Task unregisterCallbackTask(final HuaweiApiClient client, final StatusCallback callback) {
        TaskCompletionSource rt = new TaskCompletionSource();
        return Nearby.getMessageEngine(client.getContext()).unregisterStatusCallback(callback);
    }

    /**
     * Starts to receive specified messages from devices.
     *
     * @param client Huawei ApiClient.
     * @param pendingIntent Pending intent.
     * @return Execution result.
     */
    @Override
    public PendingResult<Status> get(HuaweiApiClient client, PendingIntent pendingIntent) {
        // Only the lambda is stored here. Every await or setResultCallback on the returned result
        // runs it again and repeats the engine call.
        return new PendingResultImpl<>(() -> getByIntentTask(client, pendingIntent));
    }

    /**
     * Starts to receive specified messages from devices.
     *
     * @param client  Huawei ApiClient.
     * @param pendingIntent  Pending intent.
     * @param getOption  Option for getting. GetOption.
     * @return Execution result.
     */
    @Override
    public PendingResult<Status> get(HuaweiApiClient client, PendingIntent pendingIntent, GetOption getOption) {
        return new PendingResultImpl<>(() -> getByIntentWithOptionTask(client, pendingIntent, getOption));
    }

    /**
     * Starts to receive specified messages from devices.
     *
     * @param client Huawei ApiClient.
     * @param messageHandler  Message Handler.
     * @return Execution result.
     */
    @Override
    public PendingResult<Status> get(HuaweiApiClient client, MessageHandler messageHandler) {
        return new PendingResultImpl<>(() -> getByHandlerTask(client, messageHandler));
    }

    /**
     * Starts to receive specified messages from devices.
     *
     * @param client Huawei ApiClient.
     * @param messageHandler  Message Handler.
     * @param getOption  Option for getting. GetOption.
     * @return Execution result.
     */
    @Override
    public PendingResult<Status> get(HuaweiApiClient client, MessageHandler messageHandler,
        GetOption getOption) {
        return new PendingResultImpl<>(() -> getByHandlerWithOptionTask(client, messageHandler, getOption));
    }

    /**
     * Publishes a messages within the nearby area.
     *
     * @param client Huawei ApiClient.
     * @param message Message to publish.
     * @return Execution result.
     */
    @Override
    public PendingResult<Status> put(HuaweiApiClient client, Message message) {
        // Same lazy pattern as get: nothing is published until the result is awaited or given a
        // callback.
        return new PendingResultImpl<>( () -> putMessageTask(client, message));
    }

    /**
     * Publishes a messages within the nearby area.
     *
     * @param client  Huawei ApiClient.
     * @param message  Message to publish.
     * @param putOption  Option for putting. PutOption.
     * @return Execution result.
     */
    @Override
    public PendingResult<Status> put(HuaweiApiClient client, Message message, PutOption putOption) {
        return new PendingResultImpl<>( () -> putMessageWithOptionTask(client, message, putOption));
    }

    /**
     * Registers to receive status updates from service.
     *
     * @param client  Huawei ApiClient.
     * @param callback  Callbacks used to receive status updates.
     * @return Execution result.
     */
    @Override
    public PendingResult<Status> registerStatusCallback(HuaweiApiClient client, StatusCallback callback) {
        // Awaiting this result twice registers the callback twice, because each wait reruns the
        // task call.
        return new PendingResultImpl<>( () -> registerCallbackTask(client, callback));
    }

    /**
     * Stops to receive specified messages from devices.
     *
     * @param client  Huawei ApiClient.
     * @param pendingIntent  PendingIntent
     * @return Execution result.
     */
    @Override
    public PendingResult<Status> unget(HuaweiApiClient client, PendingIntent pendingIntent) {
        return new PendingResultImpl<>( () -> ungetByIntentTask(client, pendingIntent));
    }

    /**
     * Stops to receive specified messages from devices.
     *
     * @param client  Huawei ApiClient.
     * @param messageHandler  Message handler.
     * @return Execution result.
     */
    @Override
    public PendingResult<Status> unget(HuaweiApiClient client, MessageHandler messageHandler) {
        return new PendingResultImpl<>( () -> ungetByHandlerTask(client, messageHandler));
    }

    /**
     * Unpublishes a messages within the nearby area.
     *
     * @param client  Huawei ApiClient.
     * @param message Message to unpublish.
     * @return Execution result.
     */
    @Override
    public PendingResult<Status> unput(HuaweiApiClient client, Message message) {
        return new PendingResultImpl<>( () -> unputMessageTask(client, message));
    }

    /**
     * Unregisters to receive status updates from service.
     *
     * @param client  Huawei ApiClient.
     * @param callback  Callbacks used to receive status updates.
     * @return Execution result.
     */
    @Override
    public PendingResult<Status> unregisterStatusCallback(HuaweiApiClient client, StatusCallback callback) {
        // Uses the client's context to find the engine, so the client should match the one used to
        // register.
        return new PendingResultImpl<>( () -> unregisterCallbackTask(client, callback));
    }
}
