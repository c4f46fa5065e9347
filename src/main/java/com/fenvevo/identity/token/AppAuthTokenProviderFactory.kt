/*
 * Builds the AppAuth-backed token provider for the injector, resolving its authorization service
 * and auth repository from the requesting scope, since the target scope is that same scope; no
 * scope or singleton annotation is declared, so the injector applies no scoping of its own.
 */
package com.fenvevo.identity.token

import com.fenvevo.identity.auth.data.AuthRepository
import net.openid.appauth.AuthorizationService
import toothpick.Factory
import toothpick.Scope

// Toothpick resolves factories by the "<Class>$$Factory" name
class `AppAuthTokenProvider$$Factory`: Factory<AppAuthTokenProvider> {
    override fun createInstance(scope: Scope): AppAuthTokenProvider {
        with(getTargetScope(scope)) {
            return AppAuthTokenProvider(
                authorizationService = getInstance(AuthorizationService::class.java),
                repository = getInstance(AuthRepository::class.java),
            )
        }
    }

    override fun getTargetScope(scope: Scope): Scope {
        return scope
    }

    override fun hasProvidesSingletonInScopeAnnotation(): Boolean {
        return false
    }

    override fun hasScopeAnnotation(): Boolean {
        return false
    }
}
