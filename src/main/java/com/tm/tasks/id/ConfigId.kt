/*
 * Wraps a numeric config ID read from JSON, using -1 whenever the value is absent or not positive.
 */
package com.tm.tasks.id

import org.json.JSONObject

class ConfigId(private var configId: Long = -1) {

    fun getConfigId() = configId

    fun setConfigId(configId: Long) {
        this.configId = configId
    }

    companion object ConfigIdFactory {

        fun parse(jsonObject: JSONObject): ConfigId {
            var config = ConfigId()
            if (jsonObject.has("configId")) {
                config.setConfigId(jsonObject.optLong("configId", 0L))
            }
            // A missing, zero or negative configId ends as -1; for example "configId": 0 yields
            // ConfigId(-1).
            if (config.getConfigId() <= 0) {
                config = ConfigId(-1L)
            }
            return config
        }
    }
}
