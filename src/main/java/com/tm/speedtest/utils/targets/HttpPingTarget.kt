package com.tm.speedtest.utils.targets

import com.tm.speedtest.SpeedTestConfig

/**
 * Target for HTTP ping tests.
 */
class HttpPingTarget(
    private val stConfiguration: SpeedTestConfig,
    target: Target
) : Target(
    target.mccRange,
    target.originalUrl,
    target.serverCount,
    target.countryCode
) {
    /**
     * Built from a default SpeedTestConfig and Target.
     */
    constructor() : this(SpeedTestConfig(), Target())

    /**
     * Optional custom HTTP ping URL override.
     */
    override val targetUrl: String
        get() = if (stConfiguration.isPingHttpCustEnabled) {
            // When the custom flag is set, this URL is returned as is, even if empty.
            stConfiguration.httpPingUrl
        } else {
            targetBaseUrl
        }
}
