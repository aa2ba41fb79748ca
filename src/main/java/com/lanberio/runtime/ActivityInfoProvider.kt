package com.lanberio.runtime

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.Context
import android.hardware.display.DisplayManager
import android.os.Debug
import android.os.PowerManager
import android.view.Display
import com.tm.runtime.interfaces.ActivityManagerAccess

/**
 * Reads processes, services, tasks and memory from ActivityManager, and the interactive and screen
 * state from PowerManager and DisplayManager.
 */
@SuppressLint("SystemServiceDetected")
class ActivityInfoProvider(private val context: Context) : ActivityManagerAccess {

  private val activityManager: ActivityManager by lazy {
    context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
  }

  override fun getRunningAppProcesses(): List<ActivityManager.RunningAppProcessInfo> =
    activityManager.runningAppProcesses ?: emptyList()

  @Suppress("DEPRECATION")
  override fun getRunningServices(maxNum: Int): List<ActivityManager.RunningServiceInfo> =
    activityManager.getRunningServices(maxNum) ?: emptyList()

  @Suppress("DEPRECATION")
  override fun getRecentTasks(maxNum: Int, flags: Int): List<ActivityManager.RecentTaskInfo> =
    activityManager.getRecentTasks(maxNum, flags) ?: emptyList()

  override fun getProcessMemoryInfo(pids: IntArray): Array<Debug.MemoryInfo> =
    activityManager.getProcessMemoryInfo(pids)

  override fun isLowMemory(): Boolean =
    ActivityManager.MemoryInfo().also { activityManager.getMemoryInfo(it) }.lowMemory

  override fun isInteractive(): Boolean =
    (context.getSystemService(Context.POWER_SERVICE) as PowerManager).isInteractive

  override fun isScreenOn(): Boolean =
    (context.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager)
      .getDisplay(Display.DEFAULT_DISPLAY)?.state == Display.STATE_ON
}
