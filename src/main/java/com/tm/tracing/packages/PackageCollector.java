package com.tm.tracing.packages;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.lanberio.runtime.DeviceRuntime;
import com.tm.monitoring.MonitorManager;
import com.tm.scheduling.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the installed packages (with their services and requested permissions) once the
 * monitor starts, off the calling thread; getPackages answers the last collected list.
 */
public class PackageCollector {

    private final List<PackageSnapshot> packages = new ArrayList<>();

    public void start() {
        Schedulers.getIoScheduler2().execute(this::collect);
    }

    private void collect() {
        try {
            List<PackageSnapshot> collected = new ArrayList<>();
            for (PackageInfo info : DeviceRuntime.getPackageInfoProvider()
                    .getInstalledPackages(PackageManager.GET_SERVICES | PackageManager.GET_PERMISSIONS)) {
                collected.add(PackageSnapshot.fromPackageInfo(info));
            }
            synchronized (packages) {
                packages.clear();
                packages.addAll(collected);
            }
        } catch (Exception e) {
            MonitorManager.reportException(e);
        }
    }

    public List<PackageSnapshot> getPackages() {
        synchronized (packages) {
            return new ArrayList<>(packages);
        }
    }
}
