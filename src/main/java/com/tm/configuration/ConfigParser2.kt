/*
 * Fills a CoreConfig from a JSON object. Two nested sections go to the config's own applyJson,
 * keys listed in CoreConfig.defaults are read with the type recorded there, and anything else is
 * logged. Each key is handled in its own try, so one malformed value is reported and skipped while
 * the rest still apply.
 */
package com.tm.configuration

import com.tm.configuration.CoreConfig.ValueType
import com.tm.monitoring.MonitorManager
import com.tm.util.Codec
import com.tm.util.NetPerformInitializer.DebugLog as Logger
import com.tm.util.NetPerformInitializer.DebugLog.LogCategory
import org.json.JSONObject

/**
 * Parses the retrieved configuration in JSON format
 */
class ConfigParser2 {
  /**
   * Mutates and returns the passed config, so a caller can merge JSON into an existing instance;
   * the default argument starts from a fresh CoreConfig.
   */
  fun parseConfig(
    json: JSONObject,
    tmConfiguration: CoreConfig = CoreConfig()
  ): CoreConfig {
    json.keys().forEach { key -> // iterate key
      try {
        if (key == "core.permissions") {
          tmConfiguration.permissions.applyJson(json.getJSONObject(key))
        } else if (key == "core.st.config") {
          tmConfiguration.speedTestSettings.applyJson(json.getJSONObject(key))
        } else if (key in CoreConfig.defaults) {
          applyValue(key, tmConfiguration, json)
        } else if (!key.contains("header.")) {
          // log in case we found an unknown key but don't spam for headers
          Logger.log(LogCategory.CONFIGURATION, "Found unknown key: $key.")
        }
      } catch (e: Exception) {
        MonitorManager.reportException(e)
      }
    }

    return tmConfiguration
  }

  private fun applyValue(key: String, tmConfiguration: CoreConfig, json: JSONObject) {
    when (val dataType = CoreConfig.defaults[key]) {
      ValueType.STRING -> tmConfiguration.put(key, json.getString(key))
      // Booleans arrive as numbers: 0 gives false, and any other integer, such as 1 or 2, gives
      // true.
      ValueType.BOOLEAN -> tmConfiguration.put(key, json.getInt(key) != 0)
      ValueType.INT -> tmConfiguration.put(key, json.getInt(key))
      ValueType.LONG -> tmConfiguration.put(key, json.getLong(key))
      ValueType.DOUBLE -> tmConfiguration.put(key, json.getDouble(key))
      // Stored only when Codec yields a non-null array; otherwise put is not called and the config
      // is unchanged for this key.
      ValueType.STRING_ARRAY -> Codec.getStringArray(json, key, null)?.let { tmConfiguration.put(key, it) }
      else -> Logger.log(
          LogCategory.CONFIGURATION,
          "Found unknown data type in config: $dataType."
        )
    }
  }

  companion object ParserCompanion
}
