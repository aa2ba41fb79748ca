package com.tm.speedtest.utils.targets

import com.tm.speedtest.SpeedTestConfig

/**
 * Target for web page tests.
 */
class WebPageTarget(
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
     * Optional custom web page override; otherwise the first configured
     * web page below the base URL, or an empty string without a base URL.
     */
    override fun getTargetUrl(): String = if (stConfiguration.isWebCustEa) {
            stConfiguration.webCust
        } else {
            // webpages must hold at least one entry. A base "<base>" with webpages[0] "p" yields
            // "<base>/p/".
            if (baseUrl.isNotEmpty()) {
                "$baseUrl/${stConfiguration.webpages[0]}/"
            } else {
                ""
            }
        }
}
