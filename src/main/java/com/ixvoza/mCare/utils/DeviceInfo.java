package com.ixvoza.mCare.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

/**
 * What the app reads about the device: model, OS version, screen size and density, memory.
 */
public class DeviceInfo {

    private final Context context;

    public DeviceInfo(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** The advertising id the user allows, or null when none can be read. */
    public static String getAdvertisingId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), "advertising_id");
    }

    public String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public String getDeviceModel() {
        return Build.MODEL;
    }

    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    private DisplayMetrics metrics() {
        return context.getResources().getDisplayMetrics();
    }

    public int getScreenWidth() {
        return metrics().widthPixels;
    }

    public int getScreenHeight() {
        return metrics().heightPixels;
    }

    public int getDpi() {
        return metrics().densityDpi;
    }

    public boolean isLandscape() {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public boolean isTablet() {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    private ActivityManager activityManager() {
        return (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    }

    private ActivityManager.MemoryInfo memoryInfo() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        activityManager().getMemoryInfo(info);
        return info;
    }

    public boolean isLowMemoryDevice() {
        return activityManager().isLowRamDevice();
    }

    /** A low-RAM device, or one whose screen is below HD density. */
    public boolean isLowEndDevice() {
        return isLowMemoryDevice() || getDpi() < DisplayMetrics.DENSITY_HIGH;
    }

    /** Available RAM in MB. */
    public long getAvailableRam() {
        return memoryInfo().availMem / (1024 * 1024);
    }

    /** Used RAM in MB. */
    public long getUsedRam() {
        ActivityManager.MemoryInfo info = memoryInfo();
        return (info.totalMem - info.availMem) / (1024 * 1024);
    }
}
