/*
 * Wraps a factory from a TLSv1.2 SSLContext. Every createSocket overload goes through enableTls,
 * which limits the enabled protocols to TLS 1.1 and 1.2 among those the socket supports. Cipher
 * suites are passed straight through from the delegate, and nothing else about the sockets is
 * changed.
 */
package com.zalsavel.payments.android.readers.core.network

import java.net.InetAddress
import java.net.Socket
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory

/**
 * Socket factory that turns on TLS 1.1 and 1.2, which devices before Lollipop support but leave
 * off by default.
 */
internal class TlsSocketFactory(
    private val delegate: SSLSocketFactory = SSLContext.getInstance("TLSv1.2").apply { init(null, null, null) }.socketFactory
) : SSLSocketFactory() {

    override fun getDefaultCipherSuites(): Array<String> = delegate.defaultCipherSuites

    override fun getSupportedCipherSuites(): Array<String> = delegate.supportedCipherSuites

    override fun createSocket(s: Socket?, host: String?, port: Int, autoClose: Boolean): Socket =
        enableTls(delegate.createSocket(s, host, port, autoClose))

    override fun createSocket(host: String?, port: Int): Socket = enableTls(delegate.createSocket(host, port))

    override fun createSocket(host: String?, port: Int, localHost: InetAddress?, localPort: Int): Socket =
        enableTls(delegate.createSocket(host, port, localHost, localPort))

    override fun createSocket(host: InetAddress?, port: Int): Socket = enableTls(delegate.createSocket(host, port))

    override fun createSocket(address: InetAddress?, port: Int, localAddress: InetAddress?, localPort: Int): Socket =
        enableTls(delegate.createSocket(address, port, localAddress, localPort))

    private fun enableTls(socket: Socket): Socket {
        // Sockets that are not SSLSockets are returned untouched.
        if (socket is SSLSocket) {
            // Example: supported [TLSv1, TLSv1.1, TLSv1.2] gives enabled [TLSv1.1, TLSv1.2]; any
            // other protocol is switched off.
            socket.enabledProtocols = socket.supportedProtocols.filter { it == "TLSv1.1" || it == "TLSv1.2" }.toTypedArray()
        }
        return socket
    }
}
