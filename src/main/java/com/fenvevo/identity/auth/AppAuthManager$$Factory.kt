/*
 * Builds AppAuthManager for the Toothpick injector by taking an AuthorizationService and an
 * AuthRepository from the scope it is given and passing them to the constructor. It declares no
 * scope or singleton annotation, so each createInstance call builds a new manager.
 */
package com.fenvevo.identity.auth

import com.fenvevo.identity.auth.data.AuthRepository

import net.openid.appauth.AuthorizationService

import toothpick.Factory
import toothpick.Scope

class `AppAuthManager$$Factory` : Factory<AppAuthManager> {

    override fun hasProvidesSingletonInScopeAnnotation(): Boolean {
        return false
    }

    override fun createInstance(scope: Scope): AppAuthManager {
        val targetScope = getTargetScope(scope)
        val authorizationService = targetScope.getInstance<AuthorizationService>(AuthorizationService::class.java)
        val repository = targetScope.getInstance<AuthRepository>(AuthRepository::class.java)
        return AppAuthManager(
            authorizationService = authorizationService,
            repository = repository
        )
    }

    override fun getTargetScope(scope: Scope): Scope {
        return scope
    }

    override fun hasScopeAnnotation(): Boolean {
        return false
    }
}
