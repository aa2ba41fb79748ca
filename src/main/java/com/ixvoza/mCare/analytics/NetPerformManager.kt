/*
 * Wraps the static NetPerformContext API behind JVM-static helpers that read its active, heartbeat
 * and personalization flags and start or stop the service and personalization. initialize must run
 * first: it stores the StateListener that every start, stop and number update passes on, and
 * reading that lateinit field before then throws UninitializedPropertyAccessException. A true
 * heartbeat is treated as remote disablement and blocks both setters.
 */
package com.ixvoza.mCare.analytics

import android.content.Context
import com.ixvoza.mCare.utils.debug.AppLogger
import com.ixvoza.mCare.utils.debug.AppLogger.LogCategory
import com.ixvoza.netperform.NetPerformContext
import com.ixvoza.netperform.NetPerformContext.Environment2
import com.ixvoza.netperform.StateListener

object NetPerformManager {

    private lateinit var serviceListener: StateListener
    private lateinit var environment: Environment2

    @JvmStatic
    fun initialize(context: Context, environment: NetPerformEnvironment, serviceListener: StateListener) {
        this.serviceListener = serviceListener
        // Only PRODUCTION maps to the production environment; any other value selects
        // pre-production.
        this.environment = when (environment) {
            NetPerformEnvironment.PRODUCTION -> {
                Environment2.PRODUCTION
            }
            else -> {
                Environment2.PRE_PRODUCTION
            }
        }
        // The listener and environment are assigned before this block, so they stay set even when
        // init throws and the exception is only logged.
        try {
            AppLogger.debug(LogCategory.NETPRFRM, "Initializing NetPerform...")

            NetPerformContext(context, this.environment)
                .init()

        } catch (e: Exception) {
            AppLogger.logDebugWithThrowable(LogCategory.NETPRFRM, "Exception while initializing NetPerform", e)
        }
    }

    @JvmStatic
    fun isRemotelyDisabled(): Boolean {
        return NetPerformContext.isHeartbeat()
    }


    @JvmStatic
    fun isServiceEnabled(): Boolean {
        // Example: active true with heartbeat true reports the service as disabled, matching
        // isRemotelyDisabled.
        return (NetPerformContext.isActive() && !NetPerformContext.isHeartbeat())
    }

    @JvmStatic
    fun isOptedIn(): Boolean {
        return NetPerformContext.isPersonalizationAvailable()
    }

    @JvmStatic
    fun isPersonalized(): Boolean {
        return NetPerformContext.isPersonalized()
    }

    @JvmStatic
    fun setServiceEnabled(enabled: Boolean) {
        // While heartbeat is true, neither stop nor start is called, whatever the value of
        // enabled.
        if (NetPerformContext.isHeartbeat()) {
            AppLogger.debug(LogCategory.NETPRFRM, "Cannot enable netperform service since it is remotely disabled.")
        } else if (!enabled && NetPerformContext.isActive()) {
            AppLogger.debug(LogCategory.NETPRFRM, "Disabling NetPerform service....")
            NetPerformContext.stop(serviceListener)
        } else if (enabled && !NetPerformContext.isActive()) {
            AppLogger.debug(LogCategory.NETPRFRM, "Enabling NetPerform service....")
            NetPerformContext.start(serviceListener)
        }
    }

    @JvmStatic
    fun setPersonalized(enabled: Boolean, personalizedNumber: String?) {
        if (NetPerformContext.isHeartbeat()) {
            AppLogger.debug(LogCategory.NETPRFRM, "Cannot enable netperform personalized since netperform is remotely disabled.")
        } else if (!enabled) {
            AppLogger.debug(LogCategory.NETPRFRM, "Disabling NetPerform personalized...")
            NetPerformContext.stopPersonalized(serviceListener, false)
        } else if (enabled) {
            AppLogger.debug(LogCategory.NETPRFRM, "Enabling NetPerform personalized [Personalized number: $personalizedNumber]...")
            // personalizedNumber may be null and is passed through unchanged.
            NetPerformContext.startPersonalized(serviceListener, personalizedNumber)
        }
    }

    @JvmStatic
    fun registerNumber(number: String) {
        // Unlike the setters, this does not check the heartbeat before calling NetPerformContext.
        NetPerformContext.updatePhoneNumber(serviceListener, number)
    }

    enum class NetPerformEnvironment {
        PRE_PRODUCTION,
        PRODUCTION
    }
}
