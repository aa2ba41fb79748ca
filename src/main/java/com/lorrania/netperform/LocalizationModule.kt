/*
 * Exposes a method to React Native, under the name VFGLocalization, that resolves a promise with a
 * map from requested keys to their translations from Localizer.
 */
package com.lorrania.netperform

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableArray
import com.lorrania.foundation.localization.Localizer

class LocalizationModule(reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {
    override fun getName(): String = "VFGLocalization"

    @ReactMethod
    fun getLocalizationStrings(keys: ReadableArray, promise: Promise) {
        val stringsMap = Arguments.createMap()

        // Each array element is converted with toString, so entries that are not strings are
        // looked up by their text form.
        keys.toArrayList().map { it.toString() }.forEach { key ->
            val translation = Localizer.translate(key)
            // A translation equal to its key is treated as missing and left out, so JS sees absent
            // keys rather than echoed ones. Duplicate keys overwrite the same entry.
            if (translation != key) {
                stringsMap.putString(key, translation)
            }
        }

        promise.resolve(stringsMap)
    }
}
