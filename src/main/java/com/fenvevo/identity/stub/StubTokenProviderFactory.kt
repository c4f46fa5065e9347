/*
 * Creates the silent token provider for the injector with a bare constructor call; the requesting
 * scope is used unchanged, and no scope or singleton annotation is reported.
 */
package com.fenvevo.identity.stub

import toothpick.Factory
import toothpick.Scope

// Toothpick resolves factories by the "<Class>$$Factory" name
class `StubTokenProvider$$Factory`: Factory<StubTokenProvider>{
    override fun createInstance(scope: Scope): StubTokenProvider {
        return StubTokenProvider()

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
