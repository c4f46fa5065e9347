/*
 * State mapper that moves any AuthState, whatever it was, to LOGGING_IN.
 */
package com.zalsavel.android.auth

internal object SetLoggingInState : (AuthState) -> AuthState {
    override fun invoke(it: AuthState): AuthState {
        return AuthState.LOGGING_IN
    }
}
