package com.tm.speedtest.utils.targets

import com.tm.speedtest.SpeedTestConfig

/**
 * Target for HTTP ping tests.
 */
class HttpPingTarget(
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
     * Optional custom HTTP ping URL override.
     */
    override fun getTargetUrl(): String = if (stConfiguration.isPingHttpCustEnabled) {
            // When the custom flag is set, this URL is returned as is, even if empty.
            stConfiguration.pingHttpUrl
        } else {
            baseUrl
        }
}
