package com.tm.configuration

/**
 * The built-in configurations per host package, keyed by the scrambled package name. The tree
 * holds none: a host app hands its configuration in (ConfigParser2.parseConfig).
 */
object ConfigDefaults {

    class ConfigEntry(val prodConfig: String?, val preProdConfig: String?)

    val configs: Map<String, ConfigEntry> = emptyMap()
}
