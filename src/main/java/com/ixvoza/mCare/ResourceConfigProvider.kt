package com.ixvoza.mCare

import android.app.Application

/**
 * Each key's resId is a resource id; an unknown id throws Resources.NotFoundException.
 */
open class ResourceConfigProvider(private val application: Application) : ConfigSource {

    override fun getString(configuration: ConfigKey): String {
        return application.resources.getString(configuration.resId)
    }

    override fun getBoolean(configuration: ConfigKey): Boolean {
        return application.resources.getBoolean(configuration.resId)
    }

    override fun getInt(configuration: ConfigKey): Int {
        return application.resources.getInteger(configuration.resId)
    }
}
