/*
 * Defines the token operations and implements them over a TokenRepository for storage, an
 * OAuthService for server calls and an AccountHandler for the refresh token of the old Android
 * account. Reads go through validTokens, which refreshes an expired access token before handing it
 * out, and every successful exchange writes the new tokens to the repository. When the server
 * rejects the refresh token, the stored tokens and the account are removed and the registered
 * listeners run on the calling thread.
 */
package com.zalsavel.android.auth

import com.zalsavel.android.auth.exceptions.InvalidRefreshTokenException
import com.zalsavel.android.auth.exceptions.UnauthorizedException
import com.zalsavel.android.auth.model.OAuthTokens
import com.zalsavel.android.auth.services.OAuthService

/**
 * Gets, stores and renews the user's tokens. An expired access token is refreshed when it is
 * asked for; a refresh token the server refuses ends the session, and the listeners are told.
 */
interface TokenManager {

    /** A valid access token; UnauthorizedException when there is none to be had. */
    fun getAccessToken(): String

    /** A valid access token that has all of [scopes], or null. */
    fun getAccessToken(vararg scopes: String): String?

    fun getRefreshToken(): String?

    fun getOneTimeToken(): Result<String>

    fun refreshAccessToken(): Result<OAuthTokens>

    fun getDefaultTokens(): OAuthTokens?

    fun addTokens(tokens: OAuthTokens, isNativeLogin: Boolean)

    fun clear()

    /** Exchanges the code the authorization step of [authUri] gave; [state] must be that step's. */
    fun getTokensFromCode(authUri: AuthUri, code: String, state: String): Result<OAuthTokens>

    fun getTokensFromCredentials(username: String, password: String, totp: String?, userUuid: String?): Result<OAuthTokens>

    fun getTokensFromRefreshToken(refreshToken: String): Result<OAuthTokens>

    fun addOnRefreshTokenInvalidatedListener(listener: () -> Unit)

    companion object {
        fun create(
            tokenRepository: TokenRepository,
            oAuthService: OAuthService,
            accountHandler: AccountHandler,
            clientDataProvider: ClientDataProvider
        ): TokenManager = TokenManagerImpl(tokenRepository, oAuthService, accountHandler)
    }
}

@Suppress("DEPRECATION")
internal class TokenManagerImpl(
    private val tokenRepository: TokenRepository,
    private val oAuthService: OAuthService,
    private val accountHandler: AccountHandler
) : TokenManager {

    private val listeners = mutableListOf<() -> Unit>()

    override fun getAccessToken(): String =
        validTokens()?.accessToken ?: throw UnauthorizedException()

    /**
     * The stored scopes must contain every asked scope: with read and write stored, asking read
     * gives the token, asking admin gives null, and asking none gives any valid token.
     */
    override fun getAccessToken(vararg scopes: String): String? =
        validTokens()?.takeIf { it.scopes.containsAll(scopes.toList()) }?.accessToken

    /** The stored tokens, refreshed first when the access token has expired. */
    @Synchronized
    private fun validTokens(): OAuthTokens? {
        // The read happens inside the lock, so a thread that waited while another refreshed sees
        // the new tokens and does not refresh again.
        val tokens = tokenRepository.getTokens()
        if (tokens != null && !tokens.isExpired) return tokens
        // Any failed refresh, including a missing refresh token, yields null here.
        return (refreshAccessToken() as? Result.Success)?.data
    }

    override fun getRefreshToken(): String? =
        tokenRepository.getTokens()?.refreshToken ?: accountHandler.getRefreshTokenFromAccount()

    /**
     * Only UnauthorizedException from getAccessToken is turned into the returned result; other
     * exceptions propagate.
     */
    override fun getOneTimeToken(): Result<String> = try {
        oAuthService.getOneTimeToken(getAccessToken())
    } catch (e: UnauthorizedException) {
        e.asResult()
    }

    @Synchronized
    override fun refreshAccessToken(): Result<OAuthTokens> {
        val refreshToken = getRefreshToken() ?: return UnauthorizedException().asResult()
        // The saved tokens keep the current native-login flag, and the used refresh token when the
        // answer carries none.
        return oAuthService.getTokensFromRefreshToken(refreshToken)
            .onSuccess { tokenRepository.setTokens(it.withRefreshToken(refreshToken), tokenRepository.isNativeLogin) }
            .onFailure { failure ->
                if (failure.throwable is InvalidRefreshTokenException) {
                    // Only a refused refresh token ends the session; other failures keep the
                    // stored tokens for a later attempt.
                    clear()
                    // Iterates over a copy, so a listener may add listeners without disturbing the
                    // loop.
                    listeners.toList().forEach { it() }
                }
            }
            .map { it.withRefreshToken(refreshToken) }
    }

    override fun getDefaultTokens(): OAuthTokens? = tokenRepository.getTokens()

    override fun addTokens(tokens: OAuthTokens, isNativeLogin: Boolean) = tokenRepository.setTokens(tokens, isNativeLogin)

    override fun clear() {
        tokenRepository.clear()
        accountHandler.removeAccount()
    }

    override fun getTokensFromCode(authUri: AuthUri, code: String, state: String): Result<OAuthTokens> =
        if (state != authUri.state) {
            // A mismatched state fails before any server call, leaving the stored tokens
            // untouched.
            IllegalStateException("The state of the redirect is not the one of the login").asResult()
        } else {
            oAuthService.getTokensFromCode(code, authUri.redirectUri, authUri.codeVerifier)
                .onSuccess { addTokens(it, false) }
        }

    override fun getTokensFromCredentials(username: String, password: String, totp: String?, userUuid: String?) =
        oAuthService.getTokensFromCredentials(username, password, totp, userUuid).onSuccess { addTokens(it, true) }

    /**
     * map runs before onSuccess, so the stored tokens already carry the refresh token; a refused
     * token here does not clear the session or notify listeners.
     */
    override fun getTokensFromRefreshToken(refreshToken: String) =
        oAuthService.getTokensFromRefreshToken(refreshToken)
            .map { it.withRefreshToken(refreshToken) }
            .onSuccess { addTokens(it, false) }

    override fun addOnRefreshTokenInvalidatedListener(listener: () -> Unit) {
        listeners += listener
    }

    /** A refresh answer may leave the refresh token out, which then stays the one used. */
    private fun OAuthTokens.withRefreshToken(used: String) = if (refreshToken == null) copy(refreshToken = used) else this
}
