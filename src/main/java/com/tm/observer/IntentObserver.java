package com.tm.observer;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.tm.monitoring.MonitorManager;

/**
 * Hands package broadcasts to the {@link IntentListener2}s: installs and removals go to onReceive,
 * replacements to onUpdate. The receiver is registered only while active.
 */
public class IntentObserver extends BroadcastObserver<IntentListener2> {
    IntentObserver(Context context) {
        super(context);
        setTag(getTag() + IntentObserver.class.getName());
    }

    @Override
    public void onActivate() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        filter.addDataScheme("package");
        registerFilter(filter);
    }

    @Override
    public void onDeactivate() {
        unregisterFilter();
    }

    @Override
    public void onReceive2(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        try {
            boolean replaced = Intent.ACTION_PACKAGE_REPLACED.equals(intent.getAction());
            for (IntentListener2 listener : getListeners()) {
                if (replaced) {
                    listener.onUpdate(intent);
                } else {
                    listener.onReceive(intent);
                }
            }
        } catch (Exception e) {
            MonitorManager.reportException(e);
        }
    }
}
