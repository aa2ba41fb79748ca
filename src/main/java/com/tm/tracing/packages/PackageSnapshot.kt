/*
 * Copies a PackageInfo into a snapshot where every nullable value is replaced by 0, an empty
 * string or an empty list, so readers never have to check for null. Declared services are turned
 * into ServiceSnapshot entries through parseServices, and the requested permissions array becomes
 * a list.
 */
package com.tm.tracing.packages

import android.content.pm.PackageInfo

class PackageSnapshot(
    val uid: Int = 0,
    val versionCode: Int = 0,
    val packageName: String = "",
    val versionName: String = "",
    val sharedUserId: String = "",
    val serviceInfos: List<ServiceSnapshot> = emptyList(),
    val requestedPermissions: List<String> = emptyList()
) {
    companion object Factory {

        private fun Array<String>?.toPermissionList() = this?.toList() ?: emptyList()

        fun create(pi: PackageInfo): PackageSnapshot = with(pi) {
            PackageSnapshot(
                    applicationInfo?.uid ?: 0,
                    versionCode,
                    packageName ?: "",
                    versionName ?: "",
                    sharedUserId ?: "",
                    parseServices(pi),
                    requestedPermissions.toPermissionList()
            )
        }

        /**
         * If the package info carries no services array, for example when it was fetched without
         * service details, the result is an empty list.
         */
        fun parseServices(pi: PackageInfo) = pi.services?.mapNotNull { serviceInfo ->
            ServiceSnapshot.create(serviceInfo)
        } ?: emptyList()

        /**
         * Exposes create as a static method for Java callers.
         */
        @JvmStatic
        fun fromPackageInfo(info: PackageInfo) = create(info)
    }
}
