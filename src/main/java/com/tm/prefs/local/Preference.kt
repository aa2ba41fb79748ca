/*
 * A property delegate that maps one SharedPreferences key to a Kotlin property. The type of the
 * default value selects the typed getter and putter, so only Long, String, Int, Boolean and Float
 * are supported, and writes are queued with apply.
 */
package com.tm.prefs.local

import android.annotation.SuppressLint
import android.content.SharedPreferences
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

open class Preference<T>(
	name: String,
	private val defaultValue: T
) : ReadWriteProperty<Any?, T> {

	private val key: String = name
	/**
	 * Captured when the delegate is created, so SharedPrefsHolder must be initialized first;
	 * otherwise its notNull delegate throws IllegalStateException.
	 */
	private val prefs = SharedPrefsHolder.sharedPreferences

	@Suppress("UNCHECKED_CAST")
	private fun readValue(key: String, default: T): T {
		// The branch is chosen by the default's type. A key that already holds a different type
		// makes the SharedPreferences getter throw ClassCastException.
		return when (default) {
			is Long -> prefs.getLong(key, default)
			is String -> prefs.getString(key, default)
			is Int -> prefs.getInt(key, default)
			is Boolean -> prefs.getBoolean(key, default)
			is Float -> prefs.getFloat(key, default)
			else -> throw IllegalArgumentException("This type cannot be saved into Preferences")
		} as T
	}

	@SuppressLint("CommitPrefEdits")
	private fun writeValue(key: String, value: T) {
		with(prefs.edit()) {
			// Since value has the same type T as the default, this takes the same branch as
			// readValue. An unsupported type throws before anything is written.
			when (value) {
				is Long -> putLong(key, value)
				is String -> putString(key, value)
				is Int -> putInt(key, value)
				is Boolean -> putBoolean(key, value)
				is Float -> putFloat(key, value)
				else -> throw IllegalArgumentException("This type cannot be saved into Preferences")
			}.apply()
		}
	}

	override fun getValue(thisRef: Any?, property: KProperty<*>): T = readValue(key, defaultValue)
	override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) = writeValue(key, value)
}
