/*
 * Reads device figures on demand: memory from the ActivityManager, total and used space of the
 * system root partition from StatFs, and whether a power source is plugged in from the sticky
 * battery broadcast. Every method is static and queries the system afresh on each call, keeping no
 * state between calls.
 */
package com.ixvoza.lib.seclibng.comms;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.StatFs;

public class DeviceInfo {

    /**
     * Fills a new MemoryInfo through the system ActivityManager; both memory getters below go
     * through here, so each of them makes its own fresh query.
     */
    public static ActivityManager.MemoryInfo getMemoryInfo(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        return memoryInfo;
    }

    public static long getRootStorageTotal() {
        StatFs statFs = new StatFs(Environment.getRootDirectory().getAbsolutePath());
        // Block size times block count, both long, so large partitions can't overflow; for
        // example, 4096-byte blocks times 1,000,000 blocks gives 4,096,000,000 bytes.
        return statFs.getBlockSizeLong() * statFs.getBlockCountLong();
    }

    public static long getTotalMemory(Context context) {
        return getMemoryInfo(context).totalMem;
    }

    public static long getRootStorageUsed() {
        StatFs statFs = new StatFs(Environment.getRootDirectory().getAbsolutePath());
        return (statFs.getBlockSizeLong() * statFs.getBlockCountLong())
                - (statFs.getBlockSizeLong() * statFs.getFreeBlocksLong());
    }

    public static long getUsedMemory(Context context) {
        ActivityManager.MemoryInfo memoryInfo = getMemoryInfo(context);
        return memoryInfo.totalMem - memoryInfo.availMem;
    }

    public static boolean isCharging(Context context) {
        // With a null receiver nothing is registered; the call just returns the last sticky
        // ACTION_BATTERY_CHANGED intent.
        Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        // Are we charging / charged?
        int status = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        return status == BatteryManager.BATTERY_PLUGGED_AC
                || status == BatteryManager.BATTERY_PLUGGED_USB
                || status == BatteryManager.BATTERY_PLUGGED_WIRELESS;
    }
}
