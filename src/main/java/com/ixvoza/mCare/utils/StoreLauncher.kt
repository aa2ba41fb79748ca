/*
 * Opens the app's own store listing from an activity and tells the caller whether a store screen
 * was started. It picks the store by which mobile services the device reports, checking Google
 * services first and then Huawei services. A device with neither returns false without starting
 * anything.
 */
package com.ixvoza.mCare.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import com.ixvoza.mCare.utils.debug.AppLogger

object StoreLauncher {

    /**
     * Returns true once a store activity has been started; false means no store could be opened.
     */
    fun launchStore(activity: Activity): Boolean {

        val context = activity.application.applicationContext

        return when {
            MobileServicesUtils.isGmsAvailable(context) -> {
                // Uses an http Play Store URL, and this branch catches no exception from
                // startActivity.
                AppLogger.logDebug(AppLogger.LogCategory.UI, "Launching via http://play.google.com")
                val launchAppStoreIntent = Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=com.ixvoza.mCare")
                )
                activity.startActivity(launchAppStoreIntent)
                true
            }
            MobileServicesUtils.isHmsAvailable(context) -> {
                try {
                    val launchAppStoreIntent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.ixvoza.mCare"))
                    activity.startActivity(launchAppStoreIntent)
                    true
                } catch (activityNotFoundException: ActivityNotFoundException) {
                    AppLogger.logDebugWithThrowable(AppLogger.LogCategory.UI, "Failed to launch huawei store via market://", activityNotFoundException)
                    try {
                        val launchAppStoreIntent = Intent(Intent.ACTION_VIEW, Uri.parse("appmarket://details?id=com.ixvoza.mCare"))
                        activity.startActivity(launchAppStoreIntent)
                        true
                    } catch (activityNotFoundException: ActivityNotFoundException) {
                        AppLogger.logDebugWithThrowable(AppLogger.LogCategory.UI, "Failed to launch huawei store via appmarket://, will proceed to thank you", activityNotFoundException)
                        false
                    }
                }
            }
            else -> {
                AppLogger.logDebug(AppLogger.LogCategory.UI, "aparentely no store capabilities... will proceed to thank you")
                false
            }
        }
    }
}
