/*
 * Runs login, account switching, verification and logout by chaining token retrieval with loading
 * the user config, and pairs the two into AuthData. Both login paths wipe stored tokens and user
 * config first, and call logout on any failure, which also clears the auth URIs. Switching
 * accounts keeps the current refresh token, tokens and user config so they can be put back if
 * refreshing with the new token fails. Verification leaves existing state alone and only drops the
 * verify URI on success.
 */
package com.zalsavel.android.auth

import com.zalsavel.android.auth.model.AuthData
import com.zalsavel.android.auth.model.OAuthTokens
import com.zalsavel.android.auth.model.UserConfigImpl
import com.zalsavel.android.auth.repository.UserConfigRepository

/**
 * A [LoginManager] implementation that use [tokenManager], [authUriManager] and [userConfigRepository] to perform login process
 *
 * @param tokenManager the [TokenManager] used to manage the [OAuthTokens]
 * @param authUriManager the [AuthUriManager] used to manage the [AuthUri]
 * @param userConfigRepository the [UserConfigRepository] used to manage the [UserConfigImpl]
 */
internal class LoginManagerImpl(private val tokenManager: TokenManager,
                                private val authUriManager: AuthUriManager,
                                private val userConfigRepository: UserConfigRepository) : LoginManager {

    /**
     * Tokens and user config are dropped together, both before each login and by logout.
     */
    private fun clearTokensAndUserData() {
        tokenManager.clear()
        userConfigRepository.deleteUserConfig()
    }

    /**
     * Credentials are exchanged for tokens, then the user config is loaded. A failure in either
     * step calls logout, so no half-built session stays stored.
     */
    override fun login(username: String, password: String, totp: String?, userUuid: String?): Result<AuthData> {
        clearTokensAndUserData()
        return tokenManager
            .getTokensFromCredentials(username, password, totp, userUuid)
            .flatMap { tokens -> userConfigRepository.getUserConfig().map { userConfig -> AuthData(tokens, userConfig) } }
            .onFailure { logout() }
    }

    /**
     * The login URI is rebuilt from the decoded state's location and scopes, and the code is
     * exchanged against it. The stored login URI is deleted only after the whole chain succeeds.
     */
    override fun login(code: String, state: String, decodedState: AuthUri.State): Result<AuthData> {
        clearTokensAndUserData()
        return authUriManager
            .getLoginUri(decodedState.location, decodedState.scopes, null)
            .flatMap { loginUri -> tokenManager.getTokensFromCode(loginUri, code, state) }
            .flatMap { tokens -> userConfigRepository.getUserConfig().map { userConfig -> AuthData(tokens, userConfig) } }
            .onFailure { logout() }
            .onSuccess { authUriManager.deleteLoginUri() }
    }

    /**
     * Taken before anything is cleared, so the previous session can be restored if the switch
     * fails.
     */
    override fun switchAccount(refreshToken: String): Result<AuthData> {
        val defaultTokens = tokenManager.getDefaultTokens()
        // With a refresh token present, the current user config is loaded, and the stores are
        // cleared only inside that successful map. Without a refresh token, a pair of nulls is
        // passed on, so nothing is restored on failure.
        return (tokenManager.getRefreshToken()?.let { defaultRefreshToken ->
            userConfigRepository.getUserConfig().map { user ->
                clearTokensAndUserData()
                user to defaultRefreshToken
            }
        } ?: asResult<Pair<UserConfigImpl?, String?>>(null to null))
        // Refresh the tokens
        .flatMap { (defaultUser, defaultRefreshToken) ->
            tokenManager
                .getTokensFromRefreshToken(refreshToken)
                .flatMap { tokens -> userConfigRepository.getUserConfig().map { userConfig -> AuthData(tokens, userConfig) } }
                    .onFailure {
                        // Revert back to the default user when refresh fails
                        defaultRefreshToken?.let { tokenManager.addTokens(defaultTokens ?: OAuthTokens(refreshToken = it), false) }
                        // On a failed refresh, the previous tokens are re-added (falling back to
                        // tokens holding only the saved refresh token) and the previous user
                        // config is written back.
                        defaultUser?.let { userConfigRepository.setUserConfig(it) }
                    }
        }
    }

    /**
     * Unlike login, this clears no tokens or user config first and does not log out on failure.
     */
    override fun verify(code: String, state: String, decodedState: AuthUri.State): Result<AuthData> =
            authUriManager
                    .getVerifyUri(decodedState.location, decodedState.scopes)
                    .flatMap { verifyUri -> tokenManager.getTokensFromCode(verifyUri, code, state) }
                    .flatMap { tokens -> userConfigRepository.getUserConfig().map { userConfig -> AuthData(tokens, userConfig) } }
            .onSuccess { authUriManager.deleteVerifyUri() }

    /**
     * Auth URIs are cleared first, then tokens and user config.
     */
    override fun logout() {
        authUriManager.clear()
        clearTokensAndUserData()
    }
}
