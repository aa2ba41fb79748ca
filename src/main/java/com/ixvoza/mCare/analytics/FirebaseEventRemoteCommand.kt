/*
 * Handles the Tealium remote command named firebase-event by turning its request payload into a
 * Firebase Analytics event. The event is sent only when the NetPerformController resolved from
 * Koin reports opt-in and the payload carries a non-empty event name. In every other case only a
 * log line is written.
 */
package com.ixvoza.mCare.analytics

import android.app.Application
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.tealium.remotecommands.RemoteCommand
import com.ixvoza.mCare.utils.debug.AppLogger
import com.ixvoza.mCare.utils.debug.AppLogger.LogCategory
import com.ixvoza.mCare.utils.json.JsonMapper
import org.koin.java.KoinJavaComponent.get

class FirebaseEventRemoteCommand(private val application: Application) : RemoteCommand(REMOTE_COMMAND, REMOTE_COMMAND_DESCRIPTION) {

    override fun onInvoke(response: RemoteCommand.Response) {

        // NetPerformController is looked up from Koin on every invocation rather than held in a
        // field.
        if (get<NetPerformController>(NetPerformController::class.java).isOptedIn()) {

            val eventName: String? = response.getRequestPayload().optString(KEY_EVENT_NAME)
            val eventParams: String? = response.getRequestPayload().optString(KEY_EVENT_PARAMS)
            val valueToSum: String? = response.getRequestPayload().optString(KEY_PARAM_VALUE_SUM)

            // An absent or empty eventName drops the whole command, including any params and
            // valueToSum.
            if (!eventName.isNullOrEmpty()) {
                AppLogger.logInfo(LogCategory.ANALYTCS, "Sending Firebase eventName: $eventName")

                val firebaseAnalytics = FirebaseAnalytics.getInstance(application)
                val params = Bundle()
                // valueToSum is forwarded as a string parameter under the same key it arrived
                // with.
                if (!valueToSum.isNullOrEmpty()) {
                    params.putString(KEY_PARAM_VALUE_SUM, valueToSum)
                    AppLogger.logInfo(LogCategory.ANALYTCS, "Sending Firebase $KEY_PARAM_VALUE_SUM: $valueToSum")
                }

                if (!eventParams.isNullOrEmpty()) {
                    try {
                        // eventParams is itself JSON text parsed into a map. Every key and value
                        // is stored via toString, so each parameter reaches Firebase as a string;
                        // for example {"screen":"home"} becomes the parameter screen with the
                        // value home.
                        val data = JsonMapper.getInstance().fromJson(eventParams, HashMap::class.java)
                        for (entry in data.entries) {
                            params.putString(entry.key.toString(), entry.value.toString())
                        }
                        AppLogger.logInfo(LogCategory.ANALYTCS, "Sending Firebase eventParams: $eventParams")
                    } catch (e: Exception) {
                        AppLogger.logDebugWithThrowable(LogCategory.ANALYTCS, " Error Handling Firebase eventParams", e)
                    }
                }

                firebaseAnalytics.logEvent(eventName, params)

            } else {
                AppLogger.logInfo(LogCategory.ANALYTCS, "Could not send Firebase Event, no eventName provided")
            }

        } else {
            AppLogger.logInfo(LogCategory.ANALYTCS, "Could not send Firebase Event because NetPerform isOptedIn: False")
        }
    }

    companion object {

        private const val REMOTE_COMMAND = "firebase-event"
        private const val REMOTE_COMMAND_DESCRIPTION = "Firebase Remote Command"

        private const val KEY_EVENT_NAME = "eventName"
        private const val KEY_EVENT_PARAMS = "eventParams"
        private const val KEY_PARAM_VALUE_SUM = "valueToSum"
    }
}
