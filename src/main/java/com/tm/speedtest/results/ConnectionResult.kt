/*
 * Gathers everything known about one HTTP connection attempt (status, sizes, resolved address,
 * host and port, error, response headers, logger data and phase timestamps) and turns it into a
 * message string. buildMessage writes a version number and a "values" sub-message, then an
 * optional "error" sub-message. After that, the durations add their "times" block and the logger's
 * message is merged in. equals and hashCode cover every property, the address bytes by content.
 */
package com.tm.speedtest.results

import com.tm.message.Message2
import com.tm.speedtest.utils.HttpHeaders
import com.tm.speedtest.utils.ResponseHeaderInfo
import java.net.InetAddress
import java.util.Arrays

/**
 * The -1 defaults mark counts, status and port as not set, and an errorCode of 0 means no error is
 * reported.
 */
class ConnectionResult(
        var httpStatusCode: Int = -1,
        var contentLength: Int = -1,
        var headerLength: Int = -1,
        var byteCount: Int = -1,
        var errorCode: Int = 0,
        var addressLength: Int = 0,
        var addressIdx: Int = 0,
        var errorMessage: String = "",
        var host: String = "",
        var addressRaw: ByteArray = ByteArray(0),
        var responseHeaders: HttpHeaders = HttpHeaders(),
        var connectionLogger: ResponseHeaderInfo = ResponseHeaderInfo(),
        var durations: ConnectionDurations = ConnectionDurations(),
        var port: Int = -1) {

    /**
     * toInt keeps only the low 32 bits of the Long difference.
     */
    val tcpHandshakeDuration: Int
        get() = durations.tcpHandshakeDuration.toInt()

    val totalDuration: Int
        get() = durations.totalDuration.toInt()

    /**
     * The contentLength written here comes from responseHeaders, not from this class's
     * contentLength property, and the byte count goes out under the key "bytCount".
     */
    fun buildMessage(): String {
        val msg = Message2().putInt("v", 4)
        val values = Message2().putInt("httpStatusCode", httpStatusCode)
                .putInt("contentLength", responseHeaders.contentLength)
                .putString("contentType", responseHeaders.contentType)
                .putInt("headerLength", headerLength)
                .putInt("bytCount", byteCount)
                .putInt("addressLength", addressLength)
                .putInt("addressIdx", addressIdx)
                .putString("host", host)
                .putInt("port", port)
        // InetAddress.getByAddress throws for an array that is not 4 or 16 bytes long, such as the
        // empty default, and then the addressRaw key is simply left out.
        try {
            values.putString("addressRaw", InetAddress.getByAddress(addressRaw).hostAddress)
        } catch (ignored: Exception) {
        }
        msg.putMessage("values", values)
        // Only a positive code produces an error block, so the default 0 and any negative code add
        // nothing.
        if (errorCode > 0) {
            // braces are stripped from the error text before it is embedded
            msg.putMessage("error", Message2()
                    .putInt("code", errorCode)
                    .putString("msg", errorMessage.replace("{", "").replace("}", "")))
        }
        // The durations write their "times" block into this same outer message, and then the
        // logger's entries are merged at the top level.
        durations.handleMessage(msg)
        msg.putAll(connectionLogger.toMessage())
        return msg.toString()
    }

    /**
     * Arrays.equals compares addressRaw by content, since ByteArray equality on its own is
     * identity.
     */
    override fun equals(o: Any?): Boolean {
        if (this === o) {
            return true
        }
        if (o !is ConnectionResult) {
            return false
        }
        val other = o
        return httpStatusCode == other.httpStatusCode &&
                contentLength == other.contentLength &&
                headerLength == other.headerLength &&
                byteCount == other.byteCount &&
                errorCode == other.errorCode &&
                addressLength == other.addressLength &&
                addressIdx == other.addressIdx &&
                errorMessage == other.errorMessage &&
                host == other.host &&
                Arrays.equals(addressRaw, other.addressRaw) &&
                responseHeaders == other.responseHeaders &&
                connectionLogger == other.connectionLogger &&
                durations == other.durations &&
                port == other.port
    }

    /**
     * Arrays.hashCode matches the content comparison in equals, so equal results hash alike.
     */
    override fun hashCode(): Int {
        var result = httpStatusCode
        result = 31 * result + contentLength
        result = 31 * result + headerLength
        result = 31 * result + byteCount
        result = 31 * result + errorCode
        result = 31 * result + addressLength
        result = 31 * result + addressIdx
        result = 31 * result + errorMessage.hashCode()
        result = 31 * result + host.hashCode()
        result = 31 * result + Arrays.hashCode(addressRaw)
        result = 31 * result + responseHeaders.hashCode()
        result = 31 * result + connectionLogger.hashCode()
        result = 31 * result + durations.hashCode()
        result = 31 * result + port
        return result
    }

    /**
     * contentToString prints the address bytes as a list instead of the array's identity.
     */
    override fun toString(): String {
        return ("STHttpConnectionResult(httpCode="
                + httpStatusCode
                + ", contentLength="
                + contentLength
                + ", headerLength="
                + headerLength
                + ", byteCount="
                + byteCount
                + ", errorCode="
                + errorCode
                + ", addressLength="
                + addressLength
                + ", addressIdx="
                + addressIdx
                + ", errorMessage="
                + errorMessage
                + ", host="
                + host
                + ", addressRaw="
                + addressRaw.contentToString()
                + ", responseHeaders="
                + responseHeaders
                + ", connectionLogger="
                + connectionLogger
                + ", durations="
                + durations
                + ", port="
                + port
                + ")")
    }
}
