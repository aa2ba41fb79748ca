package com.tm.monitoring.calls.ims

import android.os.Build
import android.telephony.ims.ImsMmTelManager
import android.telephony.ims.feature.MmTelFeature
import androidx.annotation.RequiresApi
import com.tm.message.Message2
import com.tm.message.MessageListener

/**
 * IMS MmTel capability callback that records each capability state (voice, video, UT, SMS) with
 * its time.
 */
@RequiresApi(Build.VERSION_CODES.R)
class ImsCapabilityEvents : ImsMmTelManager.CapabilityCallback() {

    val events = ArrayList<MessageListener>()

    fun clear() {
        events.clear()
    }

    override fun onCapabilitiesStatusChanged(capabilities: MmTelFeature.MmTelCapabilities) {
        val ts = System.currentTimeMillis()
        val voice = capabilities.isCapable(MmTelFeature.MmTelCapabilities.CAPABILITY_TYPE_VOICE)
        val video = capabilities.isCapable(MmTelFeature.MmTelCapabilities.CAPABILITY_TYPE_VIDEO)
        val ut = capabilities.isCapable(MmTelFeature.MmTelCapabilities.CAPABILITY_TYPE_UT)
        val sms = capabilities.isCapable(MmTelFeature.MmTelCapabilities.CAPABILITY_TYPE_SMS)
        events.add(MessageListener { message: Message2 ->
            message.putTime("ts", ts)
                .putBoolean("voice", voice)
                .putBoolean("video", video)
                .putBoolean("ut", ut)
                .putBoolean("sms", sms)
        })
    }
}
