/*
 * Returns the OAuth 2 and API base URLs from a single map, fetched from BaseService when first
 * needed and then cached for the life of the instance. A failed fetch is not cached, so the next
 * call tries again.
 */
package com.zalsavel.android.auth.repository

import com.zalsavel.android.auth.Result
import com.zalsavel.android.auth.asResult
import com.zalsavel.android.auth.model.ServiceUrls
import com.zalsavel.android.auth.services.BaseService

/**
 * The base URLs of the auth servers, fetched once and then kept.
 */
interface BaseUriRepository {

    fun getOAuth2ServiceUrls(): Result<ServiceUrls>

    fun getApiUrls(): Result<ServiceUrls>

    companion object {
        const val OAUTH2_SERVICE = "OAUTH2_SERVICE"
        const val API = "API"

        fun create(baseService: BaseService): BaseUriRepository = BaseUriRepositoryImpl(baseService)
    }
}

internal class BaseUriRepositoryImpl(private val baseService: BaseService) : BaseUriRepository {

    /**
     * Read and written without a lock: two threads that both find the cache empty will both fetch,
     * and the last write stays.
     */
    @Volatile
    private var cache: Map<String, ServiceUrls>? = null

    override fun getOAuth2ServiceUrls() = get(BaseUriRepository.OAUTH2_SERVICE)

    override fun getApiUrls() = get(BaseUriRepository.API)

    private fun get(service: String): Result<ServiceUrls> =
        (cache?.asResult() ?: baseService.getBaseUrls().onSuccess { cache = it }).flatMap { urls ->
            urls[service]?.asResult() ?: IllegalStateException("No base URL for $service").asResult()
        }
}
