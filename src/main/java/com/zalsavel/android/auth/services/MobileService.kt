/*
 * Fetches the service-urls document for the holder of the given token and converts it into a map
 * keyed by service name.
 */
package com.zalsavel.android.auth.services

import android.content.Context
import com.zalsavel.android.auth.Result
import com.zalsavel.android.auth.model.ServiceUrls
import com.zalsavel.android.net.HttpClient
import com.zalsavel.android.net.HttpUrl
import com.zalsavel.android.net.request

/**
 * Tells the URLs of every service the signed-in user may use.
 */
interface MobileService {

    fun getServiceUrls(accessToken: String): Result<Map<String, ServiceUrls>>

    companion object {
        fun create(context: Context, httpClient: HttpClient, debug: Boolean): MobileService =
            MobileServiceImpl(httpClient) { backendUrl(context, debug) }
    }
}

/**
 * Resolves the backend URL on every call, so a changed setting applies to the next fetch.
 */
internal class MobileServiceImpl(private val httpClient: HttpClient, private val backendUrl: () -> HttpUrl) : MobileService {

    override fun getServiceUrls(accessToken: String): Result<Map<String, ServiceUrls>> =
        httpClient.call<ServiceUrlsDto>(request {
            url = backendUrl().resolve("service-urls")
            // The token comes from the caller; this class neither reads nor refreshes it.
            header("Authorization", "Bearer $accessToken")
        }).map { it.toServiceUrls() }
}
