/*
 * Base for observers fed by a context-registered broadcast receiver. One receiver instance passes
 * each intent to onReceive2, and subclasses call registerFilter on activation and unregisterFilter
 * on deactivation. A null context makes both calls no-ops.
 */
package com.tm.observer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.Nullable;

abstract class BroadcastObserver<Listener> extends ObservableBase<Listener> {

    protected BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onReceive2(context, intent);
        }
    };
    @Nullable
    protected Context context;

    BroadcastObserver(@Nullable Context context) {
        this.context = context;
    }

    void registerFilter(IntentFilter filter) {
        if (filter != null && context != null) {
        this.context.registerReceiver(this.receiver, filter);
        }
    }

    void unregisterFilter() {
        // Unregistering twice throws IllegalArgumentException, which is swallowed so deactivation
        // can repeat.
        try {
            if (context != null) {
            context.unregisterReceiver(receiver);
            }
        } catch (IllegalArgumentException e) {

        }
    }

    public abstract void onReceive2(Context context, Intent intent);
}
