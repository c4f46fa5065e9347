/*
 * Caches the user's service URL map behind synchronized methods. getServiceUrls fetches with a
 * freshly resolved token only while the cache is null, and invalidateUrl prunes the cache.
 */
package com.zalsavel.android.auth.repository

import com.zalsavel.android.auth.Result
import com.zalsavel.android.auth.asResult
import com.zalsavel.android.auth.model.ServiceUrls
import com.zalsavel.android.auth.services.MobileService
import com.zalsavel.android.net.HttpUrl

/**
 * The service URLs the signed-in user may use, fetched with the access token and then kept; an
 * invalidated URL is dropped from its service, and a service without URLs is fetched anew.
 */
class ServiceUriRepositoryImpl(
    private val mobileService: MobileService,
    private val accessTokenResolver: () -> String
) : ServiceUriRepository {

    private var cache: Map<String, ServiceUrls>? = null

    @Synchronized
    override fun getServiceUrls(): Result<Map<String, ServiceUrls>> =
        cache?.asResult() ?: try {
            // The token resolver runs inside the try, so a throw from it also becomes a failure,
            // and the cache stays null.
            mobileService.getServiceUrls(accessTokenResolver()).onSuccess { cache = it }
        } catch (e: Exception) {
            e.asResult()
        }

    @Synchronized
    override fun invalidateUrl(url: HttpUrl) {
        // Removes url from every service. If any service is left with no URLs, the whole cache is
        // dropped: {A:[u1,u2], B:[u1]} minus u1 clears the cache, so everything is fetched again.
        cache = cache?.mapValues { (_, urls) -> urls.urls.filter { it != url } }
            ?.takeIf { it.isNotEmpty() && it.values.all { urls -> urls.isNotEmpty() } }
            ?.mapValues { (_, urls) -> ServiceUrls.create(urls) }
    }
}
