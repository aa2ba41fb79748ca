/*
 * Declares PackageManager lookups. Package info and stats come back as snapshot types, uids map to
 * names and packages, and the installed list is filtered by flags.
 */
package com.tm.runtime.interfaces;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.tm.tracing.packages.AppInfoSnapshot;
import com.tm.tracing.packages.PackageSnapshot;

import java.util.List;

public interface PackageInfoProvider {
    PackageSnapshot getPackageInfo(final String packageName);

    /**
     * The timeout bounds the stats lookup, and its unit is not fixed by this interface.
     */
    AppInfoSnapshot getPackageStats(final String packageName, final int timeout);

    PackageSnapshot getPackageDetails(final String packageName, final int timeout);

    String getNameForUid(final int uid);

    String[] getPackagesForUid(final int uid);

    String getAppLabel(final ApplicationInfo appInfo);

    List<PackageInfo> getInstalledPackages(final int flags);
}
