/*
 * Builds an immutable snapshot of an installed app's SDK levels, uid, label and package name from
 * an ApplicationInfo. The factory wraps each version-gated field in runIfMinSdk, so older
 * platforms get fixed fallback values instead of a failing call. The label is read through the
 * runtime's package info provider, and any failure is reported and replaced by an empty string.
 */
package com.tm.tracing.packages

import android.annotation.SuppressLint
import android.content.pm.ApplicationInfo
import com.tm.monitoring.MonitorManager
import com.lanberio.runtime.DeviceRuntime
import com.tm.util.runIfMinSdk

class AppInfoSnapshot(
    val minSdk: Int = 0,
    val targetSdk: Int = 0,
    val compileSdk: Int = 0,
    val uid: Int = 0,
    val applicationLabel: String = "",
    val packageName: String = ""
) {
    companion object Factory {
        @SuppressLint("NewApi")
        fun create(applicationInfo: ApplicationInfo): AppInfoSnapshot {
            // The block runs only on API 24 or newer, so older devices, or a failure inside the
            // block, record -1.
            val minSdk = runIfMinSdk(24, -1) { applicationInfo.minSdkVersion }

            return AppInfoSnapshot(
                minSdk,
                applicationInfo.targetSdkVersion,
                runIfMinSdk(31, 0) { applicationInfo.compileSdkVersion },
                applicationInfo.uid,
                applicationInfo.readApplicationLabel(),
                applicationInfo.packageName
            )
        }

        /**
         * Any exception from the provider is reported to the monitor, and the label becomes "" so
         * the snapshot is still built.
         */
        private fun ApplicationInfo.readApplicationLabel() = try {
            DeviceRuntime.getPackageInfoProvider().getAppLabel(this)
        } catch (e: Exception) {
            MonitorManager.reportException(e)
            ""
        }
    }
}
