package com.tm.monitoring.calls.ims

import android.os.Build
import android.telephony.ims.ImsReasonInfo
import android.telephony.ims.RegistrationManager
import androidx.annotation.RequiresApi
import com.tm.message.Message2
import com.tm.message.MessageListener

/**
 * IMS registration callback that records each registration state change with its time.
 */
@RequiresApi(Build.VERSION_CODES.R)
class ImsRegistrationEvents : RegistrationManager.RegistrationCallback() {

    val events = ArrayList<MessageListener>()

    fun clear() {
        events.clear()
    }

    override fun onRegistered(imsTransportType: Int) {
        add("registered", imsTransportType, null)
    }

    override fun onRegistering(imsTransportType: Int) {
        add("registering", imsTransportType, null)
    }

    override fun onUnregistered(info: ImsReasonInfo) {
        add("unregistered", -1, info)
    }

    override fun onTechnologyChangeFailed(imsTransportType: Int, info: ImsReasonInfo) {
        add("techChangeFailed", imsTransportType, info)
    }

    private fun add(state: String, transportType: Int, info: ImsReasonInfo?) {
        val ts = System.currentTimeMillis()
        events.add(MessageListener { message: Message2 ->
            message.putTime("ts", ts)
                .putString("state", state)
                .putInt("transport", transportType)
            if (info != null) {
                message.putInt("code", info.code).putInt("extraCode", info.extraCode)
            }
        })
    }
}
