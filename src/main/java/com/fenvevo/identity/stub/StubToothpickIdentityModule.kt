/*
 * Wires both identity contracts to their no-op implementations, each created once per scope this
 * module is installed in.
 */
package com.fenvevo.identity.stub

import com.fenvevo.identity.auth.AuthManager
import com.fenvevo.identity.token.TokenProvider
import toothpick.config.Module

class StubToothpickIdentityModule: Module(){
init {
    bind(AuthManager::class.java).to(StubAuthManager::class.java).singletonInScope()
    bind(TokenProvider::class.java).to(StubTokenProvider::class.java).singletonInScope()
}

}
