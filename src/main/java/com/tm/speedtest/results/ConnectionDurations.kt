/*
 * Collects the start and stop timestamps of one measured connection's phases (connect, DNS lookup,
 * TCP and SSL handshakes, request send, response read and parse, content and stream reads) and of
 * the whole test. Callers set the mutable fields as each phase runs. The derived durations
 * subtract a stop from a start. handleMessage copies every timestamp into a nested "times" message
 * inside a message the caller passes in, and ConnectionResult.buildMessage relies on this. equals
 * and hashCode both cover all twenty timestamps, so equal instances hash alike.
 */
package com.tm.speedtest.results

import com.tm.message.Message2
import com.tm.message.MessageListener

/**
 * Every timestamp defaults to 0 except the SSL pair, which defaults to -1, so the SSL pair can be
 * told apart from a recorded value in handleMessage.
 */
class ConnectionDurations(
        var startTestTs: Long = 0,
        var finishTestTs: Long = 0,
        var connectStartTs: Long = 0,
        var connectStopTs: Long = 0,
        var dnsLookupStartTs: Long = 0,
        var dnsLookupStopTs: Long = 0,
        var tcpHandshakeStartTs: Long = 0,
        var tcpHandshakeStopTs: Long = 0,
        var sendRequestStartTs: Long = 0,
        var sendRequestStopTs: Long = 0,
        var readResponseStartTs: Long = 0,
        var readResponseStopTs: Long = 0,
        var parseResponseStartTs: Long = 0,
        var parseResponseStopTs: Long = 0,
        var readContentStartTs: Long = 0,
        var readContentStopTs: Long = 0,
        var readStreamStartTs: Long = 0,
        var readStreamStopTs: Long = 0,
        var sslHandshakeStartTs: Long = -1,
        var sslHandshakeStopTs: Long = -1) : MessageListener {

    /**
     * Derived on every read from the current fields with no check that either end was recorded:
     * start 1000 and stop 1045 give 45, both left at 0 give 0, and a start with no stop gives a
     * negative number.
     */
    val tcpHandshakeDuration: Long
        get() = duration(tcpHandshakeStartTs, tcpHandshakeStopTs)

    /**
     * Uses startTestTs and finishTestTs, the same pair exported as totalStartTs and totalStopTs.
     */
    val totalDuration: Long
        get() = duration(startTestTs, finishTestTs)

    /**
     * Plain subtraction with no unit conversion, so the result is in whatever unit the callers
     * stored.
     */
    private fun duration(start: Long, stop: Long): Long {
        return stop - start
    }

    /**
     * The incoming message is only a target: the timestamps are built into a fresh sub-message,
     * and the start and finish of the test go out under the keys totalStartTs and totalStopTs.
     */
    override fun handleMessage(msg: Message2) {
        val times = Message2()
                .putTime("connectStartTs", connectStartTs)
                .putTime("connectStopTs", connectStopTs)
                .putTime("dnsLookupStartTs", dnsLookupStartTs)
                .putTime("dnsLookupStopTs", dnsLookupStopTs)
                .putTime("tcpHandshakeStartTs", tcpHandshakeStartTs)
                .putTime("tcpHandshakeStopTs", tcpHandshakeStopTs)
                .putTime("sendRequestStartTs", sendRequestStartTs)
                .putTime("sendRequestStopTs", sendRequestStopTs)
                .putTime("readResponseStartTs", readResponseStartTs)
                .putTime("readResponseStopTs", readResponseStopTs)
                .putTime("parseResponseStartTs", parseResponseStartTs)
                .putTime("parseResponseStopTs", parseResponseStopTs)
                .putTime("readContentStartTs", readContentStartTs)
                .putTime("readContentStopTs", readContentStopTs)
                .putTime("readStreamStartTs", readStreamStartTs)
                .putTime("readStreamStopTs", readStreamStopTs)
                .putTime("totalStartTs", startTestTs)
                .putTime("totalStopTs", finishTestTs)
        // SSL timestamps are only reported when both were recorded
        if (sslHandshakeStartTs > 0 && sslHandshakeStopTs > 0) {
            // A value of 0 on either side also keeps the pair out, as the -1 defaults do.
            times.putTime("sslHandshakeStartTs", sslHandshakeStartTs)
            times.putTime("sslHandshakeStopTs", sslHandshakeStopTs)
        }
        // Nesting under "times" keeps these keys apart from the caller's other top-level keys.
        msg.putMessage("times", times)
    }

    /**
     * Compares all twenty timestamps by value, the derived durations being computed from them.
     */
    override fun equals(o: Any?): Boolean {
        if (this === o) {
            return true
        }
        if (o !is ConnectionDurations) {
            return false
        }
        val other = o
        return startTestTs == other.startTestTs &&
                finishTestTs == other.finishTestTs &&
                connectStartTs == other.connectStartTs &&
                connectStopTs == other.connectStopTs &&
                dnsLookupStartTs == other.dnsLookupStartTs &&
                dnsLookupStopTs == other.dnsLookupStopTs &&
                tcpHandshakeStartTs == other.tcpHandshakeStartTs &&
                tcpHandshakeStopTs == other.tcpHandshakeStopTs &&
                sendRequestStartTs == other.sendRequestStartTs &&
                sendRequestStopTs == other.sendRequestStopTs &&
                readResponseStartTs == other.readResponseStartTs &&
                readResponseStopTs == other.readResponseStopTs &&
                parseResponseStartTs == other.parseResponseStartTs &&
                parseResponseStopTs == other.parseResponseStopTs &&
                readContentStartTs == other.readContentStartTs &&
                readContentStopTs == other.readContentStopTs &&
                readStreamStartTs == other.readStreamStartTs &&
                readStreamStopTs == other.readStreamStopTs &&
                sslHandshakeStartTs == other.sslHandshakeStartTs &&
                sslHandshakeStopTs == other.sslHandshakeStopTs
    }

    /**
     * Combines the same twenty fields in the same order as equals. Because every field is mutable,
     * changing one after the object is stored as a hash key changes its hash.
     */
    override fun hashCode(): Int {
        // Long.hashCode folds the high and low 32 bits of the value into an Int.
        var result = startTestTs.hashCode()
        result = 31 * result + finishTestTs.hashCode()
        result = 31 * result + connectStartTs.hashCode()
        result = 31 * result + connectStopTs.hashCode()
        result = 31 * result + dnsLookupStartTs.hashCode()
        result = 31 * result + dnsLookupStopTs.hashCode()
        result = 31 * result + tcpHandshakeStartTs.hashCode()
        result = 31 * result + tcpHandshakeStopTs.hashCode()
        result = 31 * result + sendRequestStartTs.hashCode()
        result = 31 * result + sendRequestStopTs.hashCode()
        result = 31 * result + readResponseStartTs.hashCode()
        result = 31 * result + readResponseStopTs.hashCode()
        result = 31 * result + parseResponseStartTs.hashCode()
        result = 31 * result + parseResponseStopTs.hashCode()
        result = 31 * result + readContentStartTs.hashCode()
        result = 31 * result + readContentStopTs.hashCode()
        result = 31 * result + readStreamStartTs.hashCode()
        result = 31 * result + readStreamStopTs.hashCode()
        result = 31 * result + sslHandshakeStartTs.hashCode()
        result = 31 * result + sslHandshakeStopTs.hashCode()
        return result
    }

    /**
     * The labels for the readResponse and parseResponse fields carry the word "Header", and the
     * prefix is STHttpConnectionDurations, so the text does not match the property names or the
     * message keys.
     */
    override fun toString(): String {
        return ("STHttpConnectionDurations(startTestTs="
                + startTestTs
                + ", finishTestTs="
                + finishTestTs
                + ", connectStartTs="
                + connectStartTs
                + ", connectStopTs="
                + connectStopTs
                + ", dnsLookupStartTs="
                + dnsLookupStartTs
                + ", dnsLookupStopTs="
                + dnsLookupStopTs
                + ", tcpHandshakeStartTs="
                + tcpHandshakeStartTs
                + ", tcpHandshakeStopTs="
                + tcpHandshakeStopTs
                + ", sendRequestStartTs="
                + sendRequestStartTs
                + ", sendRequestStopTs="
                + sendRequestStopTs
                + ", readResponseHeaderStartTs="
                + readResponseStartTs
                + ", readResponseHeaderStopTs="
                + readResponseStopTs
                + ", parseResponseHeaderStartTs="
                + parseResponseStartTs
                + ", parseResponseHeaderStopTs="
                + parseResponseStopTs
                + ", readContentStartTs="
                + readContentStartTs
                + ", readContentStopTs="
                + readContentStopTs
                + ", readStreamStartTs="
                + readStreamStartTs
                + ", readStreamStopTs="
                + readStreamStopTs
                + ", sslHandshakeStartTs="
                + sslHandshakeStartTs
                + ", sslHandshakeStopTs="
                + sslHandshakeStopTs
                + ")")
    }
}
