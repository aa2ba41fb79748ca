/*
 * Fetches a remote configuration of a given version and stores it on disk as ro_core_rem.cfg when
 * its core.config.id beats the local CoreConfig. It then merges it through ConfigLoader. A version
 * change deletes that file.
 */
package com.tm.configuration

import android.content.Context
import com.tm.monitoring.VersionChangeListener
import com.tm.util.FileStore
import org.json.JSONObject

class RemoteConfigUpdater(
    private val repository: ConfigRepository,
    private val context: Context,
    /**
     * Local configuration that provides the version compatibility.
     * */
    private val tmConfiguration: CoreConfig,
) : VersionChangeListener {
    override fun onVersionChanged(oldVersion: Int, newVersion: Int) {
        FileStore.deleteFile(context, "ro_core_rem.cfg")
    }

    fun applyRemoteConfig(version: Long) {
        // Versions not above the one already loaded are skipped before any fetch.
        if (version <= ConfigLoader.loadedVersion) return

        val remoteBytes = repository.loadBytes(version)
        if (remoteBytes != null) {
            val remoteConfig = ConfigParser.parse(remoteBytes)
            if (isNewer(remoteConfig, tmConfiguration)) {
                FileStore.deleteFile(context, "ro_core_rem.cfg")
                // The raw fetched bytes are stored, not the parsed JSON.
                FileStore.writeFileWithMode(
                    remoteBytes, "ro_core_rem.cfg", Context.MODE_PRIVATE
                )
                // Called so ConfigLoader picks up the stored file and updates loadedVersion.
                ConfigLoader.mergeWithCached(context, tmConfiguration)
            }
        }
    }

    companion object Helper {

        private fun readConfigId(remoteConfig: JSONObject): Long {
            val id = "core.config.id"
            // A missing id gives -1, so such a config counts as newer only when the local configId
            // is below -1.
            return remoteConfig.optLong(id, -1)
        }

        /**
         * RemoteConfigUpdater parses remote configuration as json, then checks this function before writing to file.
         * If config id is greater than that of tmConfiguration, return true.
         *
         * */
        fun isNewer(remoteConfig: JSONObject, tmConfiguration: CoreConfig): Boolean {
            return readConfigId(remoteConfig) > tmConfiguration.configId
        }
    }
}
