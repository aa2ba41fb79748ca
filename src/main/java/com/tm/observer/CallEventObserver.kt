/*
 * Delivers call-state changes and call-disconnect causes to ImsListener listeners through the
 * TelephonyCallback API of Android S and later. Two inner callbacks are registered on activation,
 * each behind its own check: call state needs the phone-state permission, and disconnect causes
 * need a voice-capable device. Each event goes to every current listener together with the
 * provider's current data state.
 */
package com.tm.observer

import android.os.Build
import android.telephony.TelephonyCallback
import android.telephony.ims.ImsReasonInfo
import androidx.annotation.RequiresApi
import com.tm.monitoring.MonitorManager
import com.tm.runtime.interfaces.TelephonyInfoProvider

@RequiresApi(Build.VERSION_CODES.S)
internal class CallEventObserver(telephonyManager: TelephonyInfoProvider) :
        PhoneStateObserver<ImsListener>(telephonyManager = telephonyManager) {

    private val callStateCallback = CallStateCallback()
    private val disconnectCallback = CallDisconnectCallback()

    override fun onActivate() {
        if (MonitorManager.getPermissionChecker().hasPhoneState()) telephonyManager.registerTelephonyCallback(callStateCallback)
        if (telephonyManager.isVoiceCapable) telephonyManager.registerTelephonyCallback(disconnectCallback)
    }

    override fun onDeactivate() {
        telephonyManager.unregisterTelephonyCallback(callStateCallback)
        telephonyManager.unregisterTelephonyCallback(disconnectCallback)
    }

    inner class CallStateCallback : TelephonyCallback(), TelephonyCallback.CallStateListener {

        override fun onCallStateChanged(state: Int) {
            for (listener in listeners) {
                // The call state is passed through onRegistrationChanged with a null number,
                // because this callback receives no phone number.
                listener.onRegistrationChanged(state, null, telephonyManager.dataState)
            }
        }
    }

    /**
     * One object implements both the plain and the IMS disconnect-cause interfaces, so a single
     * registration delivers both kinds of event.
     */
    inner class CallDisconnectCallback : TelephonyCallback(), TelephonyCallback.CallDisconnectCauseListener, TelephonyCallback.ImsCallDisconnectCauseListener {

        override fun onImsCallDisconnectCauseChanged(imsReasonInfo: ImsReasonInfo) {
            for (listener in listeners) listener.onCallFailed(imsReasonInfo, telephonyManager.dataState)
        }

        override fun onCallDisconnectCauseChanged(disconnectCause: Int, preciseDisconnectCause: Int) {
            for (listener in listeners) listener.onStateChanged(disconnectCause, preciseDisconnectCause, telephonyManager.dataState)
        }
    }
}
