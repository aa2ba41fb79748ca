/*
 * Answers package and uid lookups through the PackageManager, which is fetched lazily from the
 * context. A missing package becomes an empty PackageSnapshot or AppInfoSnapshot instead of an
 * exception. Names and labels for uids known to TrafficTypes come from TrafficTypes without any
 * PackageManager call. Listing installed packages depends on the permission provider from
 * MonitorManager.
 */
package com.lanberio.runtime

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import androidx.annotation.MainThread
import com.tm.monitoring.MonitorManager
import com.tm.runtime.interfaces.PackageInfoProvider
import com.tm.tracing.packages.AppInfoSnapshot
import com.tm.tracing.packages.PackageSnapshot
import com.tm.util.TrafficTypes

class PackageInfoWrapper(private val context: Context) : PackageInfoProvider {

  private val managerLazy by lazy { context.packageManager }
  private val packageManager get() = managerLazy

  override fun getPackageInfo(packageName: String): PackageSnapshot =
      getPackageDetails(packageName, PackageManager.GET_META_DATA)

  override fun getPackagesForUid(uid: Int): Array<String> =
    packageManager?.getPackagesForUid(uid) ?: arrayOf()

  override fun getNameForUid(uid: Int): String {
    // A uid that TrafficTypes knows is named by it; otherwise the PackageManager name is used, or
    // an empty string when there is none.
    if (TrafficTypes.isKnown(uid)) {
      return TrafficTypes.nameOf(uid)
    }
    return packageManager?.getNameForUid(uid) ?: ""
  }

  override fun getPackageDetails(packageName: String, flags: Int): PackageSnapshot {
    // Both a NameNotFoundException and a null PackageInfo end in a default PackageSnapshot, so
    // callers always receive a non-null result.
    return try {
      packageManager?.getPackageInfo(packageName, flags)?.let {
        PackageSnapshot.fromPackageInfo(it)
      } ?: PackageSnapshot()
    }  catch (e: PackageManager.NameNotFoundException) {
      PackageSnapshot()
    }
  }

  override fun getPackageStats(packageName: String, flags: Int): AppInfoSnapshot {
    // Mirrors getPackageDetails for ApplicationInfo, with a default AppInfoSnapshot for a missing
    // package.
    return try {
      packageManager?.getApplicationInfo(packageName, flags)?.let {
        AppInfoSnapshot.create(it)
      } ?: AppInfoSnapshot()
    }  catch (e: PackageManager.NameNotFoundException) {
      AppInfoSnapshot()
    }
  }

  @SuppressLint("PackageManagerDetected")
  @MainThread
  override fun getInstalledPackages(flags: Int): List<PackageInfo> =
      if (MonitorManager.getPermissionProvider().isAppsInstalled) {
        packageManager?.getInstalledPackages(flags) ?: listOf()
      } else {
        listOf()
      }

  override fun getAppLabel(applicationInfo: ApplicationInfo): String {
    // The label from getApplicationLabel is a CharSequence and is converted to String, becoming an
    // empty string when no manager is available.
    return if (TrafficTypes.isKnown(applicationInfo.uid)) {
      TrafficTypes.nameOf(applicationInfo.uid)
    } else {
      (packageManager?.getApplicationLabel(applicationInfo) ?: "").toString()
    }
  }
}
