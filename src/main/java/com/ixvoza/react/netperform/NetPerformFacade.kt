package com.ixvoza.react.netperform

import android.content.Context

object NetPerformFacade {

    /**
     * Holds only the most recent instance, because each init call replaces it. setEnabled needs
     * one of the init methods to have run first.
     */
    private var netPerformInstance: com.ixvoza.netperform.b? = null

    fun getRequiredPermissions(): Array<out String> {
        return com.ixvoza.netperform.b.b_2.a()
    }

    fun getUsageAccessState(): com.ixvoza.netperform.b.b_2.a_2 {
        return com.ixvoza.netperform.b.b_2.b()
    }

    fun hasUsageAccess(): Boolean {
        return com.ixvoza.netperform.b.b_2.c()
    }

    @Throws(Exception::class)
    fun initWithEnvironment(context: Context, environment: Environment) {
        netPerformInstance = com.ixvoza.netperform.b(context, environment.libraryEnvironment)
        // Here the flag comes from the environment alone: true only for PRE_PRODUCTION.
        // initWithConfigFile takes it from the caller instead.
        netPerformInstance?.i(
            when (environment) {
                Environment.PRE_PRODUCTION -> true
                else -> false
            }
        )
        netPerformInstance?.k()
    }

    @Throws(Exception::class)
    fun initWithConfigFile(context: Context, configFile: String, isCollectionEnabled: Boolean) {
        netPerformInstance = com.ixvoza.netperform.b(context, configFile)
        netPerformInstance?.i(isCollectionEnabled)
        netPerformInstance?.k()
    }

    fun isSdkFlagSet(): Boolean {
        return com.ixvoza.netperform.b.g()
    }

    fun isSdkOptionSet(): Boolean {
        return com.ixvoza.netperform.b.h()
    }

    fun isPaused(): Boolean {
        return com.ixvoza.netperform.b.l()
    }

    fun isDataCollectionEnabled(): Boolean {
        return com.ixvoza.netperform.data.a_2.c()
    }

    fun isConnected(): Boolean {
        return com.ixvoza.netperform.b.m()
    }

    fun isSpeedTestRunning(): Boolean {
        return com.ixvoza.netperform.b.n()
    }

    fun isDataUsageTracking(): Boolean {
        return com.ixvoza.netperform.b.o()
    }

    fun isPermissionGranted(): Boolean {
        return com.ixvoza.netperform.b.p()
    }

    fun saveValue(key: String, value: String): Boolean {
        return com.ixvoza.netperform.data.a_2.b(key, value)
    }

    fun flushData() {
        com.ixvoza.netperform.data.h.m().w()
    }

    fun setStatusListener(listener: NetPerformStartCallback) {
        com.ixvoza.netperform.b.s(adaptListener(listener))
    }

    fun registerMsisdnListener(listener: NetPerformPersonalizedStartCallback, msisdn: String) {
        com.ixvoza.netperform.b.t(adaptListener(listener), msisdn)
    }

    fun setSpeedListener(listener: NetPerformStopListener) {
        com.ixvoza.netperform.b.u(adaptListener(listener))
    }

    fun setEventListener(listener: NetPerformStopCallback, stopHeartbeat: Boolean
    ) {
        com.ixvoza.netperform.b.v(adaptListener(listener), stopHeartbeat)
    }

    fun setUserListener(listener: UserStatusListener) {
        // A new adapter is created on each call.
        com.ixvoza.netperform.b.r(UserIdListenerAdapter(listener))
    }

    @Throws(Exception::class)
    fun setEnabled(isEnabled: Boolean) {
        // Throws rather than storing the value, so a call made before init has no effect.
        if (netPerformInstance != null) {
            netPerformInstance?.i(isEnabled)
        } else {
            throw Exception("NetPerform has not been initialized. Please make sure you called VFGNetPerform.init().")
        }
    }

    fun setComponentVersion(netperformComponentVersion: String, netperformComponentBuild: Int) {
        com.ixvoza.netperform.data.d.d(netperformComponentVersion, netperformComponentBuild)
    }

    fun registerPhoneListener(listener: NetPerformPhoneUpdateCallback, phoneNumber: String) {
        com.ixvoza.netperform.b.w(adaptListener(listener), phoneNumber)
    }

    enum class Environment(
        val libraryEnvironment: com.ixvoza.netperform.b.a_2,
        private val key: String
    ) {
        PRE_PRODUCTION(
            com.ixvoza.netperform.b.a_2.PRE_PRODUCTION,
            "PRE_PROD_ENVIRONMENT"
        ),
        PRODUCTION(
            com.ixvoza.netperform.b.a_2.PRODUCTION,
            "PROD_ENVIRONMENT"
        );

        companion object EnvironmentFinder {
            fun fromKey(key: String): Environment? {
                return values().firstOrNull { it.key == key }
            }
        }
    }

    private class UserIdListenerAdapter(private val listener: UserStatusListener) :
        com.ixvoza.netperform.b.c {
        override fun a(userId: String) {
            listener.onUserId(userId)
        }

        override fun b(status: com.ixvoza.netperform.b.c.a_2?) {
            // A status with no matching UserState entry reaches onStateChanged as null.
            listener.onStateChanged(UserStatusListener.UserState.UserStateFinder.fromLibraryState(status))
        }
    }

    // Forwards each SDK callback only to a listener that implements the matching interface
    private fun adaptListener(listener: Any): com.ixvoza.netperform.d {
        // Each call wraps the listener in a new adapter, even when the same listener is passed
        // again.
        return StateListenerAdapter(listener)
    }

    /**
     * A listener may implement several callback interfaces and then receives every matching
     * callback. Callbacks for interfaces it lacks are dropped silently.
     */
    private class StateListenerAdapter(
        private val listener: Any
    ) : com.ixvoza.netperform.d {
        override fun a() {
            when (listener) {
                is NetPerformPersonalizedStartCallback -> listener.onActivated()
                else -> null
            }
        }

        override fun b() {
            when (listener) {
                is NetPerformStartCallback -> listener.onReady()
                else -> null
            }
        }

        override fun c() {
            when (listener) {
                is NetPerformStopCallback -> listener.onNotPersonalized()
                else -> null
            }
        }

        override fun d() {
            when (listener) {
                is NetPerformPhoneUpdateCallback -> listener.onDeactivated()
                else -> null
            }
        }

        override fun e() {
            when (listener) {
                is NetPerformStopListener -> listener.onNotRunning()
                else -> null
            }
        }

        /**
         * An error outside ErrorType's entries reaches onError as null.
         */
        override fun f(error: com.ixvoza.netperform.d.a_2) {
            when (listener) {
                is ErrorCallback -> listener.onError(ErrorType.fromLibraryError(error))
                else -> null
            }
        }
    }
}
