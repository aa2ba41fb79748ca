package com.tm.util

import com.network.apis.SystemInfo
import com.tm.message.Message2
import com.tm.monitoring.MonitorManager
import com.tm.monitoring.VersionChangeListener
import com.tm.prefs.local.AppPrefs
import com.tm.transmission.TransmissionListener
import com.tm.util.time.TimeUtils

/**
 * @brief Class responsible for managing the Opt-In/Opt-Out status
 * on the client side
 */
class OptInManager : VersionChangeListener {
    private enum class OptState(val value: Int) {
        OPT_IN(1),
        OPT_OUT(0),
        UNKNOWN(-1)
    }

    fun initialize() {
        // set a default opt-in state
        if (OPT_STATE == OptState.UNKNOWN) {
            // Applies only with user-only permission in the config; otherwise the state stays
            // unknown.
            if (MonitorManager.hasUserOnlyPermission()) {
                setDefaultOptIn()
            }
        }
    }

    @JvmOverloads
    fun recordOptOut(listener: TransmissionListener? = null) {
        MonitorManager.getInstance().sendMessageTo(buildOptInOutMessage(OptState.OPT_OUT, 0L, SystemInfo.getNowMillis()), listener)
        // -1 marks that an opt-out was sent, so the next optIn sends a message again.
        AppPrefs.setOptInTimestamp(-1L)
    }

    /**
     * @brief Sends an Opt-In message
     *
     * The message is only sent if no opt-in timestamp has been stored yet
     */
    fun optIn() {
        // check if an opt out message was sent
        if (AppPrefs.getOptInTimestamp() < 0) {
            val currentTime = SystemInfo.getNowMillis()
            MonitorManager.getInstance().sendMessage(buildOptInOutMessage(OptState.OPT_IN, currentTime, 0L))
            // The stored timestamp blocks repeated opt-in messages until an opt-out resets it.
            AppPrefs.setOptInTimestamp(currentTime)
        }
    }

    /**
     * @brief Sets the opt-in state, unless already opted in
     *
     */
    fun setDefaultOptIn() {
        if (!isOptedIn) {
            AppPrefs.setOptInout(OptState.OPT_IN.value)
        }
    }

    /**
     * @brief Sets the opt-out state, if currently opted in
     *
     */
    fun setOptOut() {
        if (isOptedIn) {
            AppPrefs.setOptInout(OptState.OPT_OUT.value)
        }
    }

    override fun onVersionChanged(oldVersion: Int, newVersion: Int) {
        // Upgrades from before 724 get a timestamp, so optIn sends nothing for them.
        if (oldVersion < 724) {
            AppPrefs.setOptInTimestamp(SystemInfo.getNowMillis())
        }
    }

    companion object {
        private val OPT_STATE: OptState
            get() = when (AppPrefs.getOptInout()) {
                // No stored preference maps to UNKNOWN, which isOptedIn treats as false.
                null -> OptState.UNKNOWN
                true -> OptState.OPT_IN
                false -> OptState.OPT_OUT
            }

        @JvmStatic
        val isOptedIn: Boolean
            get() = AppPrefs.getOptInout() ?: false

        private fun buildOptInOutMessage(state: OptState, optInTime: Long, optOutTime: Long): Message2 =
            Message2().putDelimited("OptInOut", "|",
                listOf(state.value, TimeUtils.formatTimestamp(optInTime), TimeUtils.formatTimestamp(optOutTime)))
    }

}
