/*
 * Talks to the token endpoint under the OAUTH2_SERVICE base URL. Each grant method builds its own
 * parameter map and hands it to getTokens. getTokens adds grant_type and client_id, posts a form
 * body to token, and maps the TokenResponse to OAuthTokens. A refresh grant refused with 400 or
 * 401 fails with InvalidRefreshTokenException, and other refusals become the response's exception.
 * getOneTimeToken instead posts an empty JSON object with the access token.
 */
package com.zalsavel.android.auth.services

import com.zalsavel.android.annotations.ParameterName
import com.zalsavel.android.auth.ClientDataProvider
import com.zalsavel.android.auth.GrantType
import com.zalsavel.android.auth.Result
import com.zalsavel.android.auth.asResult
import com.zalsavel.android.auth.dto.TokenResponse
import com.zalsavel.android.auth.exceptions.InvalidRefreshTokenException
import com.zalsavel.android.auth.model.OAuthTokens
import com.zalsavel.android.auth.model.mapper.OAuthTokensMapper
import com.zalsavel.android.auth.repository.BaseUriRepository
import com.zalsavel.android.auth.repository.ServiceUriRepository
import com.zalsavel.android.auth.toException
import com.zalsavel.android.json.JsonDeserializer
import com.zalsavel.android.net.HttpClient
import com.zalsavel.android.net.request

/**
 * The OAuth 2 token endpoint of OAUTH2_SERVICE: tokens for a grant, and one-time tokens.
 */
interface OAuthService {

    /** Tokens for the code the authorization step gave, proven by the PKCE verifier. */
    fun getTokensFromCode(code: String, redirectUri: String, codeVerifier: String): Result<OAuthTokens>

    /** New tokens for a refresh token; InvalidRefreshTokenException when the server refuses it. */
    fun getTokensFromRefreshToken(refreshToken: String): Result<OAuthTokens>

    /**
     * Password grant: the totp and user_uuid fields are sent only when given, and a null leaves
     * the field out entirely.
     */
    fun getTokensFromCredentials(username: String, password: String, totp: String?, userUuid: String?): Result<OAuthTokens>

    /** A one-time token that signs the user in elsewhere. */
    fun getOneTimeToken(accessToken: String): Result<String>

    companion object {
        // Builds the implementation with the default OAuthTokensMapper; its URLs come from
        // baseUriRepository.
        fun create(
            httpClient: HttpClient,
            serviceUriRepository: ServiceUriRepository,
            baseUriRepository: BaseUriRepository,
            clientDataProvider: ClientDataProvider
        ): OAuthService = OAuthServiceImpl(httpClient, baseUriRepository, clientDataProvider)
    }
}

/**
 * Body of the one-time-token response, whose JSON key token fills token.
 */
internal class OneTimeTokenResponse(@ParameterName(name = "token") val token: String)

internal class OAuthServiceImpl(
    private val httpClient: HttpClient,
    private val baseUriRepository: BaseUriRepository,
    private val clientDataProvider: ClientDataProvider,
    private val mapper: OAuthTokensMapper = OAuthTokensMapper()
) : OAuthService {

    /**
     * Authorization code grant. Standard OAuth 2 requires redirectUri to match the one used in the
     * authorization step.
     */
    override fun getTokensFromCode(code: String, redirectUri: String, codeVerifier: String) =
        getTokens(GrantType.AUTHORIZATION_CODE, mapOf("code" to code, "redirect_uri" to redirectUri, "code_verifier" to codeVerifier))

    /**
     * The refresh grant uses GrantType.TOKEN, the same constant getTokens tests for, so only this
     * method can produce InvalidRefreshTokenException.
     */
    override fun getTokensFromRefreshToken(refreshToken: String) =
        getTokens(GrantType.TOKEN, mapOf("refresh_token" to refreshToken))

    /**
     * listOfNotNull drops the missing optional pairs, and toMap keeps the rest in this order,
     * which is the order the fields are sent.
     */
    override fun getTokensFromCredentials(username: String, password: String, totp: String?, userUuid: String?) =
        getTokens(GrantType.PASSWORD, listOfNotNull("username" to username, "password" to password,
            totp?.let { "totp" to it }, userUuid?.let { "user_uuid" to it }).toMap())

    /** Tokens for [grantType] with its [parameters]; the client id is added here. */
    private fun getTokens(grantType: GrantType, parameters: Map<String, String>): Result<OAuthTokens> =
        baseUriRepository.getOAuth2ServiceUrls().flatMap { urls ->
            try {
                // The form starts with grant_type and client_id, followed by the grant's own
                // parameters in map order.
                val response = httpClient.execute(request {
                    url = urls.current.resolve("token")
                    formUrlEncodedBody {
                        field { name = "grant_type"; value = grantType.value }
                        field { name = "client_id"; value = clientDataProvider.clientId }
                        parameters.forEach { (key, text) -> field { name = key; value = text } }
                    }
                }) { JsonDeserializer.fromJson(it, TokenResponse::class) }
                when {
                    // Branches are tried in order. A 401 to a refresh grant gives
                    // InvalidRefreshTokenException. The same 401 to a password grant, or a 403 to
                    // a refresh grant, goes to toException.
                    response.isSuccessful -> mapper.map(response.body).asResult()
                    // The server no longer knows the refresh token: the session is over.
                    grantType == GrantType.TOKEN && response.code in 400..401 ->
                        InvalidRefreshTokenException(response.errorBody).asResult()
                    else -> response.toException().asResult()
                }
            } catch (e: Exception) {
                // Network, serialization and JSON errors, and a throw from clientId, all end as
                // failures here.
                e.asResult()
            }
        }

    /**
     * Uses call, so a response that is not successful becomes a failure, and only the token string
     * is kept from the body.
     */
    override fun getOneTimeToken(accessToken: String): Result<String> =
        baseUriRepository.getOAuth2ServiceUrls().flatMap { urls ->
            httpClient.call<OneTimeTokenResponse>(request {
                url = urls.current.resolve("one-time-token")
                header("Authorization", "Bearer $accessToken")
                post(jsonBody(emptyMap<String, String>()))
            }).map { it.token }
        }
}
