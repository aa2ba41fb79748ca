/*
 * Measures DNS round trips by running up to maxAttempts lookups of lookUpDomain against the server
 * named by dnsUrl, each with a fresh DnsClient. Every attempt builds the query, resolves the
 * server, sends, receives and parses in that order, with each step feeding the next, and adds one
 * DnsRequestResult to the collector. The first failing step records its error code and ends all
 * attempts. The handler is told once when the task is built and once when run ends.
 */
package com.tm.speedtest.tasks

import android.os.Handler
import com.tm.speedtest.utils.DnsClient
import com.tm.speedtest.utils.DnsRequestCollector
import com.tm.speedtest.utils.DnsRequestResult
import java.io.IOException
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.UnknownHostException

/**
 * A DNS lookup task.
 * Resolves the address of the DNS server and sends DNS requests directly to it.
 */
class DnsLookupTask(private val handler: Handler,
                    private val dnsRequestCollector: DnsRequestCollector,
                    private val dnsUrl: String,
                    private val maxAttempts: Int,
                    private val lookUpDomain: String,
                    private val port: Int) : SpeedTask() {

    /** The DNS client used by the current attempt. */
    private var dnsClient: DnsClient? = null
    /**
     * Volatile so that a cancel from another thread is seen at the next attempt's check; an
     * attempt already started runs to its end.
     */
    @Volatile
    private var running = true

    /**
     * Sent from the constructor, so it reaches the handler before run starts.
     */
    init {
        handler.sendEmptyMessage(800)
    }

    /**
     * Closes the current client, which stamps its finishTs, and reuses its partly filled result so
     * that timestamps from finished steps are kept; a null message is stored as an empty string.
     */
    private fun reportError(resultListener: DnsRequestCollector, errorCode: Int, errorMessage: String?) {
        val client = dnsClient
        val result: DnsRequestResult = if (client != null) {
            client.close()
            client.getResult()
        } else {
            DnsRequestResult()
        }

        result.apply {
            this.errorCode = errorCode
            this.errorMessage = errorMessage ?: ""
        }

        resultListener.addResult(result)
    }

    override fun cancel() {
        running = false
    }

    override fun run() {
        for (i in 0 until maxAttempts) {
            if (!running) break

            // A new client for each attempt gives each result its own timestamps and transaction
            // ids.
            dnsClient = DnsClient()

            var dnsFrame: ByteArray? = null
            var socket: DatagramSocket? = null
            var answer: ByteArray? = null
            var address: InetAddress? = null
            try {
                dnsFrame = dnsClient!!.buildRequest(lookUpDomain)
            } catch (e: IOException) {
                reportError(dnsRequestCollector, 504, e.message)
                break
            }
            try {
                address = dnsClient!!.resolve(dnsUrl)
            } catch (e: UnknownHostException) {
                reportError(dnsRequestCollector, 501, e.message)
                break
            }
            try {
                socket = dnsClient!!.sendRequest(address, port, dnsFrame!!)
            } catch (e: IOException) {
                reportError(dnsRequestCollector, 505, e.message)
                break
            }
            try {
                answer = dnsClient!!.receiveResponse(socket!!)
            } catch (e: IOException) {
                reportError(dnsRequestCollector, 502, e.message)
                break
            }

            try {
                dnsClient!!.parseResponse(answer)
            } catch (e: IOException) {
                reportError(dnsRequestCollector, 503, e.message)
                break
            }
            // Close comes before getResult so that the added result already carries finishTs; both
            // work on the same instance.
            dnsClient!!.close()
            dnsRequestCollector.addResult(dnsClient!!.getResult())
        }

        // Sent after success, a failed step, cancellation or zero attempts alike.
        handler.sendEmptyMessage(802)
    }
}
