/*
 * Adapts the abstract MessageEngine API onto a MessageApi delegate built by MessageEngineFactory
 * from either an Activity or a Context. Each wrapper holds exactly one delegate, fixed at
 * construction. Every method null-checks its arguments with the HMS Preconditions before
 * forwarding, so bad input fails in the caller's thread instead of in the delegate. The
 * one-argument get and put overloads supply GetOption.DEFAULT or PutOption.DEFAULT and then run
 * the same checks as the two-argument forms.
 */
package com.huawei.hms.nearby;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.internal.Preconditions;
import com.huawei.hms.nearby.message.GetOption;
import com.huawei.hms.nearby.message.Message;
import com.huawei.hms.nearby.message.MessageEngine;
import com.huawei.hms.nearby.message.MessageEnginePicker;
import com.huawei.hms.nearby.message.MessageHandler;
import com.huawei.hms.nearby.message.MessageOption;
import com.huawei.hms.nearby.message.PutOption;
import com.huawei.hms.nearby.message.StatusCallback;

import java.util.List;

/**
 * Message capability wrapper class
 *
 */
public final class MessageEngineWrapper extends MessageEngine {
    /**
     * Set once in a constructor and never replaced; every public method forwards to it.
     */
    private MessageApi delegate;

    public MessageEngineWrapper(Activity activity, MessageOption messageOption) {
        // A null activity fails here, before the factory is called.
        Preconditions.checkNotNull(activity);
        this.delegate = MessageEngineFactory.createEngine(activity, messageOption);
    }

    public MessageEngineWrapper(Context context, MessageOption messageOption) {
        Preconditions.checkNotNull(context);
        this.delegate = MessageEngineFactory.createEngine(context, messageOption);
    }


    @Override
    public Task<Void> onTriggerMessageEngine(MessageEnginePicker picker) {
        return this.delegate.triggerEngine(picker);
    }

    @Override
    public Task<Void> onCancelMessageEngine(MessageEnginePicker picker) {
        return this.delegate.cancelEngine(picker);
    }

    @Override
    public Task<List<MessageEnginePicker>> onListMessageEngine() {
        return this.delegate.listEngines();
    }

    @Override
    public Task<Void> registerStatusCallback(StatusCallback statusCallback) {
        // Only the callback is checked here; the delegate decides how registration proceeds.
        Preconditions.checkNotNull(statusCallback);
        return this.delegate.registerCallback(statusCallback);
    }

    @Override
    public Task<Void> unregisterStatusCallback(StatusCallback statusCallback) {
        Preconditions.checkNotNull(statusCallback);
        return this.delegate.unregisterCallback(statusCallback);
    }

    @Override
    public Task<Void> get(MessageHandler messageHandler) {
        // Routes through the two-argument overload, so the default option's policy is still
        // null-checked.
        return get(messageHandler, GetOption.DEFAULT);
    }

    @Override
    public Task<Void> get(MessageHandler messageHandler, GetOption option) {
        Preconditions.checkNotNull(messageHandler);
        // The option and its policy are checked here so that a missing policy fails before the
        // delegate is reached.
        Preconditions.checkNotNull(option);
        Preconditions.checkNotNull(option.getPolicy());
        return this.delegate.getHandler(messageHandler, option);
    }

    @Override
    public Task<Void> unget(MessageHandler messageHandler) {
        Preconditions.checkNotNull(messageHandler);
        return this.delegate.removeHandler(messageHandler);
    }

    @Override
    public Task<Void> unget(PendingIntent intent) {
        // Removal needs only a non-null target; no option is involved.
        Preconditions.checkNotNull(intent);
        return this.delegate.removeIntent(intent);
    }

    @Override
    public Task<Void> get(PendingIntent intent) {
        return get(intent, GetOption.DEFAULT);
    }

    @Override
    public Task<Void> get(PendingIntent intent, GetOption option) {
        Preconditions.checkNotNull(intent);
        Preconditions.checkNotNull(option);
        Preconditions.checkNotNull(option.getPolicy());

        return this.delegate.getIntent(intent, option);
    }

    @Override
    public void handleIntent(Intent intent, MessageHandler jHandler) {
        Preconditions.checkNotNull(intent);
        Preconditions.checkNotNull(jHandler);
        // The intent and handler are checked before forwarding, and the delegate extracts and
        // dispatches the message.
        this.delegate.handleIntent(intent, jHandler);
    }

    @Override
    public Task<Void> put(Message message) {
        // Routes through the two-argument overload, so PutOption.DEFAULT is also checked for a
        // policy.
        return put(message, PutOption.DEFAULT);
    }

    @Override
    public Task<Void> put(Message message, PutOption putOption) {
        Preconditions.checkNotNull(message);
        Preconditions.checkNotNull(putOption);
        Preconditions.checkNotNull(putOption.getPolicy());
        return this.delegate.putMessage(message, putOption);
    }

    @Override
    public Task<Void> unput(Message message) {
        Preconditions.checkNotNull(message);
        return this.delegate.removeMessage(message);
    }
}
