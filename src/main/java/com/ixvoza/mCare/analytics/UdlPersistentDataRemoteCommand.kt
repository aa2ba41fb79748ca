/*
 * Handles the Tealium remote command named set-var, which delivers persistent analytics variables
 * as a JSON string nested inside the request payload. Any failure along the way, including a
 * missing persistentVariables key, is caught and logged as an error, and nothing is stored.
 */
package com.ixvoza.mCare.analytics

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.tealium.remotecommands.RemoteCommand
import com.ixvoza.mCare.utils.debug.AppLogger
import com.ixvoza.mCare.utils.debug.AppLogger.LogCategory
import com.ixvoza.mCare.utils.json.JsonMapper
import org.koin.java.KoinJavaComponent.get

class UdlPersistentDataRemoteCommand : RemoteCommand(REMOTE_COMMAND, REMOTE_COMMAND_DESCRIPTION) {

    override fun onInvoke(response: RemoteCommand.Response) {
        try {
            AppLogger.logInfo(LogCategory.ANALYTCS, "UDL Persistent Data Remote Command: Status:" + response.getStatus() + " Body: " + response.getRequestPayload())

            // The payload is serialised and re-parsed with Gson so that its fields can be read as
            // JsonElements.
            val jsonString = response.getRequestPayload().toString()
            val json = Gson().fromJson(jsonString, JsonObject::class.java)
            AppLogger.logInfo(LogCategory.ANALYTCS, "UDL Persistent Data Json String converted into Json Object: " + json)

            // persistentVariables must be a string that holds JSON, which is parsed a second time;
            // for example, the string {"a":"1"} yields a map with key a and value 1.
            val data = JsonMapper.getInstance().fromJson(json.get(KEY_PERSISTENT_VARIABLES).asString, HashMap::class.java) as HashMap<String, String>

            // An empty map is not passed to AnalyticsTracker2.
            if (data.isNotEmpty()) {
                AppLogger.logInfo(LogCategory.ANALYTCS, "UDL Persistent Data persistentVariables keys: " + data.keys)
                // AnalyticsTracker2 is resolved from Koin on each call, and the whole map is
                // handed over at once.
                get<AnalyticsTracker2>(AnalyticsTracker2::class.java).addPersistentDataString(data)
            }

        } catch (e: Exception) {
            AppLogger.logErrorWithThrowable(LogCategory.ANALYTCS, "Could not receive UDL Persistent Data Remote Command Response ", e)
        }
    }

    companion object {
        private const val REMOTE_COMMAND = "set-var"
        private const val REMOTE_COMMAND_DESCRIPTION = "UDL Persistent Data Remote Command"
        private const val KEY_PERSISTENT_VARIABLES = "persistentVariables"
    }
}
