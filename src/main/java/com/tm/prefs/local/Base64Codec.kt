/*
 * Converts strings to and from Base64 of their UTF-8 bytes, without line breaks.
 */
package com.tm.prefs.local

import android.util.Base64
import com.tm.monitoring.MonitorManager

internal object Base64Codec {

	@JvmStatic
	fun decodeBase64(base64Value: String): String {
		return try {
			val data = base64Value.toByteArray(Charsets.UTF_8)
			String(Base64.decode(data, Base64.NO_WRAP), Charsets.UTF_8)
		} catch (iae: IllegalArgumentException) {
			MonitorManager.reportException(iae)
			// When decoding fails, the error is reported and the input is handed back unchanged
			// instead of throwing.
			base64Value
		}
	}

	@JvmStatic
	fun encodeBase64(value: String): String {
		return try {
			Base64.encodeToString(value.toByteArray(Charsets.UTF_8), Base64.NO_WRAP)
		} catch (e: Exception) {
			MonitorManager.reportException(e)
			// On failure the plain value is returned, so it would be stored unencoded.
			value
		}
	}
}
