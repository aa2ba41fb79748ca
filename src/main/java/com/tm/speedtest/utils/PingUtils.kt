package com.tm.speedtest.utils

import com.tm.monitoring.MonitorManager
import com.tm.speedtest.results.PingStats
import com.tm.speedtest.tasks.IcmpPingTask
import java.net.InetAddress
import java.net.URL
import java.util.Arrays

object PingUtils {
    /**
     * Averages the three lowest of exactly five "time=" values; returns 0.0 otherwise.
     */
    private fun parseAverageRtt(pingResultsLongString: String?): Double {
        var averagePing = 0.0
        val numberOfPings = 5
        if (pingResultsLongString == null || pingResultsLongString.isEmpty()) {
            return 0.0
        }
        val pings = DoubleArray(numberOfPings)
        val len = pingResultsLongString.length
        var startRtt = pingResultsLongString.indexOf("time=", 0)
        var endRtt = pingResultsLongString.indexOf("ms", startRtt)
        var numberIndex = 0
        // The search ends when no further "time=" or "ms" is found after the last match. A "time="
        // at index 0 also ends the search.
        while (0 < startRtt && startRtt < endRtt && endRtt < len) {
            val startRttValue = startRtt + "time=".length
            if (endRtt > startRttValue) {
                val rtt = pingResultsLongString.substring(startRttValue, endRtt)
                // Matches beyond the fifth are skipped, so six or more samples average the first
                // five. An unparseable value still counts and stays 0.0.
                if (numberIndex >= 0 && numberIndex < numberOfPings) {
                    try {
                        val rttLong = rtt.trim().toDouble()
                        pings[numberIndex] = rttLong
                    } catch (ex: Exception) {
                    }
                    numberIndex++
                }
            }
            startRtt = pingResultsLongString.indexOf("time=", startRttValue)
            endRtt = pingResultsLongString.indexOf("ms", startRtt)
        }
        if (numberIndex == numberOfPings) {
            Arrays.sort(pings)
            // For times 12, 10, 30, 11 and 15, sorting gives 10, 11, 12, 15, 30, and the first
            // three average to 11.0.
            val numUsedPings = numberOfPings - 2
            for (i in 0 until numUsedPings) {
                averagePing += pings[i]
            }
            averagePing /= numUsedPings.toDouble()
        }
        return averagePing
    }

    /**
     * Creates a ping result object from command line ping output.
     *
     * The values are read from the statistics line, for example:
     * rtt min/avg/max/mdev = 0.742/0.910/1.119/0.156 ms
     *
     * @param pingType Type of ping
     * @param pingResultsLongString All output from ping including line breaks
     * @param url Target host
     * @param errorCode Error code of the ping run, 0 on success
     * @param errorMessage Error message of the ping run, passed on to the result object
     * @return PingStats object with ping statistics
     */
    @JvmStatic
    fun createPingResult(
        pingType: IcmpPingTask.PingType,
        pingResultsLongString: String?,
        url: String,
        errorCode: Int,
        errorMessage: String?
    ): PingStats {
        val statistics = PingStats(pingType, url, pingResultsLongString, errorCode, errorMessage)

        if (pingResultsLongString.isNullOrEmpty()) {
            // Empty output returns early with error code 506 and this message. The latency
            // fields keep their constructor values.
            statistics.errorCode = 506
            statistics.errorMessage = "Invalid ping response"
            return statistics
        }

        // "5 packets transmitted, 4 received, 20% packet loss" gives 20.0.
        Regex("([0-9.]+)% packet loss").find(pingResultsLongString)?.let {
            statistics.packetLoss = it.groupValues[1].toDouble()
        }

        var startResults = pingResultsLongString.indexOf("---")
        // " = " is looked up only when "---" appears after index 0. Otherwise the start stays
        // unusable and no values are parsed.
        if (startResults > 0) {
            startResults = pingResultsLongString.indexOf(" = ")
        }
        if (startResults > 0) {
            // " = " and "---" both have length 3, so this skips past " = " to the first number. In
            // "mdev = 0.742/0.910/1.119/0.156 ms" it lands on "0.742".
            startResults += "---".length
        }
        val endResults = pingResultsLongString.indexOf(" ", startResults)
        if (startResults in 1..<endResults) {
            val pingResultsShort = pingResultsLongString.substring(startResults, endResults)
            val pingResultsArray =
                pingResultsShort.split("/").toTypedArray()
            // Any other count of slash-separated values leaves the latency fields unset, with no
            // error message.
            if (pingResultsArray.size == 4) {
                try {
                    statistics.minLatency =
                        pingResultsArray[0].toDouble()
                    statistics.averageLatency =
                        pingResultsArray[1].toDouble()
                    statistics.maxLatency =
                        pingResultsArray[2].toDouble()
                    statistics.jitter = pingResultsArray[3].toDouble()
                } catch (ex: Exception) {
                    // A non-numeric field marks the result with error code 506 and this message.
                    // Fields assigned before the failure keep their values.
                    statistics.errorCode = 506
                    statistics.errorMessage = "Can not parse ping values"
                }
            }
        }

        return statistics
    }

    @JvmStatic
    fun getAveragePing(ping: PingStats): Double {
        return parseAverageRtt(ping.output)
    }

    @JvmStatic
    fun resolveHost(url: URL): String {
        var remoteIp = ""
        try {
            // Failures are reported and give "", never null.
            val inetAddress = InetAddress.getByName(url.host)
            if (null != inetAddress) {
                remoteIp = inetAddress.hostAddress
            }
        } catch (exception: Exception) {
            MonitorManager.reportException(exception)
        }
        return remoteIp
    }

    fun extractHost(url: String): String {
        val trimmed = url.trim()
        try {
            val tempUrl = URL(trimmed)
            return tempUrl.host.trim()
        } catch (exception: Exception) {
            MonitorManager.reportException(exception)
            try {
                val tempUrl = trimmed.replaceFirst("^.*(://)".toRegex(), "")
                val pos = tempUrl.indexOf("/")
                // A "/" at index 0 is not treated as a path start, so the whole string is kept.
                val tempUrl2 = if (pos > 0) tempUrl.substring(0, pos) else tempUrl
                return tempUrl2.trim()
            } catch (exception1: Exception) {
                MonitorManager.reportException(exception1)
            }
        }
        // This is reached only if both attempts throw, and it returns the input untrimmed.
        return url
    }
}
