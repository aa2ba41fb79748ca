/*
 * Delivers scheduler ticks through a broadcast alarm. schedule and schedulePeriodic register a
 * runtime receiver for a process-prefixed action and then arm a PendingIntent through
 * SystemInfo.scheduleIntent. When the broadcast arrives, the receiver passes the alarm id to the
 * ServiceScheduler listeners and, for periodic alarms, arms the intent again after the interval.
 * cancel only unregisters the receiver.
 */
package com.tm.monitoring.servicehelper;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.network.apis.SystemInfo;
import com.tm.monitoring.MonitorManager;
import com.tm.util.Codec;

public class AlarmScheduler extends ServiceScheduler {

    /**
     * Computed lazily by getAlarmAction and reused for the intent, the filter and the receiver's
     * action check.
     */
    private String action = null;
    private BroadcastReceiver receiver = null;
    private PendingIntent pendingIntent = null;

    /**
     * Created on the first call and cached. Later calls return the cached intent, carrying the id
     * and EXTRA_PERIODIC flag set by that first call.
     */
    private PendingIntent createPendingIntent(boolean shouldRepeat, int id) {
        if (pendingIntent == null) {
            Intent intent = new Intent();
            intent.setAction(getAlarmAction());
            intent.putExtra("EXTRA_ALARM_ID", id);
            if (shouldRepeat) {
                intent.putExtra("EXTRA_PERIODIC", true);
            }

            // Request code 0 with FLAG_IMMUTABLE, so the extras are fixed when the intent is
            // created.
            pendingIntent = PendingIntent.getBroadcast(MonitorManager.getContext(), 0, intent, PendingIntent.FLAG_IMMUTABLE);
        }

        return pendingIntent;
    }

    /**
     * Only the first call registers a receiver. The receiver captures that call's intervalMs for
     * all later re-arming.
     */
    private void registerReceiver(long intervalMs) {
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // The action check ignores any broadcast not carrying getAlarmAction's action.
                    // A missing id reads as 0.
                    if (intent != null && intent.getAction().equals(getAlarmAction())) {
                        int id = intent.getIntExtra("EXTRA_ALARM_ID", 0);
                        notifyListeners(id);
                        // periodic alarms re-arm themselves after each delivery
                        if (intent.getBooleanExtra("EXTRA_PERIODIC", false)) {
                            SystemInfo.scheduleIntent(createPendingIntent(true, id), intervalMs);
                        }
                    }

                }
            };
            IntentFilter filter = new IntentFilter();
            filter.addAction(getAlarmAction());
            MonitorManager.getContext().registerReceiver(receiver, filter);
        }

    }

    private String getAlarmAction() {
        if (action == null) {
            action = Codec.prefixWithProcessName("alarm.service.update");
        }

        return action;
    }

    private void unregisterReceiver() {
        if (receiver != null) {
            try {
                // Unregistering a receiver that is not registered throws IllegalArgumentException;
                // it is ignored so cancel can run repeatedly.
                MonitorManager.getContext().unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
            }
            receiver = null;
        }

    }

    @Override
    public void cancel() {
        unregisterReceiver();
    }

    @Override
    public void schedule(int alarmId, long delayMillis) {
        registerReceiver(delayMillis);
        // The receiver is registered before the alarm is armed, so the broadcast has a target when
        // it fires.
        SystemInfo.scheduleIntent(createPendingIntent(false, alarmId), delayMillis);
    }

    @Override
    public void schedulePeriodic(int alarmId, long alarmIntervalMs) {
        registerReceiver(alarmIntervalMs);
        SystemInfo.scheduleIntent(createPendingIntent(true, alarmId), alarmIntervalMs);
    }
}
