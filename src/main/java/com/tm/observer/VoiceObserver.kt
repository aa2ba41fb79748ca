package com.tm.observer

import android.os.Build
import android.telephony.CellIdentity
import android.telephony.PreciseDataConnectionState
import android.telephony.TelephonyCallback
import androidx.annotation.RequiresApi
import com.tm.cell.rocellidentity.CellIdentity2
import com.tm.runtime.interfaces.TelephonyInfoProvider

/**
 * Registration-failure and precise data-connection observer from API 31, through a
 * TelephonyCallback; below 31 the factory builds NetworkRegistrationObserver instead.
 */
@RequiresApi(Build.VERSION_CODES.S)
internal class VoiceObserver(telephonyManager: TelephonyInfoProvider) :
    PhoneStateObserver<DataConnectionListener>(telephonyManager) {

    private val callback = RegistrationCallback()

    override fun onActivate() {
        if (telephonyManager.isVoiceCapable) telephonyManager.registerTelephonyCallback(callback)
    }

    override fun onDeactivate() {
        telephonyManager.unregisterTelephonyCallback(callback)
    }

    inner class RegistrationCallback : TelephonyCallback(),
        TelephonyCallback.RegistrationFailedListener,
        TelephonyCallback.PreciseDataConnectionStateListener {

        override fun onRegistrationFailed(
            cellIdentity: CellIdentity, chosenPlmn: String, domain: Int, causeCode: Int, additionalCauseCode: Int
        ) {
            for (listener in listeners) {
                listener.onDataConnectionChanged(
                    CellIdentity2.fromCellIdentity(cellIdentity), chosenPlmn, domain, causeCode,
                    additionalCauseCode, telephonyManager.dataState
                )
            }
        }

        override fun onPreciseDataConnectionStateChanged(dataConnectionState: PreciseDataConnectionState) {
            for (listener in listeners) {
                listener.onPreciseStateChanged(dataConnectionState, telephonyManager.dataState)
            }
        }
    }
}
