/*
 * Reads the device advertising ID and stores it in the tracker's persistent string data, along
 * with an "Enabled" or "Disabled" flag. It implements Function0 so it can be passed wherever a
 * no-argument lambda is expected. Any exception is logged and swallowed.
 */
package com.ixvoza.mCare.analytics

import android.content.Context
import com.ixvoza.mCare.utils.debug.AppLogger
import com.ixvoza.mCare.utils.debug.AppLogger.LogCategory
import com.ixvoza.mCare.utils.DeviceInfo

/**
 * [GaidPersistenceTask] fetches latest GAID value and stores it inside persistent data
 */
internal class GaidPersistenceTask(private val context: Context, private val tracker: AnalyticsTracker2) : Function0<Unit> {
    override fun invoke() {
        try {
            val gaid = DeviceInfo.getAdvertisingId(context)
            val persistentData = hashMapOf<String, String?>()
            persistentData["visitor_id_device_advertising"] = gaid
            // The flag depends only on whether an ID came back: null gives "Disabled", and the ID
            // key is then stored with a null value.
            persistentData["visitor_id_device_advertising_permission"] = if(gaid != null) "Enabled" else "Disabled"
            tracker.addPersistentDataString(persistentData as HashMap<String, String>)
        } catch (e: Exception) {
            AppLogger.logErrorWithThrowable(LogCategory.ANALYTCS, "Could not updatePersistentDataWithGAID. ", e)
        }

    }
}
