package com.tm.speedtest.utils

import android.util.Base64
import com.network.apis.SystemInfo
import com.tm.util.Codec
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.IOException
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.UnknownHostException
import java.nio.ByteBuffer
import java.nio.charset.StandardCharsets
import java.util.Random

/**
 * A simple DNS client.
 */
class DnsClient {

    /**
     * Kept as fields so close() can release them.
     */
    private var socket: DatagramSocket? = null
    private var responseStream: DataInputStream? = null
    private var requestBuffer: ByteArrayOutputStream? = null
    private var requestStream: DataOutputStream? = null
    /**
     * One result per client; each step stamps its own start and stop times into it.
     */
    private val requestResult = DnsRequestResult()

    init {
        requestResult.startTs = SystemInfo.getNowMillis()
    }

    /**
     * Sends a request to a DNS server.
     * @param address The IP address of the DNS server.
     * @param port The DNS server port
     * @param dnsFrame A valid UDP DNS frame.
     * @return The datagram socket the request was sent from.
     * @throws IOException On error sending the request.
     */
    @Throws(IOException::class)
    fun sendRequest(address: InetAddress?, port: Int, dnsFrame: ByteArray): DatagramSocket? {
        // InetAddress.toString() gives "hostname/literal-ip", with the host part empty when none
        // is known.
        requestResult.dnsIp = address.toString()
        requestResult.dnsServerPort = port
        requestResult.sendRequestStartTs = SystemInfo.getNowMillis()

        val packet = DatagramPacket(dnsFrame, dnsFrame.size, address, port)
        // A fresh socket on an ephemeral port. It is returned because the reply comes back to this
        // port and must be received on the same socket.
        socket = DatagramSocket()
        socket!!.send(packet)

        requestResult.sendRequestStopTs = SystemInfo.getNowMillis()
        return socket
    }

    /**
     * Closes the DNS client, including associated socket and IO streams.
     */
    fun close() {
        // Set on every call, so a later close() overwrites the finish time.
        requestResult.finishTs = SystemInfo.getNowMillis()

        Codec.closeQuietly(responseStream)
        Codec.closeQuietly(requestStream)
        Codec.closeQuietly(requestBuffer)
        // The field is cleared even if close() throws, so a second close() skips the socket.
        if (socket != null) {
            try {
                socket!!.close()
            } finally {
                socket = null
            }
        }
    }

    /**
     * Parses the DNS response.
     * @param data The DNS response data.
     * @throws IOException On error reading data.
     */
    @Throws(IOException::class)
    fun parseResponse(data: ByteArray?) {
        requestResult.parseResponseStartTs = SystemInfo.getNowMillis()
        // Only the two-byte transaction id is decoded. The whole buffer, including unused zero
        // bytes after the datagram, is Base64-encoded and stored.
        responseStream = DataInputStream(ByteArrayInputStream(data))

        val idResponse: Short = responseStream!!.readShort()
        requestResult.transactionIdResponse = idResponse

        val response = Base64.encode(data, Base64.NO_WRAP)
        requestResult.serverResponse = String(response)
        requestResult.parseResponseStopTs = SystemInfo.getNowMillis()
    }

    /**
     * A simple DNS request for the A record of a host.
     *
     * @param lookUpDomain The hostname to resolve into an address.
     * @return The DNS UDP frame.
     * @throws IOException If an error occurs writing to the output stream.
     */
    @Throws(IOException::class)
    fun buildRequest(lookUpDomain: String): ByteArray {
        requestResult.lookupDomain = lookUpDomain
        requestResult.buildSendRequestStartTs = SystemInfo.getNowMillis()
        // nextInt(32767) yields 0..32766, so the id is never negative.
        val sendRequestId = Random().nextInt(Short.MAX_VALUE.toInt()).toShort()
        requestResult.transactionIdSend = sendRequestId

        requestBuffer = ByteArrayOutputStream()
        requestStream = DataOutputStream(requestBuffer)

        // 0x0100: only the recursion-desired bit is set; opcode is a standard query and all other
        // flags are 0.
        val flags = "0000000100000000".toShort(2)
        val flagsarr = ByteBuffer.allocate(2).putShort(flags).array()
        val QUESTIONS = 1
        val ADD_RR = 0
        val AUTHORITY_RR = 0
        val ANSWER_RR = 0
        val TYPE_A = 1
        val CLASS_IN = 1

        // 12-byte header: id, flags, then question, answer, authority and additional counts.
        requestStream!!.writeShort(sendRequestId.toInt())
        requestStream!!.write(flagsarr)
        requestStream!!.writeShort(QUESTIONS)
        requestStream!!.writeShort(ANSWER_RR)
        requestStream!!.writeShort(AUTHORITY_RR)
        requestStream!!.writeShort(ADD_RR)

        // QNAME as length-prefixed labels. For "a.bc": 01 'a' 02 'b' 'c' 00, making a frame of 12
        // + 6 + 4 = 22 bytes. Each label length is one byte.
        val split = lookUpDomain.split("\\.".toRegex())
        for (part in split) {
            val buf = part.toByteArray(StandardCharsets.UTF_8)
            requestStream!!.writeByte(buf.size)
            requestStream!!.write(buf)
        }

        requestStream!!.writeByte(0) // terminate null label

        // Asks for the A record in class IN.
        requestStream!!.writeShort(TYPE_A)
        requestStream!!.writeShort(CLASS_IN)
        requestResult.buildSendRequestStopTs = SystemInfo.getNowMillis()
        return requestBuffer!!.toByteArray()
    }


    /**
     * Receives a UDP frame on the given socket.
     * @return Data received
     * @throws IOException Indicates an error reading from the socket.
     */
    @Throws(IOException::class)
    fun receiveResponse(socket: DatagramSocket): ByteArray {
        requestResult.receiveResponseStartTs = SystemInfo.getNowMillis()
        // A datagram longer than 1024 bytes is truncated to fit. No timeout is set here, so
        // receive() blocks until a datagram arrives or the socket is closed.
        val responseFrame = ByteArray(1024)

        socket.receive(DatagramPacket(responseFrame, responseFrame.size))
        requestResult.receiveResponseStopTs = SystemInfo.getNowMillis()
        return responseFrame
    }

    /**
     * Gets the result of the DNS client, filled in by
     * [buildRequest], [resolve], [sendRequest], [receiveResponse], [parseResponse] and [close].
     * @return A non-null DNSRequestResult.
     */
    fun getResult(): DnsRequestResult {
        // Returns the live instance, so later steps and close() keep changing it.
        return requestResult
    }

    /**
     * Resolves the address of the DNS host, using the system resolver.
     *
     * @param dnsUrl The DNS host to resolve.
     * @return The retrieved IP address.
     * @throws UnknownHostException If no IP address for the `host` could be found.
     */
    @Throws(UnknownHostException::class)
    fun resolve(dnsUrl: String): InetAddress {
        requestResult.dnsLookUpStartTs = SystemInfo.getNowMillis()
        // A literal IP string is parsed without a lookup; a host name goes through the system
        // resolver and may block.
        val addr: InetAddress = InetAddress.getByName(dnsUrl)
        requestResult.dnsLookUpStopTs = SystemInfo.getNowMillis()
        return addr
    }
}
