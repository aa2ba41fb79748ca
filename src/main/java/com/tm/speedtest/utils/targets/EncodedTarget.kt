package com.tm.speedtest.utils.targets

import com.tm.speedtest.SpeedTestConfig
import com.tm.speedtest.utils.PingUtils

/**
 * Target whose URL is passed through [PingUtils.extractHost].
 */
class EncodedTarget(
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
     * Optional custom ping URL override.
     */
    override fun getTargetUrl(): String {
            // Both the custom and the base URL go through host extraction, so callers only ever
            // get the host part.
            val url = if (stConfiguration.isPingIcmpCustEnabled) {
                stConfiguration.pingIcmpUrl
            } else {
                baseUrl
            }
            // Evaluated on every read, so a config change takes effect on the next access.
            return PingUtils.extractHost(url)
        }
}
