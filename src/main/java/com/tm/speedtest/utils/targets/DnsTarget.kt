package com.tm.speedtest.utils.targets

import com.tm.speedtest.SpeedTestConfig

/**
 * Target for DNS requests.
 */
class DnsTarget(
    private val stConfiguration: SpeedTestConfig,
    target: Target
) : Target(
    target.mccRange,
    target.originalUrl,
    target.serverCount,
    target.countryCode
) {
    /**
     * Built from a default SpeedTestConfig and Target, so the custom DNS URL applies only if that
     * default enables it.
     */
    constructor() : this(SpeedTestConfig(), Target())

    /**
     * Optional custom DNS request URL override.
     */
    override val targetUrl: String
        get() = if (stConfiguration.isDnsCustEa) stConfiguration.customDNSRequestUrl else targetBaseUrl
}
