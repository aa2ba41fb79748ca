package com.tm.speedtest.utils.targets

import com.tm.speedtest.SpeedTestConfig

/**
 * Target for web page tests.
 */
class WebPageTarget(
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
     * Optional custom web page override; otherwise the first configured
     * web page below the base URL, or an empty string without a base URL.
     */
    override val targetUrl: String
        get() = if (stConfiguration.isWebCustEa) {
            stConfiguration.customWebPage
        } else {
            // webpages must hold at least one entry. A base "<base>" with webpages[0] "p" yields
            // "<base>/p/".
            if (targetBaseUrl.isNotEmpty()) {
                "$targetBaseUrl/${stConfiguration.webpages[0]}/"
            } else {
                ""
            }
        }
}
