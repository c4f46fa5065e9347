/*
 * Builds NetworkClientImpl instances bound to one AppInfo and one auth object. The class is itself
 * a function from service URL, extra headers and scope to a NetworkClient, so it can be passed
 * wherever such a factory function is expected.
 */
package com.zalsavel.payments.android.sdk

import com.zalsavel.android.auth.ZalsaVelAuth
import com.zalsavel.android.commons.network.NetworkClient
import com.zalsavel.android.commons.network.Scope
import com.zalsavel.android.commons.network.ServiceUrl
import com.zalsavel.payments.android.core.AppInfo
import com.zalsavel.payments.android.readers.core.network.NetworkClientImpl

internal class NetworkClientFactory(private val appInfo: AppInfo, private val auth: ZalsaVelAuth)
    : (ServiceUrl, List<Pair<String, String>>, Scope) -> NetworkClient
{
    // Delegates to createClient, so each call yields a new client.
    override fun invoke(url: ServiceUrl, additionalHeaders: List<Pair<String, String>>, scope: Scope): NetworkClient {
        return createClient(url, additionalHeaders, scope)
    }

    fun createClient(url: ServiceUrl, additionalHeaders: List<Pair<String, String>>, scope: Scope): NetworkClient {
        return NetworkClientImpl(url, additionalHeaders, scope, auth, appInfo)
    }
}
