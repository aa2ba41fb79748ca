package com.tm.speedtest.utils.targets

import androidx.annotation.VisibleForTesting
import com.network.android.NetworkTypes
import com.network.apis.NetworkHelper
import com.tm.speedtest.SpeedTestConfig

/**
 * Target for downlink tests.
 *
 * Provides the base URL and the file path of the downlink test file.
 */
class DownlinkTarget(
    private val stConfiguration: SpeedTestConfig,
    target: Target2
) : Target2(
    target.mccRange,
    target.originalUrl,
    target.serverCount,
    target.countryCode
) {

    /**
     * Built from a default SpeedTestConfig and Target2.
     */
    constructor() : this(SpeedTestConfig(), Target2())

    /**
     * Optional custom downlink URL override.
     */
    override fun getTargetUrl(): String = if (stConfiguration.isDlCustEnabled) {
            // The custom URL replaces only the base; the file path is still appended by
            // buildFullDownlinkUrl.
            stConfiguration.dlCustUrl
        } else {
            baseUrl
        }

    /**
     * Constructs the fully qualified downlink file URL depending on active network type.
     */
    fun buildFullDownlinkUrl(): String {
        // No separator is inserted here, so the file path must carry its own leading slash if the
        // base has no trailing one.
        return "$targetUrl$downlinkUrlForNetwork"
    }

    /**
     * Selects the downlink file path based on Wi-Fi state and network generation.
     */
    @get:VisibleForTesting
    val downlinkUrlForNetwork: String
        get() = when {
            // Wi-Fi is checked first, so a Wi-Fi connection always gets the Wi-Fi file, whatever
            // the cellular generation.
            NetworkHelper.isWifiConnected() -> stConfiguration.dlFileWifi
            else -> when (NetworkHelper.getNetworkType().generation) {
                // Only 2G and 3G get the smaller-class file; every other generation, including
                // unrecognised ones, falls to the 4G/5G file.
                NetworkTypes.NetworkGeneration.CLASS_2G,
                NetworkTypes.NetworkGeneration.CLASS_3G -> stConfiguration.dlFileCell2g3g
                else -> stConfiguration.dlFileCell4g5g
            }
        }
}
