/*
 * Lets the injector build the no-op auth manager by plain construction, with nothing to resolve;
 * it stays in the requesting scope and declares no scope or singleton annotation.
 */
package com.fenvevo.identity.stub

import toothpick.Factory
import toothpick.Scope

// Toothpick resolves factories by the "<Class>$$Factory" name
class `StubAuthManager$$Factory`: Factory<StubAuthManager>{
    override fun createInstance(scope: Scope): StubAuthManager {
        return StubAuthManager()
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
