/*
 * Loads a configuration by version: resolves "<version>.cfg" under configEndpoint and returns
 * Codec.decryptBytes of that URL, possibly null.
 */
package com.tm.configuration

import com.tm.transmission.ServerHelper
import com.tm.util.Codec

class ConfigFileRepository(private val config: CoreConfig) : ConfigRepository {
    override fun loadBytes(version: Long): ByteArray? {
        return Codec.decryptBytes(
            ServerHelper.resolveUrl(
                config.configEndpoint, "${version}.cfg"
            )
        )
    }
}
