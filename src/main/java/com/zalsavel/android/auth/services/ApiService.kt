package com.zalsavel.android.auth.services

import com.zalsavel.android.auth.Result
import com.zalsavel.android.auth.TokenManager
import com.zalsavel.android.auth.dto.ClientInfo
import com.zalsavel.android.auth.dto.RevisitResponsePayload
import com.zalsavel.android.auth.dto.UserConfigResponsePayload
import com.zalsavel.android.auth.repository.BaseUriRepository
import com.zalsavel.android.net.HttpClient
import com.zalsavel.android.net.Response

/**
 * Api service performing the auth backend requests.
 */
interface ApiService {

    /**
     * Performs a revisit request.
     *
     * @param requestPayload revisit request payload
     *
     * @return the result wrapping the response with a [RevisitResponsePayload]
     */

    fun revisit(requestPayload: ClientInfo): Result<Response<RevisitResponsePayload>>

    /**
     * Requests the user config data.
     */
    fun getConfigData(requestPayload: ClientInfo): Result<Response<UserConfigResponsePayload>>

    /**
     * The companion object lets callers obtain an ApiService through the interface alone, so the
     * implementing class stays out of their code and can change without touching them.
     */
    companion object {

        /**
         * Factory method to instantiate an instance of [ApiService].
         *
         * @param httpClient the http client
         * @param tokenManager the token manager
         * @param baseUriRepository the base uri repository
         * @return the instance of the [ApiService]
         */
        fun create(
            httpClient: HttpClient,
            tokenManager: TokenManager,
            baseUriRepository: BaseUriRepository
        ): ApiService {
            // A new ApiServiceImpl is built on every call; callers that need one shared instance
            // must hold on to the returned service themselves.
            return ApiServiceImpl(httpClient, tokenManager, baseUriRepository)
        }
    }
}
