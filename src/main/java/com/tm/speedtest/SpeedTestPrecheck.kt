/*
 * Decides whether a speed test may start and returns the first blocking reason, or NONE when
 * nothing blocks it. It combines live connection state from NetworkHelper with the policy in
 * SpeedTestConfig. The checks run in a fixed order, and only the first match is reported.
 */
package com.tm.speedtest

import com.network.apis.NetworkHelper
import com.tm.speedtest.utils.targets.Target2
import com.ixvoza.netperform.speedtest.SpeedTestListener.SpeedTestNotStartReason

object SpeedTestPrecheck {

    @JvmStatic
    fun checkPreconditions(defaultTarget: Target2,
                           stConfiguration: SpeedTestConfig) =
            when {
                // Order decides the reported reason. For example, roaming on mobile while mobile
                // is disallowed yields CANNOT_RUN_IN_MOBILE, not IN_ROAMING.
                isServerUnavailable(defaultTarget) -> SpeedTestNotStartReason.SERVER_NOT_AVAILABLE
                isWifiBlocked(stConfiguration)  -> SpeedTestNotStartReason.CANNOT_RUN_IN_WIFI
                isMobileBlocked(stConfiguration) -> SpeedTestNotStartReason.CANNOT_RUN_IN_MOBILE
                isRoamingBlocked(stConfiguration) -> SpeedTestNotStartReason.IN_ROAMING
                // Neither this check nor the type check tests isMobileConnected, so they apply to
                // whatever network type NetworkHelper reports.
                isNetworkClassBlocked(stConfiguration) ->
                    SpeedTestNotStartReason.CANNOT_RUN_ON_MOBILE_NETWORK_CLASS
                isNetworkTypeBlocked(stConfiguration) ->
                    SpeedTestNotStartReason.CANNOT_RUN_ON_MOBILE_NETWORK_TYPE
                else -> SpeedTestNotStartReason.NONE
            }

    private fun isNetworkClassBlocked(stConfiguration: SpeedTestConfig) =
        NetworkHelper.getNetworkType().let {
            stConfiguration.getExcludedClasses().contains(it.generation)
        }

    /**
     * A target with no base URL counts as an unavailable server.
     */
    private fun isServerUnavailable(defaultTarget: Target2) =
            !defaultTarget.hasBaseUrl()

    private fun isNetworkTypeBlocked(stConfiguration: SpeedTestConfig) =
            NetworkHelper.getNetworkType().technology
                    .let { stConfiguration.getExcludedSubtypes().contains(it) }

    /**
     * Roaming blocks only while connected over mobile and only when the config disallows roaming
     * runs.
     */
    private fun isRoamingBlocked(stConfiguration: SpeedTestConfig) =
            NetworkHelper.isMobileConnected() &&
                    NetworkHelper.isRoamingNow() &&
                    !stConfiguration.isRunRoaming()

    private fun isMobileBlocked(stConfiguration: SpeedTestConfig) =
            NetworkHelper.isMobileConnected() &&  !stConfiguration.isRunMobile()

    private fun isWifiBlocked(stConfiguration: SpeedTestConfig) =
            NetworkHelper.isWifiConnected() && !stConfiguration.isRunWifi()
}
