/*
 * Immutable event that wraps one non-null Huawei push RemoteMessage, set at construction and
 * returned by getMessage.
 */
package com.ixvoza.mCare.events;

import androidx.annotation.NonNull;

import com.huawei.hms.push.RemoteMessage;

public final class RemoteMessageEvent {
    @NonNull
    private final RemoteMessage message;

    public RemoteMessageEvent(@NonNull RemoteMessage message) {
        this.message = message;
    }

    @NonNull
    public final RemoteMessage getMessage() {
        return this.message;
    }
}
