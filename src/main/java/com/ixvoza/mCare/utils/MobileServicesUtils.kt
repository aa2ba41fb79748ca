/*
 * Reports whether Google or Huawei mobile services can be used on the device. Each check logs the
 * library's status text, then maps the result code to a boolean.
 */
package com.ixvoza.mCare.utils

import android.content.Context
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.huawei.hms.api.HuaweiApiAvailability
import com.ixvoza.mCare.utils.debug.AppLogger
import com.ixvoza.mCare.utils.debug.AppLogger.LogCategory

object MobileServicesUtils {

    /**
     * JvmStatic lets Java callers invoke this as a static method instead of going through
     * INSTANCE.
     */
    @JvmStatic
    fun isGmsAvailable(context: Context): Boolean {
        val googleAvailability = GoogleApiAvailability.getInstance()

        val resultCode = googleAvailability.isGooglePlayServicesAvailable(context)
        val message = googleAvailability.getErrorString(resultCode)

        AppLogger.logDebug(LogCategory.UI, "GMS (Google Mobile Services | Google Play Services) state=${message}")

        // Only missing or invalid services count as unavailable; other codes, such as an update
        // being required or the service being disabled, still return true.
        return when (resultCode) {
            ConnectionResult.SUCCESS -> true
            ConnectionResult.SERVICE_MISSING -> false
            ConnectionResult.SERVICE_INVALID -> false
            else -> true
        }
    }

    @JvmStatic
    fun isHmsAvailable(context: Context): Boolean {
        val huaweiAvailability = HuaweiApiAvailability.getInstance()

        // The Huawei result is matched as a plain int, so every code other than the two listed
        // below returns true.
        val resultCode = huaweiAvailability.isHuaweiMobileServicesAvailable(context)
        val message = huaweiAvailability.getErrorString(resultCode)

        AppLogger.logDebug(LogCategory.UI, "HMS (Huawei Mobile Services) state=${message}")

        // service missing (1) or invalid (9)
        return when (resultCode) {
            1 -> false
            9 -> false
            else -> true
        }
    }
}
