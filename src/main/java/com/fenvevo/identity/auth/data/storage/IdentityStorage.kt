/*
 * Loads and stores AuthState; setAuthState takes null to clear it.
 */
package com.fenvevo.identity.auth.data.storage

import net.openid.appauth.AuthState

interface IdentityStorage {

    fun getAuthState(): AuthState

    fun setAuthState(state: AuthState?)
}
