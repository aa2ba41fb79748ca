/*
 * Picks a configuration string for the running app's package and environment from the encoded
 * table in ConfigDefaults, and reads a remotely delivered configuration file. Table keys are
 * package names passed through Codec and Base64, so lookups encode the package name for exact
 * matches and decode each key for substring matches. Production needs an exact match;
 * pre-production accepts a substring match and otherwise falls back to a built-in string.
 */
package com.tm.configuration

import android.content.Context
import android.util.Base64
import com.network.apis.SystemInfo
import com.tm.monitoring.MonitorManager
import com.tm.util.Codec
import com.tm.util.FileStore
import com.ixvoza.netperform.NetPerformContext
import org.json.JSONObject

class ConfigProvider {
  private val packageConfigs = ConfigDefaults.configs
  /**
   * Returns the first entry, in the map's iteration order, whose decoded package name occurs
   * anywhere in packageName, so a key naming a shorter package can match longer names that contain
   * it.
   */
  private fun findEntryContaining(packageName: String): ConfigDefaults.ConfigEntry? {
    for (key in packageConfigs.keys) {
      val pkg = decode(key)
      if (packageName.contains(pkg))
        return packageConfigs[key]
    }
    return null
  }

  private fun getPreProductionConfig(context: Context, packageName: String): String? {
    val key = encode(packageName)
    // A non-debuggable build whose package is an exact table key gets no pre-production config;
    // debuggable builds and unlisted packages go on to the substring search.
    if (!SystemInfo.isDebuggable(context) && key in packageConfigs) return null
    val entry = findEntryContaining(packageName)
    if (entry != null) return entry.preProdConfig
    // Default configuration when no entry matches the package
    return "AAEAA0HHBmxMcjsw7wzP7zBo779krBHGX20q00K4CHGgzJKH1jCak7dMNrsvCuu7xLiCULRXj/xDHUni7nsHw/vody+AraeYDMYcMOgiRhBGJr4peXGWUkcJNVveivw6IdTX3+vdHL3IqSDuM1SKoGh8RHq0FUyeljOS8EU0rUDUC+62QfHU7gi0TIG2OPxc1Ce9KusYnQ9d9X1NXAGcs70+i7MsAcnh3RtbTCGjX0YWtO1BcyMybPkWJzP8ybWS7Cpk16gSILSlqOIoEfz8FgURjOY9Pj/foxQ4gh1384Acnw1ABXThqETF80ITTudRkvvUOCKdNz7zET8kV48nLbPvM9H26SJI0hFJVUwMyeUYcxFvtzWJfB2yduWqoh6/BcTPi+vCWh0GAyOjRjyymxuIujDcGD5SYtuicr6UrQaIzbntUl/YRuCVgos6l34M81eEPcwHDMvLLk1E7RLFWHv4i3Rl8vkN9MggIVydxJelSMOS8Lh8PHoPWkRcOylSr1hFmbzhIes8J/dctX3LIIBHABlbT9Mfk/BhOHOcX1vWbedv06+Gyrzf231frBrtMQ+pzBNdXvwSRdBpNXCJCezHWbuOafzaO5mQRxykptfIOlJs/8mTPNFYWvNITg7X01fL56Us0qXnEYvUWu78O2AwtAIaL0pGD4eMpcVZi9WjrVvCC378O/Hyvik2Hej5yLk/8f8tgQmo7cgCBfz8P0fA5isU9gE2Syxo9IQgbm8Jlwx5upZIbH0tWUrsyI8jHgiqDhHiHli2DU8qOiQC12wjC1a9noOExBrE74bQWzyTVzknn+3iYyJIaGl/O9tW6QwSXsZeCZi9kF8+dCExA1AT39MVbYcKVhd2wvgI3G7j0vCnAkHWtY5rZvmkJRZzYKsmUUtoBTrPG3hKTTrCj4OGx1pwgCF9rWV1B2UHg2pL188x91uuXKcQ03lBtwFHboNp3FsVrigvnVo0ESg1kFCbRBypg1FsUKBoBn27q8bS5FogkUUqshktpF86juNzKHRSgW/t1Hr26wOSNZf5aQEppiuiVF0bP8k10JmJHK7lGNMQM2umZSVQl3x1FvMTbyBXmY/DNlFNFBCycDQOTefk3mJx/FlAfKeEoPqt1sibd7wB7WiezDzsIcApnOEDaTIBJhRwO5nVdb7KUWdtgMJsJVwOR2sW1jIQMjy8AxcVyiQAA3Ro0InsflPSOk6qL+vk8IWUNPssYFJZaTSsN02PoUFc88VMc+oegd+eakhn4aMaz4HtjhIMYXC8e0cAvTS7imd11az0fd67a+LrIWr2vvwQnaIBxFMcTX93lpvVc97MVBbDlDG1ztzNaqNpLyOcI+buLZ33YH6H+2caM7dK0SksCaad3vkZR0OZKIlZyMW+I9u1o95b9PzDSOr5TqSYsBtaMGoXjqjdG2vQVbYYtDwouBM3ZCZWbASd7yOhaH02I2otJDAglgmf2VKFzbINF2ZOfOXeOyjGa91N33yJB9Jdrsk2yYAaQYc1Dt2Fuo1hl0cpdDZJoABaWhqQZ2aLrkCIIXFA1Tmie4cF3csXD99LNCaPLwSIqc6oObDTbG5AqvKwudnJXpKJ8vZCD3Mo1L9EicyxBgQiq5zoD2Du5Q+YVgDz/09hBeGzNNLdPNNYHjOiYvTUagfP9mewz44gTxPwukGsZoO7r+2ov3eiNG25LHM+U1AiyAbIDTdx5aIa"
  }

  private fun getProductionConfig(packageName: String): String? {
    val key = encode(packageName)
    val entry = packageConfigs[key]
    return entry?.prodConfig
  }


  /**
   * Returns null for a missing or empty package name and for any exception, which here is
   * swallowed without being reported.
   */
  fun getConfig(context: Context, environment: NetPerformContext.Environment2): String? {
    try {
      val packageName: String? = context.applicationContext.packageName
      if (packageName.isNullOrEmpty()) return null
      return when (environment) {
        NetPerformContext.Environment2.PRODUCTION -> getProductionConfig(packageName)
        NetPerformContext.Environment2.PRE_PRODUCTION -> getPreProductionConfig(
          context,
          packageName
        )
      }
    } catch (e: Exception) {
      return null
    }
  }

  fun readRemoteConfig(context: Context): JSONObject? {
    return try {
      // A missing file yields null; read or parse failures are reported to MonitorManager and also
      // yield null.
      val data = FileStore.readFile(context, "ro_core_rem.cfg")
      if (data != null) {
        ConfigParser.parse(data)
      } else null
    } catch (e: Exception) {
      MonitorManager.reportException(e)
      null
    }
  }

  companion object {
    /**
     * Reverses the steps of encode: Base64 first, then the same Codec call with the same constant,
     * then read back as UTF-8.
     */
    private fun decode(value: String): String {
      val buffer = Base64.decode(value, Base64.NO_WRAP)
      Codec.encryptInPlace(buffer, 4549173055460286868L)
      return String(buffer, Charsets.UTF_8)
    }

    /**
     * Produces the form used for table keys, so packageConfigs can be looked up directly with the
     * result.
     */
    internal fun encode(value: String): String {
      val buffer = value.toByteArray(Charsets.UTF_8)
      Codec.encryptInPlace(buffer, 4549173055460286868L)
      return String(Base64.encode(buffer, Base64.NO_WRAP), Charsets.UTF_8)
    }
  }
}
