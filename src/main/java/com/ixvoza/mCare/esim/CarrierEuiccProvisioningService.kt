/*
 * Exposes a bound service whose binder answers eSIM activation code requests with a value read
 * from the current Session. The system binds through onBind, receives the Stub, and calls either
 * getActivationCode method; both read the value synchronously and pass it to the supplied
 * callback. The remaining lifecycle overrides log their events, and onUnbind also returns the base
 * class result.
 */
package com.ixvoza.mCare.esim

import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.service.euicc.ICarrierEuiccProvisioningService
import android.service.euicc.IGetActivationCodeCallback
import com.ixvoza.mCare.Session
import com.ixvoza.mCare.utils.debug.AppLogger
import com.ixvoza.mCare.utils.debug.AppLogger.LogCategory.MCARE

/**
 * Provisioning service the system binds to in order to obtain the eSIM activation code
 * stored in the current session.
 */
internal class CarrierEuiccProvisioningService : Service() {

    /**
     * One binder instance is shared by every binding client; its methods run on the calling binder
     * thread.
     */
    private val binder = object : ICarrierEuiccProvisioningService.Stub() {
        override fun getActivationCodeForEid(eid: String?, callback: IGetActivationCodeCallback?) {
            // The eid argument is not consulted, so every eUICC that asks gets the same session
            // value.
            val downloadMetadata = fetchActivationCode()
            AppLogger.logDebug(MCARE, "Esim Carrier Provisioning Service getActivationCodeForEid")
            // With a null callback the value is still read and logged, but it is never delivered.
            if (callback != null) {
                callback.onSuccess(downloadMetadata)
            }
        }

        override fun getActivationCode(callback: IGetActivationCodeCallback?) {
            val activationCode = fetchActivationCode()
            AppLogger.logDebug(MCARE, "Esim Carrier Provisioning Service getActivationCode")
            if (callback != null) {
                callback.onSuccess(activationCode)
            }
        }
    }

    /**
     * Get activationCode, or an empty string if none is stored.
     */
    private fun fetchActivationCode(): String {
        // Reads the info field of the session's eSIM state; a missing state or a null info gives
        // an empty string, which is still reported through onSuccess.
        val esimActivationCode = Session.getInstance().esimState?.info ?: ""
        AppLogger.logDebug(MCARE, "Esim getting ativation code")
        return esimActivationCode
    }

    override fun onBind(intent: Intent): IBinder? {
        AppLogger.logDebug(MCARE, "Esim Carrier Euicc Provisioning Service onBind")
        return binder
    }

    override fun onCreate() {
        super.onCreate()
        AppLogger.logDebug(MCARE, "Esim Carrier Euicc Provisioning Service is being created")
    }

    override fun onDestroy() {
        AppLogger.logDebug(MCARE, "Esim Carrier Euicc Provisioning Service is no longer used and is being destroyed")
    }

    override fun onRebind(intent: Intent) {
        AppLogger.logDebug(MCARE, "Esim Carrier Euicc Provisioning Service A client is binding to the service with bindService() after onUnbind() has already been called")
    }

    /**
     * This result decides whether onRebind is called for later bindings.
     */
    override fun onUnbind(intent: Intent): Boolean {
        AppLogger.logDebug(MCARE, "Esim Carrier Euicc Provisioning Service all clients have unbound with unbindService")
        return super.onUnbind(intent)
    }

}
