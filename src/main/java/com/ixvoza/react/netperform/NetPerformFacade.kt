/*
 * Wraps the NetPerform library for the React bridge. Most queries and start or stop calls go
 * straight to static NetPerformContext members, while the one stored library instance, created by
 * either init method, is needed only by setEnabled. Bridge callback objects reach the library
 * through StateListenerAdapter, which forwards library state events to them, and through
 * UserIdListenerAdapter for user ID resets. Environment and the error and user-state enums
 * translate between bridge keys and library values.
 */
package com.ixvoza.react.netperform

import android.content.Context
import com.ixvoza.netperform.NetPerformContext
import com.ixvoza.netperform.StateListener
import com.ixvoza.netperform.data.ComponentInfo
import com.ixvoza.netperform.data.DataCollector
import com.ixvoza.netperform.data.NetPerformData

object NetPerformFacade {

    /**
     * Set only by the two init methods, and a later init replaces it; setEnabled throws while it
     * is still null.
     */
    private var netPerformInstance: NetPerformContext? = null

    fun getRequiredPermissions(): Array<out String>? {
        return NetPerformContext.Permissions.getMissingPermissions()
    }

    fun getUsageAccessState(): NetPerformContext.Permissions.PermissionStatus {
        return NetPerformContext.Permissions.getPermissionStatus()
    }

    fun hasUsageAccess(): Boolean {
        return NetPerformContext.Permissions.hasRequiredPermissions()
    }

    @Throws(Exception::class)
    fun initWithEnvironment(context: Context, environment: Environment) {
        // The field is assigned only after the constructor returns, so a throwing constructor
        // leaves any earlier instance in place, while a failing init() below leaves the new one
        // stored.
        netPerformInstance = NetPerformContext(context, environment.libraryEnvironment)
        // Collection starts enabled only for PRE_PRODUCTION, so PRODUCTION passes false; the flag
        // is set before init() runs.
        netPerformInstance?.setCollectionEnabled(
            when (environment) {
                Environment.PRE_PRODUCTION -> true
                else -> false
            }
        )
        netPerformInstance?.init()
    }

    @Throws(Exception::class)
    fun initWithConfigFile(context: Context, configFile: String, isCollectionEnabled: Boolean) {
        netPerformInstance = NetPerformContext(context, configFile)
        netPerformInstance?.setCollectionEnabled(isCollectionEnabled)
        netPerformInstance?.init()
    }

    fun isSdkFlagSet(): Boolean {
        return NetPerformContext.disableAutoSpeedTest()
    }

    fun isSdkOptionSet(): Boolean {
        return NetPerformContext.enableAutoSpeedTest()
    }

    fun isPaused(): Boolean {
        return NetPerformContext.isAutoSpeedTestEnabled()
    }

    fun isDataCollectionEnabled(): Boolean {
        return DataCollector.isCollectionActive()
    }

    fun isConnected(): Boolean {
        return NetPerformContext.isActive()
    }

    fun isSpeedTestRunning(): Boolean {
        return NetPerformContext.isHeartbeat()
    }

    fun isDataUsageTracking(): Boolean {
        return NetPerformContext.isPersonalizationAvailable()
    }

    fun isPermissionGranted(): Boolean {
        return NetPerformContext.isPersonalized()
    }

    fun saveValue(key: String, value: String): Boolean {
        return DataCollector.addCustomData(key, value)
    }

    /**
     * Resets the counters of the library's NetPerformData singleton, not of the stored instance.
     */
    fun flushData() {
        NetPerformData.getInstance().resetAllCounters()
    }

    /**
     * Only onReady reaches this listener, through onStartSuccess; errors arrive only if it also
     * implements ErrorCallback.
     */
    fun setStatusListener(listener: NetPerformStartCallback) {
        NetPerformContext.start(adaptListener(listener))
    }

    /**
     * The personalized start reports success through onActivated, so only the
     * NetPerformPersonalizedStartCallback success method fires here.
     */
    fun registerMsisdnListener(listener: NetPerformPersonalizedStartCallback, msisdn: String) {
        NetPerformContext.startPersonalized(adaptListener(listener), msisdn)
    }

    fun setSpeedListener(listener: NetPerformStopListener) {
        NetPerformContext.stop(adaptListener(listener))
    }

    fun setEventListener(listener: NetPerformStopCallback, stopHeartbeat: Boolean
    ) {
        NetPerformContext.stopPersonalized(adaptListener(listener), stopHeartbeat)
    }

    fun setUserListener(listener: UserStatusListener) {
        NetPerformContext.resetUserID(UserIdListenerAdapter(listener))
    }

    @Throws(Exception::class)
    fun setEnabled(isEnabled: Boolean) {
        // Needs a prior initWithEnvironment or initWithConfigFile call; without one it throws
        // instead of ignoring the setting.
        if (netPerformInstance != null) {
            netPerformInstance?.setCollectionEnabled(isEnabled)
        } else {
            throw Exception("NetPerform has not been initialized. Please make sure you called VFGNetPerform.init().")
        }
    }

    fun setComponentVersion(netperformComponentVersion: String, netperformComponentBuild: Int) {
        ComponentInfo.setVersionInfo(netperformComponentVersion, netperformComponentBuild)
    }

    fun registerPhoneListener(listener: NetPerformPhoneUpdateCallback, phoneNumber: String) {
        NetPerformContext.updatePhoneNumber(adaptListener(listener), phoneNumber)
    }

    /**
     * key is the string that bridge callers pass to fromKey, and libraryEnvironment is what
     * initWithEnvironment hands to the library.
     */
    enum class Environment(
        val libraryEnvironment: NetPerformContext.Environment2,
        private val key: String
    ) {
        PRE_PRODUCTION(
            NetPerformContext.Environment2.PRE_PRODUCTION,
            "PRE_PROD_ENVIRONMENT"
        ),
        PRODUCTION(
            NetPerformContext.Environment2.PRODUCTION,
            "PROD_ENVIRONMENT"
        );

        companion object EnvironmentFinder {
            /**
             * Exact, case-sensitive match: "PROD_ENVIRONMENT" gives PRODUCTION, and any other
             * string gives null.
             */
            fun fromKey(key: String): Environment? {
                return values().firstOrNull { it.key == key }
            }
        }
    }

    private class UserIdListenerAdapter(private val listener: UserStatusListener) :
        NetPerformContext.UserIdListener {
        override fun onUserId(userId: String) {
            listener.onUserId(userId)
        }

        override fun onResetResult(status: NetPerformContext.UserIdListener.ResetStatus?) {
            // A null or unmapped reset status reaches the listener as a null state.
            listener.onStateChanged(UserStatusListener.UserState.UserStateFinder.fromLibraryState(status))
        }
    }

    // Forwards each SDK callback only to a listener that implements the matching interface
    private fun adaptListener(listener: Any): StateListener {
        return StateListenerAdapter(listener)
    }

    /**
     * The else branches do nothing, so a listener implementing none of these interfaces gets no
     * events, and one implementing several gets every matching event.
     */
    private class StateListenerAdapter(
        private val listener: Any
    ) : StateListener {
        override fun onActivated() {
            when (listener) {
                is NetPerformPersonalizedStartCallback -> listener.onStartPersonalizedSuccess()
                else -> null
            }
        }

        override fun onReady() {
            when (listener) {
                is NetPerformStartCallback -> listener.onStartSuccess()
                else -> null
            }
        }

        override fun onNotPersonalized() {
            when (listener) {
                is NetPerformStopCallback -> listener.onStopPersonalizedSuccess()
                else -> null
            }
        }

        override fun onDeactivated() {
            when (listener) {
                is NetPerformPhoneUpdateCallback -> listener.onUpdatePhoneNumberSuccess()
                else -> null
            }
        }

        override fun onNotRunning() {
            when (listener) {
                is NetPerformStopListener -> listener.onStopSuccess()
                else -> null
            }
        }

        override fun onError(error: StateListener.ErrorType) {
            // fromLibraryError yields null for library error kinds other than the two mapped ones,
            // so listeners must accept null.
            when (listener) {
                is ErrorCallback -> listener.onError(ErrorType.fromLibraryError(error))
                else -> null
            }
        }
    }
}
