/*
 * Turns configuration text, taken from the environment's cache store or from an asset file, into a
 * validated CoreConfig. Plain JSON is parsed directly; anything else goes through
 * ConfigParser.parse. The result must declare header.os as android at version 2 or above, and a
 * matching SDK compatibility string at version 3 or above, or NetPerformException is thrown. A
 * remote config cached on disk replaces the parsed one when its id is higher, and loadedVersion
 * records the id of whichever config is returned.
 */
package com.tm.configuration

import android.content.Context
import androidx.annotation.VisibleForTesting
import com.tm.monitoring.MonitorManager
import com.tm.util.FileStore
import com.ixvoza.netperform.NetPerformContext
import com.ixvoza.netperform.NetPerformException
import org.json.JSONObject

object ConfigLoader {
    private val cacheStore = ConfigProvider()
    @JvmStatic
    var loadedVersion: Long = 0
        private set

    @JvmStatic
    @Throws(Exception::class)
    fun loadFromEnvironment(context: Context, environment: NetPerformContext.Environment2): CoreConfig? {
        val data = cacheStore.getConfig(context, environment)
        return parseConfigString(context, data)
    }

    @JvmStatic
    @Throws(Exception::class)
    fun loadFromFile(context: Context, fileName: String): CoreConfig? {
        // A missing asset becomes empty text, which parseConfigString turns into null.
        val bytes: ByteArray = FileStore.readAsset(context, fileName) ?: ByteArray(0)
        return parseConfigString(context, String(bytes))
    }

    private fun parseConfigString(context: Context, data: String?): CoreConfig? {
        if (data != null && data.isNotEmpty()) {
            // A plain JSON configuration (the app's own, ConfigDefaults) is parsed as it is.
            if (data.trimStart().startsWith("{")) {
                return applyJson(context, JSONObject(data))
            }
            val bytes = data.toByteArray()
            // ConfigParser.parse yields an empty JSONObject on failure. readVersion then gives 0,
            // isOsValid fails, and NetPerformException is thrown.
            return applyJson(context, ConfigParser.parse(bytes))
        }
        return null
    }

    private fun applyJson(context: Context, json: JSONObject): CoreConfig {
        val parsedConfig = parseAndValidate(json)
        // Set before merging; mergeWithCached overwrites it when the cached config wins.
        loadedVersion = parsedConfig.configId
        return mergeWithCached(context, parsedConfig)
    }

    @VisibleForTesting
    @JvmStatic
    @Throws(NetPerformException::class)
    fun parseAndValidate(jsonObject: JSONObject): CoreConfig {
        val version = readVersion(jsonObject)
        val osMatch = isOsValid(jsonObject, version)
        if (!osMatch) {
            throw NetPerformException("Invalid OS for config.")
        }
        val config = ConfigParser2().parseConfig(jsonObject)
        val match = isSdkVersionMatch(version, config)
        if (!match) {
            throw NetPerformException("Invalid config file version for NetPerform SDK")
        }
        return config
    }

    @VisibleForTesting
    @JvmStatic
    // Requires config version 3 or above
    fun isSdkVersionMatch(version: Int, cfg: CoreConfig): Boolean = version >= 3 && try {
        val configSdkCompat = cfg.sdkCompat.trim()

        val sdkVersion = CoreConfig.getVersion().trim()

        // Substring test, e.g. compat "5.2" matches SDK version "5.2.1"; a blank compat string
        // never matches, and exceptions are reported and count as no match.
        configSdkCompat.isNotEmpty() && sdkVersion.contains(configSdkCompat)
    } catch (e: Exception) {
        MonitorManager.reportException(e)
        false
    }

    /**
     * Requires config version 2 or above
     */
    @VisibleForTesting
    @JvmStatic
    fun isOsValid(cfgLocal: JSONObject, version: Int): Boolean = version >= 2 && cfgLocal.optString(
        "header.os"
    ).trim().equals("android", ignoreCase = true)

    /**
     * optInt yields 0 when the key is missing, which fails both version checks.
     */
    private fun readVersion(json: JSONObject): Int = json.optInt("header.version")

    fun mergeWithCached(context: Context, initialConfig: CoreConfig): CoreConfig {
        val cachedJson = cacheStore.readRemoteConfig(context)
        if (cachedJson != null && RemoteConfigUpdater.isNewer(cachedJson, initialConfig)) {
            // The cached JSON is parsed with initialConfig as its base.
            val parsedConfig = ConfigParser2().parseConfig(cachedJson, initialConfig)
            loadedVersion = parsedConfig.configId
            return parsedConfig
        }
        return initialConfig
    }
}
