/*
 * Holds one ping run's URL, raw output and error, plus latency, jitter and packet-loss figures
 * that start at 0.0 and that callers set through the public fields.
 */
package com.tm.speedtest.results

import com.tm.speedtest.tasks.IcmpPingTask

class PingStats(
        pingType: IcmpPingTask.PingType,
        val url: String,
        val output: String?,
        @JvmField
        var errorCode: Int,
        @JvmField
        var errorMessage: String?) {
    @JvmField
    var maxLatency = 0.0
    @JvmField
    var minLatency = 0.0
    @JvmField
    var averageLatency = 0.0
    @JvmField
    var jitter = 0.0
    @JvmField
    var packetLoss = 0.0

}
