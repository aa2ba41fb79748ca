/*
 * Collects usage-screen options and turns them into the initial-props Bundle for the React app.
 * The setters fill the private fields, and toBundle then adds two values computed at call time:
 * whether usage-stats access is granted, and the theme from the current dark-mode setting.
 */
package com.lorrania.netperform.usage

import android.annotation.TargetApi
import android.app.AppOpsManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Process
import com.google.gson.Gson
import com.lorrania.foundation.extensions.isDarkModeOn
import com.lorrania.netperform.ReactPackages

class UsageOptions {
    /**
     * Holds JSON text made by Gson, not the categories object, and stays empty until setCategories
     * is called.
     */
    private var categories: String = ""
    private var withTray: Boolean = true
    private var showTopApps: Boolean = true
    private var showTypesToggle: Boolean = true
    private var withUsagePermission: Boolean = true
    private var appLocale: String = ""

    @TargetApi(Build.VERSION_CODES.M)
    private fun hasUsageStatsPermission(context: Context): Boolean {
        val appOpsManager = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager

        // checkOpNoThrow reports a mode for this app's own uid and package instead of throwing.
        val mode = appOpsManager.checkOpNoThrow(
            AppOpsManager.OPSTR_GET_USAGE_STATS,
            Process.myUid(), context.packageName
        )

        // MODE_DEFAULT means the app-op gives no answer, so the manifest permission check decides.
        // Any other mode counts as granted only when it is MODE_ALLOWED.
        return if (mode == AppOpsManager.MODE_DEFAULT) {
            context.checkCallingOrSelfPermission(android.Manifest.permission.PACKAGE_USAGE_STATS) ==
                    PackageManager.PERMISSION_GRANTED
        } else {
            mode == AppOpsManager.MODE_ALLOWED
        }
    }

    private fun isUsageStatsPermissionGranted(context: Context): Boolean {
        return hasUsageStatsPermission(context)
    }

    /**
     * Each call builds a fresh Bundle, so a later permission grant or theme change shows up only
     * in Bundles made afterwards.
     */
    fun toBundle(context: Context): Bundle {
        return Bundle().apply {
            putBoolean("isUsagePermissionGranted", isUsageStatsPermissionGranted(context))
            putString("categories", categories)
            putBoolean("withTray", withTray)
            putString("theme", ReactPackages.themeName(context.resources.isDarkModeOn()))
            putBoolean("shouldShowTopApps", showTopApps)
            putBoolean("shouldShowTypesToggle", showTypesToggle)
            putBoolean("withUsagePermission", withUsagePermission)
            putString("appLocale", appLocale)
        }
    }

    fun setCategories(categories: UsageCategories) {
        this.categories = Gson().toJson(categories)
    }

    fun setAppLocale(appLocale: String) {
        this.appLocale = appLocale
    }

    fun setShowTopApps(showTopApps: Boolean) {
        this.showTopApps = showTopApps
    }

    fun setWithUsagePermission(withUsagePermission: Boolean) {
        this.withUsagePermission = withUsagePermission
    }

    fun setWithTray(withTray: Boolean) {
        this.withTray = withTray
    }

    fun setShowTypesToggle(showTypesToggle: Boolean) {
        this.showTypesToggle = showTypesToggle
    }
}
