/*
 * Holds one DNS attempt's outcome: the server address and port, the queried domain, paired start
 * and stop timestamps for each step, the sent and received transaction ids, the Base64 response
 * and the error fields. DnsClient fills in fields as each step runs, so steps that were never
 * reached keep their defaults of zero or an empty string. As a MessageListener it copies every
 * field into a Message2 under fixed keys and adds a computed success flag.
 */
package com.tm.speedtest.utils

import com.tm.message.Message2
import com.tm.message.MessageListener

/**
 * A DNS request result.
 * Holds time metrics, the DNS server address and port, the transaction ids,
 * the encoded server response and error fields.
 */
data class DnsRequestResult(var dnsIp: String = "",
                            var lookupDomain: String = "",
                            var dnsServerPort: Int = 0,
                            var errorCode: Int = 0,
                            var errorMessage: String = "",
                            var startTs: Long = 0L,
                            var finishTs: Long = 0L,
                            var buildSendRequestStartTs: Long = 0L,
                            var buildSendRequestStopTs: Long = 0L,
                            var dnsLookUpStartTs: Long = 0L,
                            var dnsLookUpStopTs: Long = 0L,
                            var sendRequestStartTs: Long = 0L,
                            var sendRequestStopTs: Long = 0L,
                            var receiveResponseStartTs: Long = 0L,
                            var receiveResponseStopTs: Long = 0L,
                            var parseResponseStartTs: Long = 0L,
                            var parseResponseStopTs: Long = 0L,
                            var transactionIdSend: Short = 0,
                            var transactionIdResponse: Short = 0,
                            var serverResponse: String = ""
) : MessageListener {

    /**
     * The key strings are what readers of the message see, so renaming a property leaves the
     * output unchanged, while editing a key string changes it.
     */
    override fun handleMessage(message: Message2) {
        message.apply {
            putInt("error", errorCode)
            putString("errorMsg", errorMessage)
            putString("dnsIp", dnsIp)
            putInt("port", dnsServerPort)
            putString("lookUpDomain", lookupDomain)
            // All twelve timestamps go through putTime, and a step that was never reached writes
            // 0.
            putTime("startTs", startTs)
            putTime("finishTs", finishTs)
            putTime("buildSendRequestStartTs", buildSendRequestStartTs)
            putTime("buildSendRequestStopTs", buildSendRequestStopTs)
            putTime("dnsLookUpStartTs", dnsLookUpStartTs)
            putTime("dnsLookUpStopTs", dnsLookUpStopTs)
            putTime("sendRequestStartTs", sendRequestStartTs)
            putTime("sendRequestStopTs", sendRequestStopTs)
            putTime("receiveResponseStartTs", receiveResponseStartTs)
            putTime("receiveResponseStopTs", receiveResponseStopTs)
            putTime("parseResponseStartTs", parseResponseStartTs)
            putTime("parseResponseStopTs", parseResponseStopTs)
            // Ids are written as the decimal text of a signed Short. The sent id lies in 0 to
            // 32766, while a response id read from the wire can come out negative, for example
            // bytes 0xFFFF as "-1".
            putString("transactionIdSend", transactionIdSend.toString())
            putString("transactionIdResponse", transactionIdResponse.toString())
            // Evaluated when the message is written, from the ids as they stand at that moment.
            putBoolean("isSuccessful", isSuccessful())
            putString("serverResponse", serverResponse)
        }
    }

    /**
     * Checks if the DNS request was successful.
     *
     * Compares [transactionIdSend] and [transactionIdResponse] to determine the request state.
     * @return Returns true if DNS request was successful, otherwise false.
     */
    fun isSuccessful(): Boolean {
        // Only the ids decide; errorCode is not consulted. An attempt that stopped before
        // parseResponse keeps a response id of 0, so with a sent id of, say, 1234 it reports
        // false.
        return transactionIdSend == transactionIdResponse
    }

}
