/*
 * Runs an OAuth authorization-code login through the AppAuth library and keeps the resulting
 * AuthState in AuthRepository. showAuthorization fetches the server configuration, stores a fresh
 * AuthState and launches the login intent. The activity result must then be passed to
 * finalizeAuthorization, which folds the response into the stored state and, on success, exchanges
 * the code for tokens, reporting through AuthorizationCallback. Each state change reads the latest
 * state from the repository, updates it and persists it again, and the query methods read that
 * same stored state.
 */
package com.fenvevo.identity.auth

import android.app.Activity
import android.content.Intent
import android.net.Uri

import com.fenvevo.android.logging.Log
import com.fenvevo.identity.auth.AuthManager.AuthorizationCallback
import com.fenvevo.identity.auth.data.AuthRepository

import javax.inject.Inject

import net.openid.appauth.AuthState
import net.openid.appauth.AuthorizationException
import net.openid.appauth.AuthorizationRequest
import net.openid.appauth.AuthorizationResponse
import net.openid.appauth.AuthorizationService
import net.openid.appauth.AuthorizationServiceConfiguration
import net.openid.appauth.ResponseTypeValues
import net.openid.appauth.TokenResponse

class AppAuthManager @Inject constructor(
    private val authorizationService: AuthorizationService,
    private val repository: AuthRepository
) : AuthManager {

    companion object {

        private const val CLIENT_ID = "cube"
        private const val REDIRECT_URI = "sumupmerchantdebug://oauth2redirect"
    }

    private val scopes = listOf("openid", "offline", "classic")

    override suspend fun showAuthorization(activity: Activity?, authServiceUrl: String?) {

        Log.v("showAuthorization() called with: activity = $activity, authServiceUrl = $authServiceUrl")

        // requireNotNull throws IllegalArgumentException when authServiceUrl is null, before any
        // configuration fetch happens.
        val authConfig = repository.fetchConfiguration(requireNotNull(authServiceUrl))
        // Storing a new AuthState built from the configuration replaces any earlier state, so
        // later updates apply to this login attempt.
        repository.persistAuthState(AuthState(authConfig))
        val authRequest = getAuthorizationRequest(authConfig)
        startAuthorization(activity, authRequest)
    }

    private fun startAuthorization(activity: Activity?, authorizationRequest: AuthorizationRequest) {

        Log.v("startAuthorization() called with: activity = $activity, authorizationRequest = $authorizationRequest")

        val authIntent = authorizationService.getAuthorizationRequestIntent(authorizationRequest)
        // With a null activity no intent is started and nothing is reported back; otherwise the
        // result returns under request code AuthManager.RC_AUTH.
        activity?.startActivityForResult(authIntent, AuthManager.RC_AUTH)
    }

    private fun getAuthorizationRequest(authConfiguration: AuthorizationServiceConfiguration): AuthorizationRequest {

        // Asks for the code response type, which is why finalizeAuthorization must exchange the
        // code for tokens afterwards.
        return AuthorizationRequest.Builder(
                authConfiguration,
                CLIENT_ID,
                ResponseTypeValues.CODE,
                Uri.parse(REDIRECT_URI))
                .setScopes(scopes)
                .build()
    }

    override fun finalizeAuthorization(data: Intent, authorizationCallback: AuthorizationCallback) {

        Log.v("handleAuthorizationResult() called with: data = [$data]")

        val authResponse = AuthorizationResponse.fromIntent(data)
        val authException = AuthorizationException.fromIntent(data)
        Log.d("Authorization response=${authResponse}exception=$authException")
        // The state is updated before branching, so an error is recorded in the stored AuthState
        // even when the login fails.
        updateAuthState(authResponse, authException)

        // An exception takes precedence over a response, and when both are null onError is still
        // called, so every branch reports back.
        if (authException != null) {
            Log.e("Authentication failed, ex=$authException")
            authorizationCallback.onError()
        } else if (authResponse != null) {
            exchangeToken(authorizationService, authResponse, authorizationCallback)
        } else {
            Log.e("Authentication response is null")
            authorizationCallback.onError()
        }
    }

    private fun exchangeToken(authorizationService: AuthorizationService, authorizationResponse: AuthorizationResponse, authorizationCallback: AuthorizationCallback) {

        Log.v("exchangeToken() called with: authorizationService = $authorizationService, authorizationResponse = $authorizationResponse, authorizationCallback = $authorizationCallback")

        val request = authorizationResponse.createTokenExchangeRequest()

        // The lambda runs once the token endpoint answers; only a non-null token response counts
        // as success, and only that path updates the stored state.
        authorizationService.performTokenRequest(request) { authResp, ex ->
            when {
                authResp != null -> {
                    // exchange succeeded
                    Log.d("Authorization token exchange succeeded")

                    updateAuthState(authResp, ex)
                    authorizationCallback.onSuccess(authResp.accessToken.orEmpty())
                }
                else -> {
                    Log.e("Authorization token exchange failed, ex=$ex")

                    // exchange failed
                    authorizationCallback.onError()
                }
            }
        }
    }

    override fun isAuthenticated(): Boolean {
        Log.v("isAuthenticated() called")
        return repository.getLatestAuthState().isAuthorized
    }

    override fun getCachedToken(): String? {
        Log.v("getCachedToken() called")
        return repository.getLatestAuthState().accessToken
    }

    /**
     * Relies on AuthState's own check; no code in this class performs the refresh.
     */
    override fun needsTokenRefresh(): Boolean {
        Log.v("needsTokenRefresh() called")
        return repository.getLatestAuthState().needsTokenRefresh
    }

    override fun clear() {
        Log.v("clear() called")
        repository.clearAuthState()
    }

    /**
     * AuthState.update merges the authorization response or error into the state, and persisting
     * it afterwards keeps the repository copy current for the query methods.
     */
    private fun updateAuthState(resp: AuthorizationResponse?, ex: AuthorizationException?) {
        Log.v("updateAuthState() called with: authResp = $resp, ex = $ex")

        val state = repository.getLatestAuthState()
        state.update(resp, ex)
        repository.persistAuthState(state)
    }

    /**
     * Same read, update and persist sequence for the token exchange, so the stored state holds the
     * tokens that isAuthenticated and getCachedToken read.
     */
    private fun updateAuthState(resp: TokenResponse?, ex: AuthorizationException?) {
        Log.v("updateAuthState() called with: tokenResp = $resp, ex = $ex")

        val state = repository.getLatestAuthState()
        state.update(resp, ex)
        repository.persistAuthState(state)
    }
}
