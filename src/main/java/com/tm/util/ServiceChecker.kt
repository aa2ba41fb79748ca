/*
 * Checks that the app's own package declares the service classes that NetPerformClasses names. The
 * package is read with its service entries through the runtime's package info provider. A failed
 * lookup is reported and counts as missing. From Lollipop on, the job service class must also be
 * declared.
 */
package com.tm.util

import android.app.Service
import android.content.Context
import android.content.pm.PackageManager
import com.tm.monitoring.MonitorManager
import com.lanberio.runtime.DeviceRuntime
import com.lanberio.runtime.NetPerformClasses
import com.tm.tracing.packages.PackageSnapshot

object ServiceChecker {

    @JvmStatic
    fun hasRequiredServices(context: Context): Boolean {
        val packageName = context.packageName
        val packageProvider = DeviceRuntime.getPackageInfoProvider()
        val pi = try {
            packageProvider.getPackageDetails(packageName, PackageManager.GET_SERVICES)
        } catch (e: Exception) {
            MonitorManager.reportException(e)
            // The exception is reported before returning, so the caller sees only false.
            return false
        }
        val hasService = hasServiceDeclared(pi, NetPerformClasses.INSTANCE.serviceClass)
        return when {
            // From API 21 both the service and the job service must be declared, while older
            // devices need only the service.
            DeviceRuntime.getSdkVersion() >= android.os.Build.VERSION_CODES.LOLLIPOP ->
                hasService && hasServiceDeclared(pi, NetPerformClasses.INSTANCE.jobServiceClass)
            else -> hasService
        }
    }

    /**
     * Matches the fully qualified class name exactly against each declared service name.
     */
    private fun hasServiceDeclared(pi: PackageSnapshot, c: Class<out Service>): Boolean {
        val name = c.name
        var exists = false
        for (service in pi.serviceInfos) {
            if (service.name == name) {
                exists = true
            }
        }
        return exists
    }
}
