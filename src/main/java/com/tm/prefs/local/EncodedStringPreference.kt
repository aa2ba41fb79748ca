/*
 * A string preference that stores the Base64 form of its value and decodes it on every read. If
 * nothing is stored, the default is passed through decoding as well.
 */
package com.tm.prefs.local

import kotlin.reflect.KProperty

class EncodedStringPreference(name: String, defaultValue: String) :
	Preference<String>(name, defaultValue) {

	override fun getValue(thisRef: Any?, property: KProperty<*>):
			String = Base64Codec.decodeBase64(super.getValue(thisRef, property))

	override fun setValue(thisRef: Any?, property: KProperty<*>, value: String) =
		super.setValue(thisRef, property, Base64Codec.encodeBase64(value))
}
