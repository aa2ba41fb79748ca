package com.ixvoza.mCare.nearby

import android.app.Activity
import android.content.Context
import com.ixvoza.mCare.utils.MobileServicesUtils
import com.ixvoza.mCare.utils.debug.AppLogger
import com.ixvoza.mCare.utils.debug.AppLogger.LogCategory

/**
 * Provide an interface that wraps the GooglePlay and Huawei Nearby API's to access Scan and Broadcast methods.
 * Use this class or create a new method to use from here to provide access to the Nearby APIs.
 * <p>
 * In case of a GMS or HMS (Mobile Services) absence it will simply be a NoOp.
 */
class NearbyFacade(context: Context) {
    private var googleManager: GoogleNearbyManager? = null
    private var huaweiManager: HuaweiNearbyManager? = null
    fun publish(activity: Activity, endpointName: String?, nearbyMessage: NearbyMessage?) {
        if (nearbyMessage == null) {
            AppLogger.logDebug(LogCategory.UI, "No message to publish.")
            return
        }
        if (googleManager != null) {
            googleManager!!.publish(activity, nearbyMessage)
        }
        // A missing endpoint name skips only Huawei; the Google publish above has already been
        // issued.
        if (endpointName == null) {
            AppLogger.logDebug(LogCategory.UI, "No endpoint name for huawei nearby.")
            return
        }
        if (huaweiManager != null) {
            huaweiManager!!.publish(endpointName, nearbyMessage)
        }
    }

    fun subscribe(activity: Activity, endpointName: String?, subscriber: NearbyListener) {
        if (googleManager != null) {
            googleManager!!.subscribe(activity, subscriber)
        }
        // As in publish, a null endpoint name skips only the Huawei subscription.
        if (endpointName == null) {
            AppLogger.logDebug(LogCategory.UI, "No endpoint name for huawei nearby.")
            return
        }
        if (huaweiManager != null) {
            huaweiManager!!.subscribe(endpointName, subscriber)
        }
    }

    fun unpublish(activity: Activity, nearbyMessage: NearbyMessage?) {
        if (googleManager != null) {
            googleManager!!.unpublish(activity, nearbyMessage)
        }
        // The Huawei side ignores nearbyMessage and stops whatever message is currently published.
        if (huaweiManager != null) {
            huaweiManager!!.stopPublishing()
        }
    }

    fun unsubscribe(activity: Activity, subscriber: NearbyListener?) {
        if (googleManager != null) {
            googleManager!!.unsubscribe(activity, subscriber)
        }
        if (huaweiManager != null) {
            // Huawei tear-down runs even for a null subscriber; removing it from the list then
            // finds nothing.
            huaweiManager!!.unsubscribe(subscriber)
        }
    }

    /**
     * Only one backend is created, with GMS checked first. If neither service is available, every
     * method does nothing.
     */
    init {
        if (MobileServicesUtils.isGmsAvailable(context)) {
            AppLogger.logDebug(LogCategory.UI, "Starting Google Nearby.")
            googleManager = GoogleNearbyManager()
        } else if (MobileServicesUtils.isHmsAvailable(context)) {
            AppLogger.logDebug(LogCategory.UI, "Starting Huawei Nearby Connections.")
            huaweiManager = HuaweiNearbyManager(context)
        }
    }
}
