/*
 * Fetches the base-urls document from the backend and converts it through ServiceUrlsDto into a
 * map keyed by service name.
 */
package com.zalsavel.android.auth.services

import android.content.Context
import com.zalsavel.android.auth.Result
import com.zalsavel.android.auth.model.ServiceUrls
import com.zalsavel.android.net.HttpClient
import com.zalsavel.android.net.HttpUrl
import com.zalsavel.android.net.request

/**
 * Tells the base URLs of the auth servers (OAUTH2_SERVICE, API), from the backend named in the
 * settings.
 */
interface BaseService {

    fun getBaseUrls(): Result<Map<String, ServiceUrls>>

    companion object {
        fun create(context: Context, httpClient: HttpClient, debug: Boolean): BaseService =
            BaseServiceImpl(httpClient) { backendUrl(context, debug) }
    }
}

/**
 * backendUrl is a function rather than a value, so each fetch rereads the settings and picks up a
 * changed backend URL.
 */
internal class BaseServiceImpl(private val httpClient: HttpClient, private val backendUrl: () -> HttpUrl) : BaseService {

    /**
     * A response that is not successful, or a thrown exception, comes back as a failure through
     * call.
     */
    override fun getBaseUrls(): Result<Map<String, ServiceUrls>> =
        httpClient.call<ServiceUrlsDto>(request { url = backendUrl().resolve("base-urls") }).map { it.toServiceUrls() }
}
