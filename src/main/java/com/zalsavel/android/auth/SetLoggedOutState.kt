/*
 * State mapper that moves any AuthState, whatever it was, to LOGGED_OUT.
 */
package com.zalsavel.android.auth

internal object SetLoggedOutState : (AuthState) -> AuthState {
    override fun invoke(current: AuthState): AuthState {
        return AuthState.LOGGED_OUT
    }
}
