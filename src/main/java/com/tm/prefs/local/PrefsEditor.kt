/*
 * Wraps one SharedPreferences.Editor from the shared holder and guards each put and remove. A null
 * or empty key is not forwarded; instead a NullPointerException naming the key and value is
 * reported to MonitorManager. Every method returns this same instance so calls can be chained, and
 * nothing reaches storage until apply runs.
 */
package com.tm.prefs.local

import android.annotation.SuppressLint
import android.content.SharedPreferences
import com.tm.monitoring.MonitorManager

@SuppressLint("CommitPrefEdits")
class PrefsEditor {

    private val editor: SharedPreferences.Editor

    init {
        // Obtained once per PrefsEditor, so SharedPrefsHolder must be initialized before
        // construction. All puts on this instance go into the same batch.
        editor = SharedPrefsHolder.sharedPreferences.edit()
    }

    /**
     * The exception is only created and reported, never thrown, so the caller carries on and that
     * single call has no effect.
     */
    private fun reportNullKey(key: String?, value: Any?) {
        MonitorManager.reportException(
            NullPointerException("key or value have to be referenced - key: $key value: $value editor: $editor")
        )
    }

    fun remove(key: String?): PrefsEditor {
        val value = Any()
        if (key != null && 0 < key.length) {
            editor.remove(key)
        } else {
            reportNullKey(key, value)
        }
        return this
    }

    fun putFloat(key: String?, value: Float): PrefsEditor {
        if (key != null && 0 < key.length) {
            editor.putFloat(key, value)
        } else {
            reportNullKey(key, value)
        }
        return this
    }

    fun putInt(key: String?, value: Int): PrefsEditor {
        if (key != null && 0 < key.length) {
            editor.putInt(key, value)
        } else {
            reportNullKey(key, value)
        }
        return this
    }

    fun putLong(key: String?, value: Long): PrefsEditor {
        if (key != null && 0 < key.length) {
            editor.putLong(key, value)
        } else {
            reportNullKey(key, value)
        }
        return this
    }

    /**
     * A null value with a valid key is forwarded. SharedPreferences treats a null string put as
     * removing the key.
     */
    fun putString(key: String?, value: String?): PrefsEditor {
        if (key != null && 0 < key.length) {
            editor.putString(key, value)
        } else {
            reportNullKey(key, value)
        }
        return this
    }

    fun putBoolean(key: String?, value: Boolean): PrefsEditor {
        if (key != null && 0 < key.length) {
            editor.putBoolean(key, value)
        } else {
            reportNullKey(key, value)
        }
        return this
    }

    /**
     * Writes every queued change in one asynchronous commit. Changes made before this call are not
     * visible to other readers.
     */
    fun apply() {
        editor.apply()
    }
}
