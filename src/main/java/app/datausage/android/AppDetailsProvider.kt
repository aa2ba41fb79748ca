package app.datausage.android

import android.content.Context
import android.content.pm.PackageManager

/**
 * Maps package names to the uids that the usage buckets carry.
 */
class AppDetailsProvider(context: Context) {
    val packageManager: PackageManager = context.packageManager

    fun uidsFor(packageNames: List<String>): Set<Int> = packageNames.mapNotNull {
        try {
            packageManager.getApplicationInfo(it, 0).uid
        } catch (e: PackageManager.NameNotFoundException) {
            null
        }
    }.toSet()
}
