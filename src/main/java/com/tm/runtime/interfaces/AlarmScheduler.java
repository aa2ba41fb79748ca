/*
 * Declares alarm scheduling and cancelling. scheduleAlarm takes the PendingIntent first, while
 * scheduleAlarmWithType takes it last.
 */
package com.tm.runtime.interfaces;

import android.app.PendingIntent;

/**
 * Abstraction of AlarmManager scheduling for runtime components.
 */
public interface AlarmScheduler {
    void scheduleAlarm(PendingIntent pendingIntent, long triggerAtMillis);

    void scheduleAlarmWithType(int type, long triggerAtMillis, PendingIntent pendingIntent);

    void cancelAlarm(PendingIntent pendingIntent);
}
