/*
 * State mapper that moves any AuthState, whatever it was, to LOGGING_OUT.
 */
package com.zalsavel.android.auth

internal object SetLoggingOutState : (AuthState) -> AuthState {
    override fun invoke(state: AuthState): AuthState {
        return AuthState.LOGGING_OUT
    }
}
