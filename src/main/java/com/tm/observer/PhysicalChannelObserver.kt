/*
 * Maps physical channel configurations from a TelephonyCallback, on Android S and later, to
 * NpPhysicalChannelConfig values for SignalListListener listeners. The callback is registered only
 * on voice-capable devices, when the first listener arrives, and unregistered when the last one
 * leaves.
 */
package com.tm.observer

import android.os.Build
import android.telephony.PhysicalChannelConfig
import android.telephony.TelephonyCallback
import androidx.annotation.RequiresApi
import com.tm.runtime.interfaces.TelephonyInfoProvider
import com.tm.signal.NpPhysicalChannelConfig

@RequiresApi(Build.VERSION_CODES.S)
internal class PhysicalChannelObserver(private val telephonyManager: TelephonyInfoProvider) : ObservableBase<SignalListListener>() {

    private val callback = PhysicalChannelCallback()

    override fun onActivate() {
        registerCallback()
    }

    override fun onDeactivate() {
        telephonyManager.unregisterTelephonyCallback(callback)
    }

    private fun registerCallback() {
        if (telephonyManager.isVoiceCapable) telephonyManager.registerTelephonyCallback(callback)
    }

    inner class PhysicalChannelCallback : TelephonyCallback(), TelephonyCallback.PhysicalChannelConfigListener {
        override fun onPhysicalChannelConfigChanged(configs: MutableList<PhysicalChannelConfig>) {
            dispatchChannelConfigs(configs)
        }
    }

    fun dispatchChannelConfigs(configs: MutableList<PhysicalChannelConfig>) {
        // Each platform config is converted once, in order, and the same converted list goes to
        // every listener. An empty input gives an empty list.
        val channelConfigs = configs.map { NpPhysicalChannelConfig.fromPhysicalChannelConfig(it) }
        for (l in listeners) l.onPhysicalChannelConfigsChanged(channelConfigs, telephonyManager.dataState)
    }
}
