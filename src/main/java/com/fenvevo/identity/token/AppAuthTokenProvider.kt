/*
 * Supplies access tokens through AppAuth: it loads the latest stored auth state, lets the library
 * refresh tokens when needed, writes the updated state back, then reports the token or a failure
 * to the caller's callback.
 */
package com.fenvevo.identity.token

import com.fenvevo.android.logging.Log
import com.fenvevo.identity.auth.data.AuthRepository
import javax.inject.Inject
import net.openid.appauth.AuthState
import net.openid.appauth.AuthorizationException
import net.openid.appauth.AuthorizationService

class AppAuthTokenProvider @Inject constructor(
    private val authorizationService: AuthorizationService,
    private val repository: AuthRepository
) : TokenProvider {

    override fun getToken(callback: TokenProvider.TokenCallback) {
        Log.v("getToken() called with: callback = $callback")

        val authState = repository.getLatestAuthState()

        authState.performActionWithFreshTokens(
            authorizationService
        ) { accessToken: String?, _: String?, exception: AuthorizationException? ->
            if (exception != null) {
                Log.v("Negotiation for fresh tokens failed, ex = $exception")
                callback.onError()
            } else {
                Log.v("Negotiation for fresh tokens succeeded")
                // Saved before reporting success because a refresh replaces tokens inside
                // authState; skipping it would leave the repository with outdated tokens.
                repository.persistAuthState(authState)
                callback.onSuccess(accessToken)
            }
        }
    }
}
