/*
 * Implements AuthRepository by handing auth-state reads and writes to IdentityStorage and
 * configuration discovery to ConfigurationClient. Each method logs its call first; the state
 * methods run synchronously, while fetchConfiguration suspends.
 */
package com.fenvevo.identity.auth.data

import com.fenvevo.android.logging.Log
import com.fenvevo.identity.auth.data.network.ConfigurationClient
import com.fenvevo.identity.auth.data.storage.IdentityStorage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import net.openid.appauth.AuthState
import net.openid.appauth.AuthorizationServiceConfiguration
import javax.inject.Inject

class AppAuthRepository @Inject constructor(
    private val configurationClient: ConfigurationClient,
    private val prefManager: IdentityStorage
) : AuthRepository {

    override fun getLatestAuthState(): AuthState {
        Log.v("getLatestAuthState() called")
        // IdentityStorage returns a fresh AuthState when nothing usable is stored.
        return prefManager.getAuthState()
    }

    override fun persistAuthState(authState: AuthState) {
        Log.v("persistAuthState() called with: authState = $authState")
        prefManager.setAuthState(authState)
    }

    override fun clearAuthState() {
        Log.v("clearAuthState() called")
        // Null does not remove the entry: with the IdentityPrefManager binding, a serialized empty
        // AuthState is stored, so a later getLatestAuthState returns an unauthorized state.
        prefManager.setAuthState(null)
    }

    override suspend fun fetchConfiguration(authServiceUrl: String): AuthorizationServiceConfiguration {
        Log.v("fetchConfiguration() called with: authServiceUrl = $authServiceUrl")
        // withContext runs the call on the IO dispatcher, then resumes the caller in its own
        // context with the configuration or the thrown exception.
        return withContext(Dispatchers.IO) {
            configurationClient.fetchConfiguration(authServiceUrl)
        }
    }
}
