/*
 * Picks a service's URLs from the repository that owns that name, and falls back to the built-in
 * table when that lookup fails.
 */
package com.zalsavel.android.auth.repository

import com.zalsavel.android.auth.Result
import com.zalsavel.android.auth.asResult
import com.zalsavel.android.auth.model.ServiceUrls
import com.zalsavel.android.auth.model.createUrlFallback

/**
 * A service's URLs: the base URLs for the auth servers, the user's service URLs for the others,
 * and the built-in table when those cannot be had.
 */
class ClientServicesRepositoryImpl(
    private val baseUriRepository: BaseUriRepository,
    private val serviceUriRepository: ServiceUriRepository,
    private val isDebug: Boolean
) : ClientServicesRepository {

    override fun getServiceUrl(service: String): Result<ServiceUrls> {
        // OAUTH2_SERVICE and API come from the base URL map. Any other name must appear in the
        // user's service URL map, or it fails as unknown.
        val found = when (service) {
            BaseUriRepository.OAUTH2_SERVICE -> baseUriRepository.getOAuth2ServiceUrls()
            BaseUriRepository.API -> baseUriRepository.getApiUrls()
            else -> serviceUriRepository.getServiceUrls().flatMap { urls ->
                urls[service]?.asResult() ?: IllegalArgumentException("Unknown service $service").asResult()
            }
        }
        // Any failure, whether a network error or an unknown name, is replaced by the
        // createUrlFallback(isDebug) entry for that name. The original failure is returned only
        // when the table has no such entry.
        return when (found) {
            is Result.Success -> found
            is Result.Failure -> createUrlFallback(isDebug)[service]?.asResult() ?: found
        }
    }
}
