/*
 * Keeps the name and required permission of one declared service, with null values stored as empty
 * strings.
 */
package com.tm.tracing.packages

import android.content.pm.ServiceInfo

class ServiceSnapshot private constructor(val permission: String, val name: String) {
    companion object Factory {
        fun create(serviceInfo: ServiceInfo): ServiceSnapshot =
                serviceInfo.run {
                    ServiceSnapshot(permission ?: "", name ?: "")
                }
    }
}
