/*
 * Extends the HttpClient builder so that, below Lollipop, it uses TlsSocketFactory together with
 * the platform's default X509 trust manager; from Lollipop on, the builder is returned unchanged.
 */
package com.zalsavel.payments.android.readers.core.network

import com.zalsavel.android.commons.util.AndroidVersion
import com.zalsavel.android.commons.util.Platform
import com.zalsavel.android.net.HttpClient
import java.security.KeyStore
import java.util.Arrays
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

internal fun HttpClient.Builder.addTrustManager(): HttpClient.Builder {
    if (!Platform.version.isAtLeast(AndroidVersion.Lollipop)) {
        // Before Lollipop, pair the custom socket factory with the platform's default X509 trust manager
        val trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        // A null KeyStore makes the factory use the system's default trusted certificates.
        trustManagerFactory.init(null as KeyStore?)
        val trustManagers = trustManagerFactory.trustManagers
        // Fails with IllegalStateException unless there is exactly one manager and it is an
        // X509TrustManager, because sslSocketFactory takes that single manager.
        if (trustManagers.size != 1 || trustManagers[0] !is X509TrustManager) {
            throw IllegalStateException("Unexpected default trust managers: " + Arrays.toString(trustManagers)) }
        val trustManager: X509TrustManager = trustManagers[0] as X509TrustManager
        sslSocketFactory(TlsSocketFactory(), trustManager)
    }
    return this
}
