// Stand-in for HMS Core's SMS retriever (com.huawei.hms:hwid, a host service, not served): starting
// it succeeds at once; no SMS is ever delivered, as on a device without the service's messages.
// Only the members the app calls.
package com.huawei.hms.support.sms;

import android.content.Context;

import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.TaskCompletionSource;

public final class ReadSmsManager {

    private ReadSmsManager() {
    }

    public static Task<Void> start(Context context) {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        source.setResult(null);
        return source.getTask();
    }
}
