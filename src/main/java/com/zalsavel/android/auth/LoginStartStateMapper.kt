/*
 * State mapper that yields LOGGING_IN regardless of the AuthState passed in.
 */
package com.zalsavel.android.auth

internal object LoginStartStateMapper : (AuthState) -> AuthState {
    override fun invoke(current: AuthState): AuthState {
        return AuthState.LOGGING_IN
    }
}
