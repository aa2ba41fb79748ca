/*
 * Holds the single SharedPreferences instance used by the preference classes. init opens the
 * private file named by the config, and attachSharedPreferences installs any instance directly.
 * Reading sharedPreferences before either has run throws IllegalStateException.
 */
package com.tm.prefs.local

import android.content.Context
import android.content.SharedPreferences
import com.network.apis.SystemInfo
import com.tm.configuration.CoreConfig
import kotlin.properties.Delegates

internal object SharedPrefsHolder {

    private val sharedPrefsDelegate = Delegates.notNull<SharedPreferences>()

    internal var sharedPreferences by sharedPrefsDelegate

    private fun createPrefs(context: Context, coreConfig: CoreConfig): SharedPreferences {
        return context.getSharedPreferences(coreConfig.localPrefsName, Context.MODE_PRIVATE).apply {
            // stamp the creation time of the preference file once
            if (!contains("KEY_PREF_FILE_INIT_TS")) {
                edit().putLong("KEY_PREF_FILE_INIT_TS", SystemInfo.getNowMillis()).apply()
            }
        }
    }

    @JvmStatic
    fun init(context: Context, coreConfig: CoreConfig) {
        attachSharedPreferences(createPrefs(context, coreConfig))
    }

    /**
     * A later call replaces the instance. Preference delegates and PrefsEditor objects created
     * earlier keep using the one they captured.
     */
    fun attachSharedPreferences(sharedPreferences: SharedPreferences) {
        this.sharedPreferences = sharedPreferences
    }
}
