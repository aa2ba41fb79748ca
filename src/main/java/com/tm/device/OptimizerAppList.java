/*
 * appendState runs a fresh detection and then writes the found entries into a caller's record in a
 * nested brace format. The three candidate entries are created once in the constructor and reused,
 * so each refresh overwrites their versionCode and rebuilds detectedApps from them. isAnyDetected
 * and the appended record therefore reflect only the most recent refresh.
 */
package com.tm.device;

import com.lanberio.runtime.DeviceRuntime;
import com.tm.runtime.interfaces.PackageInfoProvider;
import com.tm.monitoring.MonitorManager;
import com.tm.tracing.packages.PackageSnapshot;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds a static list of known OEM system manager apps.
 * The refresh method looks each of them up through the package info provider
 * and fills the detectedApps list with the installed ones and their version code.
 */

public class OptimizerAppList
{
    public enum Vendor
    {
        SAMSUNG_SMART_MANAGER, HUAWEI_SYSTEM_MANAGER, UNKNOWN
    }

    /**
     * Inner, non-static class, so each entry belongs to an enclosing list instance.
     */
    public class AppEntry
    {
        String packageName;
        Vendor vendor;
        int versionCode;

        AppEntry(String packageName, Vendor vendor)
        {
            this.packageName = packageName;
            this.vendor = vendor;
            versionCode = -1; // if we don't have it installed
        }

        /**
         * Produces e.g. pn{com.huawei.systemmanager}ty{HUAWEI_SYSTEM_MANAGER}vc{-1} for an entry
         * that was never found.
         */
        public String describe()
        {
            StringBuilder rec = new StringBuilder(1024);
            rec.append("pn{").append(packageName).append("}");
            rec.append("ty{").append(vendor.toString()).append("}");
            rec.append("vc{").append(versionCode).append("}");
            return rec.toString();
        }
    }

    private List<AppEntry> apps = new ArrayList<>();
    private List<AppEntry> detectedApps = new ArrayList<>();

    public OptimizerAppList()
    {

        apps.add(new AppEntry("com.samsung.android.sm", Vendor.SAMSUNG_SMART_MANAGER));
        apps.add(new AppEntry("com.samsung.android.lool", Vendor.SAMSUNG_SMART_MANAGER));
        apps.add(new AppEntry("com.huawei.systemmanager", Vendor.HUAWEI_SYSTEM_MANAGER));
    }

    public void refresh()
    {
        // A new list is made before any lookup, so a missing provider or an error leaves nothing
        // detected; an entry no longer installed keeps its old versionCode but is left out of the
        // list.
        detectedApps = new ArrayList<>();
        try {
            PackageInfoProvider packageInfoProvider = DeviceRuntime.getPackageInfoProvider();
            if (packageInfoProvider != null)
            {
                for (AppEntry p:apps)
                {
                    PackageSnapshot matchingPackage = null;
                    // A failing lookup is swallowed and skips only that package.
                    try {
                        matchingPackage = packageInfoProvider.getPackageInfo(p.packageName);
                    } catch (Exception e) {
                    }
                    if (matchingPackage != null)
                    {
                        // The returned snapshot must name exactly the requested package.
                        if (matchingPackage.getPackageName().equals(p.packageName))
                        {
                            p.versionCode=matchingPackage.getVersionCode();
                            detectedApps.add(p);

                        }
                    }
                }
            }
        } catch (Exception e) {
               MonitorManager.reportException(e);
           }

    }

    /**
     * With one entry found the output has the form appOpt{i0{pn{...}ty{...}vc{...}}}; nothing is
     * appended when no app is detected.
     */
    public void appendState(StringBuilder record)
    {
        refresh();
        if (isAnyDetected())
        {
            record.append("appOpt{");
            for (int i = 0; i < detectedApps.size(); i++)
            {
                record.append("i").append(i).append("{");
                AppEntry entry = detectedApps.get(i);
                record.append(entry.describe());
                record.append("}");
            }
            record.append("}");
        }
    }

    /**
     * Reflects the last refresh only; it performs no lookup itself.
     */
    public boolean isAnyDetected()
    {
        return detectedApps != null && !detectedApps.isEmpty();
    }

}
