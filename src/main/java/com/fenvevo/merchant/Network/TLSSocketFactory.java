/*
 * SSLSocketFactory that hands all socket creation to a TLS context built from the given key and
 * trust managers, then restricts each SSLSocket it returns to TLS 1.2. Every createSocket overload
 * forwards its arguments unchanged and passes the result through enableTLSOnSocket, while the
 * cipher suite queries go straight to the wrapped factory.
 */
package com.fenvevo.merchant.Network;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

public class TLSSocketFactory extends SSLSocketFactory {

	private SSLSocketFactory mSSLSocketFactory;

	/**
	 * A null SecureRandom makes init use the platform default; errors from getInstance or init
	 * reach the caller.
	 */
	protected TLSSocketFactory(KeyManager[] keyManagers, TrustManager[] trustManagers)
			throws KeyManagementException, NoSuchAlgorithmException {
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(keyManagers, trustManagers, null);
		mSSLSocketFactory = context.getSocketFactory();
	}

	@Override public String[] getDefaultCipherSuites() {
		return mSSLSocketFactory.getDefaultCipherSuites();
	}

	@Override public String[] getSupportedCipherSuites() {
		return mSSLSocketFactory.getSupportedCipherSuites();
	}

	/**
	 * The unconnected socket from this overload is restricted too, so the limit is already set
	 * before a later connect and handshake.
	 */
	@Override public Socket createSocket() throws IOException {
		return enableTLSOnSocket(mSSLSocketFactory.createSocket());
	}

	@Override public Socket createSocket(Socket s, String host, int port, boolean autoClose)
			throws IOException {
		return enableTLSOnSocket(mSSLSocketFactory.createSocket(s, host, port, autoClose));
	}

	@Override public Socket createSocket(String host, int port) throws IOException {
		return enableTLSOnSocket(mSSLSocketFactory.createSocket(host, port));
	}

	@Override public Socket createSocket(String host, int port, InetAddress localHost, int localPort)
			throws IOException {
		return enableTLSOnSocket(mSSLSocketFactory.createSocket(host, port, localHost, localPort));
	}

	@Override public Socket createSocket(InetAddress host, int port) throws IOException {
		return enableTLSOnSocket(mSSLSocketFactory.createSocket(host, port));
	}

	@Override public Socket createSocket(InetAddress address, int port, InetAddress localAddress,
			int localPort) throws IOException {
		return enableTLSOnSocket(
				mSSLSocketFactory.createSocket(address, port, localAddress, localPort));
	}

	private Socket enableTLSOnSocket(Socket socket) {
		// Null and plain sockets pass through unchanged; enabling only TLSv1.2 turns off every
		// other protocol on that socket, newer ones included.
		if (socket != null && (socket instanceof SSLSocket)) {
			((SSLSocket) socket).setEnabledProtocols(new String[] { "TLSv1.2" });
		}
		return socket;
	}
}
