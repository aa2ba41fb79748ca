/*
 * While active, passes every battery-changed broadcast intent unchanged to its IntentListeners.
 * Activation registers the filter and deactivation unregisters it through BroadcastObserver.
 */
package com.tm.observer;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.tm.monitoring.MonitorManager;

public class BatteryIntentObserver extends BroadcastObserver<IntentListener> {
    BatteryIntentObserver(Context context) {
        super(context);
    }

    /**
     * synchronized, so two deliveries never walk the listeners at the same time.
     */
    private synchronized void dispatch(Intent intent) {
       for (IntentListener listener: getListeners()) {
           listener.onBroadcast(intent);
       }
    }

    @Override
    public void onActivate() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.BATTERY_CHANGED");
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
           String action = intent.getAction();
           // A null action throws here and is reported through the catch.
           if (action.equals("android.intent.action.BATTERY_CHANGED")) {
               dispatch(intent);
           }
       }catch (Exception e ) {
           MonitorManager.reportException(e);
       }
    }
}
