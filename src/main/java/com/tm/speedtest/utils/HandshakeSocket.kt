/*
 * Times a TLS handshake. Sockets come from the default SSLSocketFactory, with 443 as the default
 * port. After connecting, the handshake start and completion times are written into the inherited
 * timing fields.
 */
package com.tm.speedtest.utils

import com.network.apis.SystemInfo
import java.net.Socket
import java.net.URL
import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory

class HandshakeSocket : SpeedTestSocket {

    constructor(url: URL) : super(url)

    constructor(netURL: URL, port: Int) : super(netURL, port)

    @Throws(SpeedTestException::class)
    override fun onSocketConnected(socket: Socket) {
        try {
            (socket as SSLSocket).addHandshakeCompletedListener { event ->
                val nowTs = SystemInfo.getNowMillis()
                timing.sendRequestStopTs = nowTs
            }
            timing.sendRequestStartTs = SystemInfo.getNowMillis()
            (socket as SSLSocket).startHandshake()
        } catch (e: Exception) {
            // Any failure, including a socket that is not an SSLSocket, is rethrown as
            // SpeedTestException carrying only the message.
            throw SpeedTestException(e.message)
        }
    }

    override fun createSocket2(): Socket {
        return SSLSocketFactory.getDefault().createSocket() as SSLSocket
    }

    override fun getDefaultPort(): Int {
        return 443
    }
}
