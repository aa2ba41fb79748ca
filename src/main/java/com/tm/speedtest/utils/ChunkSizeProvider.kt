package com.tm.speedtest.utils

import com.network.android.NetworkTypes.NetworkGeneration
import com.network.apis.NetworkHelper
import com.tm.speedtest.SpeedTestConfig

/**
 * Responsible for computing the appropriate byte limit for download or upload operations.
 *
 * The limit is determined based on current network conditions and configuration settings.
 *
 * @property config The speed test configuration providing network-specific limits.
 */
class ChunkSizeProvider(
    private val config: SpeedTestConfig
) {

    /**
     * Lazily computes the download limit for the current network, cached after the first computation.
     */
    private val downloadLimit: Long by lazy {
        // Wi-Fi is checked first and its limit applies regardless of the cell generation. The lazy
        // block runs once, so later network changes do not alter the cached value.
        val limitMb = if (NetworkHelper.isWifiConnected()) {
            config.dlMaxMbWifi
        } else {
            when (NetworkHelper.getNetworkType().generation) {
                NetworkGeneration.CLASS_2G,
                NetworkGeneration.CLASS_3G ->
                    config.dlMaxMbCell2g3g

                // Generations other than 2G/3G, including unknown ones, also get the 4G/5G limit.
                NetworkGeneration.CLASS_4G,
                NetworkGeneration.CLASS_5G ->
                    config.dlMaxMbCell4g5g

                else ->
                    config.dlMaxMbCell4g5g
            }
        }
        // This converts megabytes to bytes using Long factors, so the product is a Long. For
        // example, 25 becomes 26214400.
        limitMb * 1024L * 1024L
    }

    /**
     * Lazily computes the upload limit for the current network, cached after the first computation.
     */
    private val uploadLimit: Long by lazy {
        // The same selection as for download applies, using the upload limits. It is also computed
        // once on first access.
        val limitMb = if (NetworkHelper.isWifiConnected()) {
            config.ulMaxMbWifi
        } else {
            when (NetworkHelper.getNetworkType().generation) {
                NetworkGeneration.CLASS_2G,
                NetworkGeneration.CLASS_3G ->
                    config.ulMaxMbCell2g3g

                NetworkGeneration.CLASS_4G,
                NetworkGeneration.CLASS_5G ->
                    config.ulMaxMbCell4g5g

                else ->
                    config.ulMaxMbCell4g5g
            }
        }
        limitMb * 1024L * 1024L
    }

    /**
     * Returns the download limit in bytes.
     */
    fun getDownloadLimitBytes(): Long = downloadLimit

    /**
     * Returns the upload limit in bytes.
     */
    fun getUploadLimitBytes(): Long = uploadLimit
}
