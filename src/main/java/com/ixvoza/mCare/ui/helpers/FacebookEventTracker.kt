/*
 * Sends one analytics event through the Facebook app events logger. It only sends when the SDK is
 * initialized, advertiser ID collection is enabled and the NetPerform opt-in is true. Optional
 * JSON parameters and a session targeting value are copied into a Bundle, and a numeric valueToSum
 * picks which logging overload is used. When the name is missing or the gate fails, the event is
 * dropped with a log entry instead of an exception.
 */
package com.ixvoza.mCare.ui.helpers

import android.content.Context
import android.os.Bundle
import com.facebook.FacebookSdk
import com.facebook.appevents.AppEventsLogger
import com.ixvoza.mCare.Session
import com.ixvoza.mCare.analytics.NetPerformController
import com.ixvoza.mCare.model.FacebookEvent
import com.ixvoza.mCare.utils.debug.AppLogger
import com.ixvoza.mCare.utils.json.JsonMapper
import org.koin.java.KoinJavaComponent.get

class FacebookEventTracker {

    companion object {
    }

    fun sendFacebookEvent(context: Context, facebookEvent: FacebookEvent) {
        // A null or empty name ends the call before any SDK or opt-in state is read.
        if (facebookEvent.eventName.isNullOrEmpty()) {
            AppLogger.logInfo(
                AppLogger.LogCategory.ANALYTCS,
                "Could not send Facebook Event, no event name provided"
            )
            return
        }

        val sdkInitialized = FacebookSdk.isInitialized()
        val advertiserCollection = FacebookSdk.getAdvertiserIDCollectionEnabled()
        // This is resolved from Koin on every call, so the current opt-in state is read each time.
        val netPerformOptedIn = get<NetPerformController>(NetPerformController::class.java).isOptedIn()

        if (sdkInitialized && advertiserCollection && netPerformOptedIn) {
            val params = Bundle()

            if (!facebookEvent.eventParams.isNullOrEmpty()) {
                // A malformed parameter string is logged at debug level and the event is still
                // sent, possibly without some or all of those extra parameters.
                try {
                    //we use eventParams JSON map string to add extra event parameters
                    val paramsMap = JsonMapper.getInstance()
                        .fromJson(facebookEvent.eventParams, HashMap::class.java)

                    // Keys and values are both stored with toString, so every parameter reaches
                    // the logger as a string.
                    paramsMap.entries.forEach { it ->
                        params.putString(it.key.toString(), it.value.toString())
                    }
                } catch (e: Exception) {
                    AppLogger.logDebugWithThrowable(
                        AppLogger.LogCategory.ANALYTCS,
                        " Error Handling Facebook eventParams",
                        e
                    )
                }
            }

            //pass profile.fields["visitor_id_asset_active_fb"] as the "ph" event parameter
            val targeting =
                Session.getInstance().tealiumFields?.fields?.get("visitor_id_asset_active_fb")
            // This is put after the JSON parameters, so it replaces any "ph" entry they supplied.
            // When the session has no such field, nothing is added.
            targeting?.let {
                params.putString(
                    "ph",
                    it
                )
            }

            AppLogger.logInfo(
                AppLogger.LogCategory.ANALYTCS,
                "Sending Facebook Event: $facebookEvent"
            )

            // For example, "12.5" logs with a value of 12.5, while null or "abc" falls through to
            // the overload without a value.
            val valueToSum = facebookEvent.valueToSum?.toDoubleOrNull()
            if (valueToSum != null) {
                AppEventsLogger.newLogger(context)
                    .logEvent(
                        eventName = facebookEvent.eventName,
                        valueToSum = valueToSum,
                        parameters = params
                    )
            } else {
                AppEventsLogger.newLogger(context).logEvent(
                    eventName = facebookEvent.eventName,
                    parameters = params
                )
            }
        } else {
            // All three gate states are logged, so the entry shows which one blocked the event.
            AppLogger.logInfo(
                AppLogger.LogCategory.ANALYTCS,
                "Could not send Facebook Event, sdk status: $sdkInitialized, " +
                        "AdvertiserId collection status: $advertiserCollection," +
                        " NetPerform isOptedIn status: $netPerformOptedIn"
            )
        }
    }
}
