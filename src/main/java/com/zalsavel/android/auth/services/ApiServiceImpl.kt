/*
 * Posts ClientInfo as JSON to paths under the API base URL with a bearer token, and reads the body
 * as the payload type. Unlike HttpClient.call, a response that is not successful is still returned
 * as a success wrapping the Response, so callers must check it. Only a missing base URL or a
 * thrown exception gives a failure.
 */
package com.zalsavel.android.auth.services

import com.zalsavel.android.auth.Result
import com.zalsavel.android.auth.TokenManager
import com.zalsavel.android.auth.asResult
import com.zalsavel.android.auth.dto.ClientInfo
import com.zalsavel.android.auth.dto.RevisitResponsePayload
import com.zalsavel.android.auth.dto.UserConfigResponsePayload
import com.zalsavel.android.auth.repository.BaseUriRepository
import com.zalsavel.android.json.JsonDeserializer
import com.zalsavel.android.net.HttpClient
import com.zalsavel.android.net.Response
import com.zalsavel.android.net.request
import kotlin.reflect.KClass

/**
 * Calls the API with the user's access token. Its client refreshes the token and retries once on
 * a 401; the response, successful or not, is the result.
 */
internal class ApiServiceImpl(
    private val httpClient: HttpClient,
    private val tokenManager: TokenManager,
    private val baseUriRepository: BaseUriRepository
) : ApiService {

    override fun revisit(requestPayload: ClientInfo): Result<Response<RevisitResponsePayload>> =
        post("revisit", requestPayload, RevisitResponsePayload::class)

    override fun getConfigData(requestPayload: ClientInfo): Result<Response<UserConfigResponsePayload>> =
        post("user-config", requestPayload, UserConfigResponsePayload::class)

    /**
     * Nothing is sent when the API URL lookup fails, because the request is built inside flatMap.
     */
    private fun <T : Any> post(path: String, payload: ClientInfo, type: KClass<T>): Result<Response<T>> =
        baseUriRepository.getApiUrls().flatMap { urls ->
            try {
                httpClient.execute(request {
                    url = urls.current.resolve(path)
                    // The token is read as each request is built, and a throw here is caught
                    // below.
                    header("Authorization", "Bearer ${tokenManager.getAccessToken()}")
                    post(jsonBody(payload))
                }) { JsonDeserializer.fromJson(it, type) }.asResult()
            } catch (e: Exception) {
                e.asResult()
            }
        }
}
