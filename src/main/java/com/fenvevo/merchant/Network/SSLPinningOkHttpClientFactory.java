/*
 * Builds an OkHttp client whose TLS connections use the key store bundled as a raw resource both
 * as the only source of trust anchors and as the source of client keys. readKeyStore opens that
 * BKS store with sPass, the trust and key manager factories are initialised from it, and
 * TLSSocketFactory wraps their managers so connections are limited to TLS 1.2. Any failure to read
 * the store or set up the factories propagates as one of the declared exceptions.
 */
package com.fenvevo.merchant.Network;

import android.content.Context;

import okhttp3.OkHttpClient;

import com.fenvevo.merchant.R;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.Arrays;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class SSLPinningOkHttpClientFactory {

	// Password of the bundled key store
	public static char[] sPass = "KEYSTORE_PASSWORD".toCharArray();

	public static OkHttpClient get(Context context)
			throws IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException,
			UnrecoverableKeyException, CertificateException {

		SSLContext context1 = SSLContext.getInstance("TLS");

		KeyStore keyStore = readKeyStore(context);

		TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(
				TrustManagerFactory.getDefaultAlgorithm());
		trustManagerFactory.init(keyStore);

		TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
		// OkHttp needs the single X509TrustManager that matches the socket factory, so any count
		// other than one is treated as a setup error.
		if (trustManagers.length != 1) {
			throw new IllegalStateException("Unexpected number of default trust managers:"
					+ Arrays.toString(trustManagers));
		}

		X509TrustManager trustManager = (X509TrustManager) trustManagers[0];

		KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(
				KeyManagerFactory.getDefaultAlgorithm());
		// The same password that opens the store also recovers its private keys.
		keyManagerFactory.init(keyStore, sPass);

		context1.init(keyManagerFactory.getKeyManagers(), trustManagerFactory.getTrustManagers(),
				null);
		SSLSocketFactory socketFactory = new TLSSocketFactory(keyManagerFactory.getKeyManagers(),
				trustManagerFactory.getTrustManagers());

		return new OkHttpClient.Builder()
				.sslSocketFactory(socketFactory, trustManager)
				.retryOnConnectionFailure(true)
				.build();
	}

	private static KeyStore readKeyStore(Context context)
			throws IOException, KeyStoreException, NoSuchAlgorithmException,
			CertificateException {
		KeyStore trustStore = KeyStore.getInstance("BKS");

		trustStore.load(context.getResources().openRawResource(R.raw.sumup), sPass);
		return trustStore;
	}
}
