/*
 * Contract for loading, saving and clearing the AppAuth state and for fetching an issuer's
 * configuration.
 */
package com.fenvevo.identity.auth.data

import net.openid.appauth.AuthState
import net.openid.appauth.AuthorizationServiceConfiguration

interface AuthRepository {

    fun getLatestAuthState(): AuthState

    fun persistAuthState(authState: AuthState)

    fun clearAuthState()

    suspend fun fetchConfiguration(authServiceUrl: String): AuthorizationServiceConfiguration
}
