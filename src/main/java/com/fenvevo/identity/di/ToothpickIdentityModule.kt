/*
 * Configures the identity graph for a Toothpick scope: interfaces are bound to their
 * implementations, and every binding keeps one instance per scope. The constructor's Context feeds
 * the two provider bindings directly, so they never resolve Context from the scope.
 */
package com.fenvevo.identity.di

import android.content.Context
import com.fenvevo.identity.auth.AppAuthManager
import com.fenvevo.identity.auth.AuthManager
import com.fenvevo.identity.auth.data.AppAuthRepository
import com.fenvevo.identity.auth.data.AuthRepository
import com.fenvevo.identity.auth.data.network.ConfigurationClient
import com.fenvevo.identity.auth.data.storage.IdentityPrefManager
import com.fenvevo.identity.auth.data.storage.IdentityStorage
import com.fenvevo.identity.token.AppAuthTokenProvider
import com.fenvevo.identity.token.TokenProvider
import net.openid.appauth.AuthorizationService
import toothpick.config.Module

class ToothpickIdentityModule(context: Context) : Module() {
  init {
    // providesSingletonInScope makes Toothpick call get once per scope and reuse the
    // AuthorizationService it returns.
    bind(AuthorizationService::class.java).toProviderInstance(object :
        javax.inject.Provider<AuthorizationService> {
      override fun get(): AuthorizationService {
        return AuthorizationService(context)
      }
    }).providesSingletonInScope()

    bind(AuthRepository::class.java).to(AppAuthRepository::class.java).singletonInScope()
    bind(AuthManager::class.java).to(AppAuthManager::class.java).singletonInScope()
    bind(IdentityStorage::class.java).toProviderInstance(object :
        javax.inject.Provider<IdentityStorage> {
      // Returning IdentityPrefManager is a narrower override that Provider<IdentityStorage>
      // allows.
      override fun get(): IdentityPrefManager {
        return IdentityPrefManager(context)
      }
    }).providesSingletonInScope()
    bind(ConfigurationClient::class.java).singletonInScope()
    bind(TokenProvider::class.java).to(AppAuthTokenProvider::class.java).singletonInScope()
  }
}
