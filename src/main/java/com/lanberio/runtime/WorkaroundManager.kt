package com.lanberio.runtime

/**
 * WorkaroundManager
 *
 * Process-wide access to a single [WorkaroundRegistry].
 */
object WorkaroundManager {

    /**
     * Lazy-initialized registry that holds workaround definitions.
     */
    private val registryLazy: WorkaroundRegistry by lazy {
        WorkaroundRegistry()
    }

    /**
     * Cached value of whether workarounds are active.
     */
    private val workaroundsEnabledLazy: Boolean by lazy {
        // Computed once per process on the first isWorkaroundsEnabled call; it reflects only
        // AVOID_TELEPHONY_MGR_ANR, no other workaround type.
        getRegistry().isAvoidTelephonyMgr()
    }

    /**
     * Accessor for the lazy registry.
     */
    private fun getRegistry(): WorkaroundRegistry = registryLazy

    /**
     * True when the AVOID_TELEPHONY_MGR_ANR workaround activates for the current device.
     */
    fun isWorkaroundsEnabled(): Boolean = workaroundsEnabledLazy
}
