/*
 * Reads the device's Android ID from secure settings through the context's content resolver.
 */
package com.lorvolix.mva.common.extensions

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings

@SuppressLint("HardwareIds")
fun Context.getAndroidId(): String? {
    return Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
}
