package com.tm.runtime.interfaces;

import android.app.ActivityManager;
import android.os.Debug;

import java.util.List;

/**
 * Declares ActivityManager queries for running processes, services, recent tasks and per-process
 * memory, plus low-memory, interactive and screen-on checks.
 */
public interface ActivityManagerAccess {

    List<ActivityManager.RunningAppProcessInfo> getRunningAppProcesses();

    List<ActivityManager.RunningServiceInfo> getRunningServices(final int maxNum);

    List<ActivityManager.RecentTaskInfo> getRecentTasks(final int maxNum, final int flags);

    Debug.MemoryInfo[] getProcessMemoryInfo(final int[] pids);

    boolean isLowMemory();

    boolean isInteractive();

    boolean isScreenOn();
}
