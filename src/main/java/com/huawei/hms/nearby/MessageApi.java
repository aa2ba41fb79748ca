/*
 * Declares the asynchronous message operations of the nearby messaging feature: publishing and
 * withdrawing messages, subscribing through a handler or a PendingIntent, triggering, cancelling
 * and listing message engines, and registering status callbacks. Each operation except
 * handleIntent returns a Task. handleIntent instead routes an incoming intent synchronously to a
 * handler.
 */
package com.huawei.hms.nearby;

import android.app.PendingIntent;
import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.nearby.message.GetOption;
import com.huawei.hms.nearby.message.Message;
import com.huawei.hms.nearby.message.MessageEnginePicker;
import com.huawei.hms.nearby.message.MessageHandler;
import com.huawei.hms.nearby.message.PutOption;
import com.huawei.hms.nearby.message.StatusCallback;

import java.util.List;

public interface MessageApi {
    Task<Void> cancelEngine(MessageEnginePicker picker);

    Task<List<MessageEnginePicker>> listEngines();

    Task<Void> registerCallback(StatusCallback callback);

    Task<Void> removeIntent(PendingIntent intent);

    Task<Void> getIntent(PendingIntent intent, GetOption getOption);

    Task<Void> removeHandler(MessageHandler handler);

    Task<Void> getHandler(MessageHandler handler, GetOption getOption);

    void handleIntent(Intent intent, MessageHandler handler);

    Task<Void> removeMessage(Message message);

    Task<Void> putMessage(Message message, PutOption putOption);

    Task<Void> triggerEngine(MessageEnginePicker picker);

    Task<Void> unregisterCallback(StatusCallback callback);
}
