package com.tm.speedtest.utils.targets

import com.tm.speedtest.SpeedTestConfig

/**
 * Target for uplink (upload) tests.
 *
 * Selects the configured test server and rotates between predefined
 * upload endpoints.
 */
class UplinkTarget(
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

    /** URL of the single upload test script, resolved at construction. */
    val testFileUrl: String = "$targetUrl/testfolder/ds3jhgs7.php"

    /**
     * Optional custom uplink URL override.
     */
    override fun getTargetUrl(): String =
            if (stConfiguration.isUlCustEnabled) stConfiguration.ulCustUrl
            else baseUrl

    /**
     * Builds the full upload endpoint URL for the given index.
     * Indices rotate through the available test endpoints.
     */
    fun buildTestUrl(index: Int): String {
        // The index must be non-negative, because Kotlin's % keeps the dividend's sign. Index 5
        // gives 5 % 4 = 1, so the path is /testfolder/ds3jhgs7_02.php.
        return targetUrl + testPaths[index % testPaths.size]
    }

    companion object {
        private val scriptNames = arrayOf(
            "ds3jhgs7_01.php",
            "ds3jhgs7_02.php",
            "ds3jhgs7_03.php",
            "ds3jhgs7_04.php"
        )

        /**
         * Built once for the class and shared by all instances; the order sets which index maps to
         * which script.
         */
        private val testPaths = scriptNames.map { script ->
            "/testfolder/$script"
        }.toTypedArray()
    }
}
