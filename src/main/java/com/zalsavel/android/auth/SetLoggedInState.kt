/*
 * State mapper that moves any AuthState, whatever it was, to LOGGED_IN.
 */
package com.zalsavel.android.auth

internal object SetLoggedInState : (AuthState) -> AuthState {
    override fun invoke(current: AuthState): AuthState {
        return AuthState.LOGGED_IN
    }
}
