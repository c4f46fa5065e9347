/*
 * Gives each service one cached ServiceUrl, built from the account's address list held by auth.
 * Each url call fetches that list again, picks the entry at the stored index modulo the list's
 * size, and joins it to the path with one slash. invalidate only moves that index on. getUrl
 * always returns the same cached object for a service, so an invalidate by any holder affects
 * every later url call for that service.
 */
package com.zalsavel.payments.android.readers.core.network.service

import com.zalsavel.android.auth.Result
import com.zalsavel.android.auth.ZalsaVelAuth
import com.zalsavel.android.commons.network.ServiceUrl
import com.zalsavel.android.commons.network.ServiceUrlsManager
import com.zalsavel.android.commons.network.Services
import java.io.IOException

/**
 * Service URLs as the merchant's account lists them. A service tries its addresses in order:
 * [ServiceUrl.invalidate] moves it on to the next one, wrapping around after the last.
 */
internal class ServiceUrlsManagerImpl(private val auth: ZalsaVelAuth) : ServiceUrlsManager {

    /**
     * Touched only inside getUrl's synchronized block, so two threads asking for one service at
     * once still share one AccountServiceUrl and its index.
     */
    private val urls = mutableMapOf<Services, ServiceUrl>()

    override fun getUrl(service: Services): ServiceUrl = synchronized(urls) {
        urls.getOrPut(service) { AccountServiceUrl(auth, service.serviceName()) }
    }

    /**
     * These strings are the keys passed to auth.getServiceUrls; the when is an expression, so a
     * new Services value won't compile until it gets a name here.
     */
    private fun Services.serviceName() = when (this) {
        Services.CardPayment -> "CARD_PAYMENT"
        Services.Api -> "API"
    }

    private class AccountServiceUrl(private val auth: ZalsaVelAuth, private val name: String) : ServiceUrl {

        @Volatile
        private var index = 0

        override fun url(path: String): String {
            // The list is not cached, so a changed account list applies on the next call without
            // resetting the index.
            val result = auth.getServiceUrls(name)
            val urls = when (result) {
                is Result.Success -> result.data.urls
                is Result.Failure -> throw IOException("No URL for service $name", result.throwable)
            }
            // The modulo keeps the index inside the current list: index 5 with three addresses
            // picks entry 2, and an empty list makes it throw ArithmeticException. Trimming joins
            // "api/" and "/pay" as "api/pay".
            val base = urls[index % urls.size].url.trimEnd('/')
            return base + "/" + path.trimStart('/')
        }

        /**
         * Never reset; with two addresses, successive calls select entries 1, 0, 1 and so on.
         */
        override fun invalidate() {
            index++
        }
    }
}
