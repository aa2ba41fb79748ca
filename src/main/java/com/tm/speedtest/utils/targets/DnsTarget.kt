package com.tm.speedtest.utils.targets

import com.tm.speedtest.SpeedTestConfig

/**
 * Target for DNS requests.
 */
class DnsTarget(
    private val stConfiguration: SpeedTestConfig,
    target: Target2
) : Target2(
    target.mccRange,
    target.originalUrl,
    target.serverCount,
    target.countryCode
) {
    /**
     * Built from a default SpeedTestConfig and Target, so the custom DNS URL applies only if that
     * default enables it.
     */
    constructor() : this(SpeedTestConfig(), Target2())

    /**
     * Optional custom DNS request URL override.
     */
    override fun getTargetUrl(): String = if (stConfiguration.isDnsCustEa) stConfiguration.dnsCust else baseUrl
}
