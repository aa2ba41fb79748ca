package com.lanberio.runtime

import android.annotation.SuppressLint
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import com.tm.runtime.interfaces.AlarmScheduler

/**
 * Schedules and cancels alarms through AlarmManager.
 */
@SuppressLint("SystemServiceDetected")
class AlarmSchedulerImpl(private val context: Context) : AlarmScheduler {

  private val alarmManager: AlarmManager by lazy {
    context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
  }

  override fun scheduleAlarm(pendingIntent: PendingIntent, triggerAtMillis: Long) {
    alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent)
  }

  override fun scheduleAlarmWithType(type: Int, triggerAtMillis: Long, pendingIntent: PendingIntent) {
    alarmManager.set(type, triggerAtMillis, pendingIntent)
  }

  override fun cancelAlarm(pendingIntent: PendingIntent) {
    alarmManager.cancel(pendingIntent)
  }
}
