/*
 * Collects device and app facts for monitoring: clock readings and alarm scheduling routed through
 * DeviceRuntime, permission and debug checks, this app's code, data, cache and database sizes,
 * storage totals from StatFs, and a list of running processes. Below Android O, app sizes come
 * from a reflective getPackageSizeInfo call with a callback. From O on, they come from
 * StorageStats. The process list either comes straight from ActivityManager's running app
 * processes, or is merged into a uid-keyed map from installed packages, running services, optional
 * "ps" output and the monitor's traffic packages. getProcessSourceType makes the same checks as
 * getRunningProcesses, in the same order, so the two stay in step.
 */
package com.network.apis;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.PendingIntent;
import android.app.usage.StorageStats;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.Build;
import android.os.Environment;
import android.os.RemoteException;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.tm.monitoring.MonitorManager;
import com.tm.monitoring.TmMonitor;
import com.lanberio.runtime.DeviceRuntime;
import com.tm.runtime.interfaces.ActivityManagerAccess;
import com.tm.runtime.interfaces.PackageInfoProvider;
import com.tm.runtime.interfaces.UsageStatsProvider;
import com.tm.tracing.packages.AppInfoSnapshot;
import com.tm.tracing.packages.PackageSnapshot;
import com.tm.util.AppProcessInfo;
import com.tm.util.ErrorLogger;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class SystemInfo {
    /**
     * Importance value written onto the process entry whose uid matches the most recently used
     * package.
     */
    private static final int UID_FOREGROUND = 100;
    /**
     * One-minute look-back window for the usage-stats query. For example, at now = 1,000,000 ms
     * the query covers 940,000 to 1,000,000.
     */
    private static final long UID_FOREGROUND_DELTA_MS = 60000;

    /**
     * Byte counts for this app. databaseSize is -1 when the database file could not be measured.
     */
    public static class AppSizeInfo {
        public long codeSize;
        public long dataSize;
        public long cacheSize;
        public long databaseSize;

        public AppSizeInfo(long codeSize, long dataSize, long cacheSize, long databaseSize) {
            this.codeSize = codeSize;
            this.dataSize = dataSize;
            this.cacheSize = cacheSize;
            this.databaseSize = databaseSize;
        }
    }

    /**
     * All clock readings go through the DeviceRuntime time provider rather than System or
     * SystemClock, so every caller shares one time source.
     */
    public static long getNanoTime() {
        return DeviceRuntime.getTimeProvider().getNanoTime();
    }

    public static Date getCurrentDate() {
        return DeviceRuntime.getTimeProvider().getDate();
    }

    public static long getUptimeMillis() {
        return DeviceRuntime.getTimeProvider().getUptimeMillis();
    }

    public static long getNowMillis() {
        return DeviceRuntime.getTimeProvider().getEpochMillis();
    }

    public static void scheduleIntent(PendingIntent pendingIntent, long delayMillis) {
        // The alarm takes an absolute epoch time, so the delay is added to the provider's current
        // time. For example, now 1,000 plus delay 500 gives a trigger at 1,500.
        DeviceRuntime.getAlarmScheduler().scheduleAlarm(pendingIntent, getNowMillis() + delayMillis);
    }

    public static boolean isDebuggable(Context context) {
        try {
            // Reads the flags of the application context. Any exception is reported and the method
            // answers false.
            ApplicationInfo applicationInfo = context.getApplicationContext().getApplicationInfo();
            if (applicationInfo != null) {
                return (applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
            }
        } catch (Exception ex) {
            MonitorManager.reportException(ex);
        }
        return false;
    }

    public static boolean hasPermission(String strPermissionName) {
        Context context = MonitorManager.getContext();
        // Checks the permission against this app's own package, using the context held by
        // MonitorManager.
        return context.getPackageManager().checkPermission(
                strPermissionName, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Used below Android O. Returns null when GET_PACKAGE_SIZE is not granted, when the provider's
     * class has no public getPackageSizeInfo(String, IPackageStatsObserver) method (getMethod then
     * throws NoSuchMethodException, which is dropped silently), or when no result arrives in time.
     */
    @Nullable
    private static PackageStats getPackageStorageStats(){
        try {
            if (hasPermission(android.Manifest.permission.GET_PACKAGE_SIZE)) {
                PackageInfoProvider packageInfoProvider = DeviceRuntime.getPackageInfoProvider();
                final CountDownLatch latch = new CountDownLatch(1);
                PackageSnapshot packageSnapshot = packageInfoProvider.getPackageDetails(MonitorManager.getPackageName(), PackageManager.GET_PERMISSIONS);
                Method getPackageSizeInfoMethod = packageInfoProvider.getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
                if (packageSnapshot != null && getPackageSizeInfoMethod != null) {
                    // One-slot array so the anonymous observer can store its result in a variable
                    // the enclosing method still reads.
                    final PackageStats[] packageStats = new PackageStats[1];
                    // The size is delivered asynchronously; wait briefly for the callback
                    getPackageSizeInfoMethod.invoke(packageInfoProvider, packageSnapshot.getPackageName(), new IPackageStatsObserver.Stub() {
                        @Override
                        public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) throws RemoteException {
                            try {
                                packageStats[0] = pStats;
                            } catch (Exception ex) {
                                MonitorManager.reportException(ex);
                            } finally {
                                // Counting down in finally releases the waiting caller even if
                                // storing the stats throws.
                                latch.countDown();
                            }
                        }
                    });
                    // Waits at most 100 ms. If the callback has not run by then, the slot is still
                    // null and null is returned.
                    latch.await(100, TimeUnit.MILLISECONDS);
                    return packageStats[0];
                }
            }
        } catch(NoSuchMethodException noex) {
        } catch (Exception ex) {
            MonitorManager.reportException(ex);
        }
        return null;
    }

    @Nullable
    @RequiresApi(api = Build.VERSION_CODES.O)
    private static StorageStats getAppStorageStats(){
        StorageStats storageStats = null;
        try {
            // Queries the default storage volume for this process's own uid. Failures are reported
            // and yield null.
            storageStats = DeviceRuntime.getStorageStatsProvider().queryStorageStats(StorageManager.UUID_DEFAULT, android.os.Process.myUid());
        } catch (Exception ex) {
            MonitorManager.reportException(ex);
        }
        return storageStats;
    }

    @Nullable
    @TargetApi(26)
    private static AppSizeInfo getAppStorageSizeInfo() {
        StorageStats storageStats = getAppStorageStats();
        AppSizeInfo result = null;
        if (storageStats != null) {
            long databaseBytes = getDatabaseSize();
            // Maps StorageStats app bytes to codeSize, data bytes to dataSize and cache bytes to
            // cacheSize, then adds the separately measured database file size.
            result = new AppSizeInfo(storageStats.getAppBytes(), storageStats.getDataBytes(), storageStats.getCacheBytes(), databaseBytes);
        }
        return result;
    }

    @Nullable
    public static AppSizeInfo getAppSizeInfo() {
        // Chooses the size source by SDK level. Below O it uses the reflective PackageStats path,
        // otherwise StorageStats. Either path can yield null.
        if (DeviceRuntime.getSdkVersion() < Build.VERSION_CODES.O) {
            PackageStats packageStats = getPackageStorageStats();
            if (packageStats != null) {
                return new AppSizeInfo(packageStats.codeSize, packageStats.dataSize, packageStats.cacheSize, getDatabaseSize());
            }
        } else {
            return getAppStorageSizeInfo();
        }
        return null;
    }

    public static int getCurrentUid(){
        int myUid = -1;
        try {
            // Looks up this package through the provider. The uid stays -1 if the lookup returns
            // null or throws.
            AppInfoSnapshot myApp = DeviceRuntime.getPackageInfoProvider().getPackageStats(MonitorManager.getPackageName(), PackageManager.GET_META_DATA);
            if (myApp != null) {
                myUid = myApp.getUid();
            }
        } catch (Exception ex) {
            MonitorManager.reportException(ex);
        }
        return myUid;
    }

    private static long getDatabaseSize() {
        long result = -1;
        try {
            // Measures only the single file at the configured database name's path. File.length()
            // gives 0 when that file does not exist, and -1 is kept only when an exception is
            // thrown.
            String dbName = MonitorManager.getConfig().getDbName();
            File dbFile = MonitorManager.getContext().getDatabasePath(dbName);
            File dbFolder = new File(dbFile.getPath());
            result = dbFolder.length();
        } catch (Exception ex) {
            MonitorManager.reportException(ex);
        }
        return result;
    }

    private static boolean isExternalStorageMounted() {
        String externalStorageState = Environment.getExternalStorageState();
        // A read-only mount still counts, because the callers below only read sizes and paths.
        return Environment.MEDIA_MOUNTED.equals(externalStorageState) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(externalStorageState);
    }

    public static String getExternalStoragePath() {
        if (isExternalStorageMounted()) {
            File storageDir = Environment.getExternalStorageDirectory();
            if (storageDir != null && storageDir.exists()) {
                return storageDir.getPath();
            }
        }
        // Returns an empty string, not null, when storage is unmounted or the directory is
        // missing.
        return "";
    }

    public static String getDataPath() {
        File dataDir = Environment.getDataDirectory();
        if (dataDir != null && dataDir.exists()) {
            return dataDir.getPath();
        }
        return "";
    }

    public static String getExternalTotalBytes() {
        if (isExternalStorageMounted()) {
            File storageDir = Environment.getExternalStorageDirectory();
            if (storageDir != null && storageDir.exists()) {
                // Size in bytes is block count times block size. For example, 1,000,000 blocks of
                // 4,096 bytes gives "4096000000". Unlike the data-partition methods, this returns
                // null when storage is unavailable.
                StatFs stat = new StatFs(storageDir.getPath());
                @SuppressWarnings("deprecation")
                long blockSize = stat.getBlockSize();
                @SuppressWarnings("deprecation")
                long totalBlocks = stat.getBlockCount();
                return Long.toString(totalBlocks * blockSize);
            }
        }
        return null;
    }

    public static String getExternalAvailableBytes() {
        if (isExternalStorageMounted()) {
            File storageDir = Environment.getExternalStorageDirectory();
            if (storageDir != null && storageDir.exists()) {
                StatFs stat = new StatFs(storageDir.getPath());
                @SuppressWarnings("deprecation")
                long blockSize = stat.getBlockSize();
                @SuppressWarnings("deprecation")
                long freeBlocks = stat.getAvailableBlocks();
                return Long.toString(freeBlocks * blockSize);
            }
        }
        return null;
    }
    public static String getExternalFreeBytes() {
        if (isExternalStorageMounted()) {
            File storageDir = Environment.getExternalStorageDirectory();
            if (storageDir != null && storageDir.exists()) {
                StatFs stat = new StatFs(storageDir.getPath());
                @SuppressWarnings("deprecation")
                long blockSize = stat.getBlockSize();
                @SuppressWarnings("deprecation")
                long freeBlocks = stat.getFreeBlocks();
                return Long.toString(freeBlocks * blockSize);
            }
        }
        return null;
    }

    public static String getDataTotalBytes() {
        // The data-partition variants compute sizes the same way as the external ones, but return
        // "" instead of null when the directory is missing.
        File dataDir = Environment.getDataDirectory();
        if (dataDir != null && dataDir.exists()) {
            StatFs stat = new StatFs(dataDir.getPath());
            @SuppressWarnings("deprecation")
            long blockSize = stat.getBlockSize();
            @SuppressWarnings("deprecation")
            long totalBlocks = stat.getBlockCount();
            totalBlocks = totalBlocks * blockSize;
            return Long.toString(totalBlocks);
        }
        return "";
    }

    public static String getDataFreeBytes() {
        File dataDir = Environment.getDataDirectory();
        if (dataDir != null && dataDir.exists()) {
            StatFs stat = new StatFs(dataDir.getPath());
            @SuppressWarnings("deprecation")
            long blockSize = stat.getBlockSize();
            @SuppressWarnings("deprecation")
            long freeBlocks = stat.getFreeBlocks();
            freeBlocks = freeBlocks * blockSize;
            return Long.toString(freeBlocks);
        }
        return "";
    }

    public static String getDataAvailableBytes() {
        File dataDir = Environment.getDataDirectory();
        if (dataDir != null && dataDir.exists()) {
            StatFs stat = new StatFs(dataDir.getPath());
            @SuppressWarnings("deprecation")
            long blockSize = stat.getBlockSize();
            @SuppressWarnings("deprecation")
            long freeBlocks = stat.getAvailableBlocks();
            freeBlocks = freeBlocks * blockSize;
            return Long.toString(freeBlocks);
        }
        return "";
    }
    
    @TargetApi(23)
    private static int getRecentForegroundUid(@NonNull List<PackageSnapshot> installedPackages) {
        // Needs API 23 or higher, a non-empty package list and usage-stats access. Otherwise it
        // returns -1, as it does when no usage entry matches an installed package.
        if (DeviceRuntime.getSdkVersion() >= Build.VERSION_CODES.M && installedPackages != null && !installedPackages.isEmpty() && MonitorManager.getPermissionChecker().hasUsageStatsAccess()) {
            long toDateInMs = getNowMillis();
            long fromDateInMs = toDateInMs - UID_FOREGROUND_DELTA_MS;
            UsageStatsProvider usageStatsProvider = DeviceRuntime.getUsageStatsProvider();
            if (usageStatsProvider != null) {
                List<UsageStats> usageStatsList = usageStatsProvider.queryUsageStats(UsageStatsManager.INTERVAL_YEARLY,
                        fromDateInMs, toDateInMs);
                if (usageStatsList != null && !usageStatsList.isEmpty()) {
                    // The package used most recently is taken as the foreground app
                    long leastTimeVal = Long.MAX_VALUE;
                    String packName = "";
                    for (UsageStats usageStat : usageStatsList) {
                        // The smallest gap between now and last use marks the most recent package.
                        // For example, last-use times of 990,000 and 999,000 at now 1,000,000 give
                        // gaps of 10,000 and 1,000, so the second package is chosen. On equal gaps
                        // the earlier entry is kept because the comparison is strict.
                        long timeDeltaVal = toDateInMs - usageStat.getLastTimeStamp();
                        if (timeDeltaVal < leastTimeVal) {
                            packName = usageStat.getPackageName();
                            leastTimeVal = timeDeltaVal;
                        }
                    }
                    if (packName != null && packName.length() > 0) {
                        for (PackageSnapshot pkgInfo : installedPackages) {
                            // Resolves the chosen package name to a uid through the installed
                            // list, returning the first match.
                            if (pkgInfo.getPackageName().equals(packName)) {
                                return pkgInfo.getUid();
                            }
                        }
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Flattens a SparseArray by index, producing one entry per stored package with its name and
     * uid.
     */
    private static List<AppProcessInfo> toProcessInfoList(SparseArray<PackageSnapshot> appsInfoList) {
        List<AppProcessInfo> resultList = new ArrayList<>();
        if (appsInfoList != null && appsInfoList.size() > 0) {
            int numItems = appsInfoList.size();
            for (int i = 0;i < numItems; i++) {
                PackageSnapshot pkg = appsInfoList.valueAt(i);
                resultList.add(new AppProcessInfo(pkg.getPackageName(), pkg.getUid()));
            }
        }
        return resultList;
    }

    /**
     * Builds one entry per uid. Running services overwrite the installed-package entries, while ps
     * output and traffic packages only fill uids not seen yet. The result order follows HashMap
     * iteration, so it is not stable.
     */
    private static List<AppProcessInfo> getRunningProcessList(boolean readProcStats) {
        List<PackageSnapshot> installedPackages = MonitorManager.getInstance().getPackageList();
        // With no installed packages it returns an empty list right away, skipping even services
        // and traffic packages.
        if (installedPackages.isEmpty()) {
            return new ArrayList<>();
        }

        List<AppProcessInfo> resultList = new ArrayList<>();

        // One entry per uid, starting with the installed packages
        HashMap<Integer, AppProcessInfo> uidMap = new HashMap<>();
        for (PackageSnapshot entry : installedPackages) {
            uidMap.put(entry.getUid(), new AppProcessInfo
                    (entry.getPackageName(), entry.getUid()));
        }

        // Computed before merging, so it can also mark entries added later from services, ps or
        // traffic.
        int foregroundUid = getRecentForegroundUid(installedPackages);

        ActivityManagerAccess activityManager = DeviceRuntime.getActivityManagerAccess();
        if (activityManager != null) {
            try {
                // Running services replace the entries for their uids
                List<ActivityManager.RunningServiceInfo> rsiList = activityManager.getRunningServices(200);

                for (ActivityManager.RunningServiceInfo rsi: rsiList) {
                    uidMap.put(rsi.uid, new AppProcessInfo(rsi));
                }
            } catch (Exception ex) {
                MonitorManager.reportException(ex);
            }
        }

        // Add entries from the "ps" output for uids not known yet
        if (readProcStats) {
            List<AppProcessInfo> psuidInfoList = readPsProcessList(installedPackages);
            for (AppProcessInfo item : psuidInfoList) {
                if (!uidMap.containsKey(item.uid)) {
                    AppProcessInfo val = item;
                    uidMap.put(val.uid, val);
                }
            }
        }

        TmMonitor monitor = MonitorManager.getCore();
        if (monitor != null) {
            List<AppProcessInfo> sigTrafficPList = toProcessInfoList(monitor.getTrafficPackages());
            for (AppProcessInfo item : sigTrafficPList) {
                if (!uidMap.containsKey(item.uid)) {
                    uidMap.put(item.uid, item);
                }
            }
        }

        // Mark the recent foreground app and collect all entries
        if (!uidMap.isEmpty()) {
            for (Map.Entry<Integer, AppProcessInfo> entry : uidMap.entrySet()) {
                // Entries whose uid is not the foreground uid keep whatever importance their
                // constructor set.
                if (entry.getValue().uid == foregroundUid) {
                    entry.getValue().importance = UID_FOREGROUND;
                }
                resultList.add (entry.getValue());
            }
        }

        return resultList;
    }

    private static List<AppProcessInfo> readPsProcessList(List<PackageSnapshot> apps) {
        List<AppProcessInfo> ar = new ArrayList<>();
        InputStreamReader is = null;
        Process process = null;
        try {

            // Runs the shell "ps" command and parses its text output. Any failure is logged and
            // yields whatever entries were parsed so far.
            process = Runtime.getRuntime().exec("ps");

            StringBuilder allLines = new StringBuilder(128);
            is = new InputStreamReader(process.getInputStream());
            char[] tmp = new char[1024];

            int curSize;
            // Stdout is drained fully before waitFor, so the child cannot block on a full output
            // pipe while this thread waits for it to exit.
            while ((curSize = is.read(tmp)) != -1){
                allLines.append(tmp, 0, curSize);
            }
            process.waitFor();

            String[] crudeLines = allLines.toString().split("\n");

            for (String line : crudeLines) {
                String[] words = line.split("[\\s]+");

                // Only rows with exactly nine whitespace-separated columns are used, with the pid
                // in column 1 and the process name in column 8. Any other layout is ignored.
                if (words.length == 9) {
                   try {
                        int pid = Integer.parseInt(words[1]);
                        String name = words[8];
                        ar.add(new AppProcessInfo(pid, name, apps));

                    } catch (NumberFormatException nfe) {
                        // lines with a non-numeric pid column are skipped
                    }
                }
            }
        } catch (Exception ex){
            ErrorLogger.logExceptionForClass(SystemInfo.class, ex);
        } finally {
            // Cleanup closes the reader and the error stream and destroys the process, on both
            // success and failure.
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
            }
            if (process != null) {
                try {
                    process.getErrorStream().close();
                } catch (IOException e) {
                }
                process.destroy();
            }
        }

        return ar;
    }

    public static List<AppProcessInfo> getRunningProcesses() {
        List<AppProcessInfo> appProcInfo = new ArrayList<>();

        // When the monitor is not enabled, it uses the merged uid list, with ps parsing only if
        // the config enables it. Otherwise it converts ActivityManager's running app processes one
        // for one.
        if (!MonitorManager.getInstance().isEnabled()) {
            appProcInfo = getRunningProcessList(MonitorManager.getConfig().isProcEnabled());
        } else {
            ActivityManagerAccess activityManager = DeviceRuntime.getActivityManagerAccess();
            if (activityManager != null) {
                List<ActivityManager.RunningAppProcessInfo> rapiList;
                rapiList = activityManager.getRunningAppProcesses();
                if (rapiList != null) {
                    for (ActivityManager.RunningAppProcessInfo processInfo : rapiList) {
                        appProcInfo.add(new AppProcessInfo(processInfo));
                    }
                }
            }
        }

        return appProcInfo;
    }

    public static AppProcessInfo.ProcessInfoSource getProcessSourceType() {
        // Uses the same enabled check and config flag as getRunningProcesses, so the reported
        // source matches the branch that produced the list.
        if (MonitorManager.getInstance().isEnabled()) {
            return AppProcessInfo.ProcessInfoSource.RUNNING_APP_PROC_INFO;
        } else if (MonitorManager.getConfig().isProcEnabled()) {
            return AppProcessInfo.ProcessInfoSource.PROCESS_STATS;
        } else {
            return AppProcessInfo.ProcessInfoSource.SIG_TRAFFIC;
        }
    }

    public static long getElapsedRealtime() {
        // Elapsed realtime from the shared time provider, alongside the other clock readings
        // above.
        return DeviceRuntime.getTimeProvider().getElapsedRealtime();
    }
}
