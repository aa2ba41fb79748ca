package com.tm.wifi

import android.net.wifi.ScanResult
import com.tm.message.Message2
import com.tm.message.MessageListener

/**
 * Collects and counts occurrences of different Wi-Fi frequencies from a list of ScanResults.
 *
 * This class provides a utility to process a list of `ScanResult` objects (typically obtained from a Wi-Fi scan)
 * and generate a map that shows how many times each frequency was observed in the scan.
 *
 * Usage:
 * An instance of `FrequencyCountReport` can be created in two ways:
 * 1. Directly with a pre-populated frequency count map.
 * 2. By using the companion object's `fromScanResults` function, passing in a nullable list of `ScanResult`.
 *    If the list is null, an empty `FrequencyCountReport` will be created.
 *
 * The frequency counts are written to a message via `handleMessage`.
 */
class FrequencyCountReport(
    private val frequencyToCount: Map<Int, Int> = emptyMap(),
) : MessageListener {

    companion object {

        /**
         * A null list and an empty list both give an empty report. For example, frequencies [2412,
         * 2412, 5180] give {2412=2, 5180=1}.
         */
        @JvmStatic
        fun fromScanResults(scanResults: List<ScanResult>?) =
            FrequencyCountReport(
                scanResults?.groupingBy {
                    it.frequency
                }?.eachCount() ?: emptyMap(),
            )
    }

    /**
     * Callers can test this to skip writing, since handleMessage adds nothing for an empty report.
     */
    fun hasFrequencies(): Boolean = frequencyToCount.isNotEmpty()

    override fun handleMessage(message: Message2) {
        // Adds one block per distinct frequency, and every block goes under the same key "e".
        frequencyToCount.forEach { (frequency, count) ->
            val keyBlock = Message2().apply {
                putInt(
                    "frequency",
                    frequency,
                )
                putInt(
                    "count",
                    count,
                )
            }
            message.putMessage(
                "e",
                keyBlock,
            )
        }
    }
}
