/*
 * Forwards network registration failures and precise data-connection state changes from legacy
 * PhoneStateListener events to DataConnectionListener listeners. Both event types are added on
 * activation and removed on deactivation only on Android R or later and only on a voice-capable
 * device. On other devices, these events do not reach this class. Each listener receives the
 * current data state along with each event.
 */
package com.tm.observer

import android.annotation.TargetApi
import android.os.Build
import android.telephony.CellIdentity
import android.telephony.PhoneStateListener
import android.telephony.PreciseDataConnectionState
import com.tm.cell.rocellidentity.CellIdentity2
import com.lanberio.runtime.DeviceRuntime
import com.tm.runtime.interfaces.TelephonyInfoProvider

internal class NetworkRegistrationObserver(telephonyManager: TelephonyInfoProvider) : PhoneStateObserver<DataConnectionListener>(telephonyManager) {

    override fun onActivate() {
        registerApi30Flags()
    }

    @TargetApi(Build.VERSION_CODES.R)
    override fun onDeactivate() {
        if (DeviceRuntime.getSdkVersion() >= Build.VERSION_CODES.R && telephonyManager.isVoiceCapable) {
            removeEventType(PhoneStateListener.LISTEN_REGISTRATION_FAILURE)
            removeEventType(PhoneStateListener.LISTEN_PRECISE_DATA_CONNECTION_STATE)
        }
    }

    override fun onRegistrationFailed2(cellIdentity: CellIdentity, chosenPlmn: String, domain: Int, cause: Int, subCause: Int) {
        for (listener in listeners) {
            // The platform CellIdentity is converted to CellIdentity2 once per listener and passed
            // with the chosen PLMN, domain, cause and sub-cause.
            listener.onDataConnectionChanged(CellIdentity2.fromCellIdentity(cellIdentity), chosenPlmn, domain, cause, subCause, telephonyManager.dataState)
        }
    }

    override fun onPreciseDataConnectionStateChanged2(state: PreciseDataConnectionState) {
        for (listener in listeners) {
            // The PreciseDataConnectionState object is passed on without conversion.
            listener.onPreciseStateChanged(state, telephonyManager.dataState)
        }
    }

    @TargetApi(Build.VERSION_CODES.R)
    private fun registerApi30Flags() {
        if (DeviceRuntime.getSdkVersion() >= Build.VERSION_CODES.R && telephonyManager.isVoiceCapable) {
            addEventType(PhoneStateListener.LISTEN_REGISTRATION_FAILURE)
            addEventType(PhoneStateListener.LISTEN_PRECISE_DATA_CONNECTION_STATE)
        }
    }
}
