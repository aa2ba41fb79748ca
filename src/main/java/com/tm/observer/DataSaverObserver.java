/*
 * While active, calls reset on every Resettable listener each time a background-data restriction
 * change broadcast arrives.
 */
package com.tm.observer;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.tm.monitoring.MonitorManager;

public class DataSaverObserver extends BroadcastObserver<Resettable> {
    DataSaverObserver(Context context) {
        super(context);
        // Appends the class name to the tag inherited from ObservableBase.
        setTag(getTag() + DataSaverObserver.class.getName());
    }

    /**
     * synchronized, so overlapping broadcasts reset the listeners one batch at a time.
     */
    private synchronized void notifyRestricted() {
        for(Resettable listener : getListeners()) {
            listener.reset();
        }
    }

    @Override
    public void onActivate() {
        registerFilter(new IntentFilter("android.net.conn.RESTRICT_BACKGROUND_CHANGED"));
    }

    @Override
    public void onDeactivate() {
        unregisterFilter();
    }

    @Override
    public void onReceive2(Context context, Intent intent) {
        if (intent == null ) {
            return;
        }
        try {
            String action = intent.getAction();
            // Switching on a null action throws NullPointerException, which the catch reports.
            switch (action) {
                case "android.net.conn.RESTRICT_BACKGROUND_CHANGED":
                    notifyRestricted();
                default:
                   return;
            }
        } catch (Exception e) {
            MonitorManager.reportException(e);
        }
    }
}
