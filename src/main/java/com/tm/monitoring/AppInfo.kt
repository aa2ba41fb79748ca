/*
 * Captures the host app's version name, version code, label and package name from the
 * DeviceRuntime package info provider. When the lookup throws, it falls back to "unknown" strings
 * and version code 0.
 */
package com.tm.monitoring

import android.content.Context
import android.content.pm.PackageManager
import com.lanberio.runtime.DeviceRuntime

internal class AppInfo(
    val versionName: String = "unknown",
    val versionCode: Int = 0,
    val appLabel: String = "unknown",
    val packageName: String = "unknown") {
    companion object {
        /**
         * Gather app information
         */
        @JvmStatic
        fun create(context: Context): AppInfo {
            // Makes two provider calls: one with flags 0 for version and package details, and one
            // with GET_META_DATA for the application label. If either throws, the exception goes
            // to MonitorManager and a default AppInfo is returned.
            return try {
                val packageInfoProvider = DeviceRuntime.getPackageInfoProvider()
                val packageSnapshot = packageInfoProvider.getPackageDetails(context.packageName, 0)
                AppInfo(
                    versionName = packageSnapshot.versionName,
                    versionCode = packageSnapshot.versionCode,
                    appLabel = DeviceRuntime.getPackageInfoProvider().getPackageStats(
                        context.packageName,
                        PackageManager.GET_META_DATA,
                    ).applicationLabel,
                    packageName = packageSnapshot.packageName
                )
            } catch (e: Exception) {
                MonitorManager.reportException(e)
                AppInfo()
            }
        }
    }
}
