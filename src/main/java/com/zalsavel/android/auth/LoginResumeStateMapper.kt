/*
 * State mapper that returns LOGGING_IN whatever the current AuthState is.
 */
package com.zalsavel.android.auth

internal object LoginResumeStateMapper : (AuthState) -> AuthState {
    override fun invoke(current: AuthState): AuthState {
        return AuthState.LOGGING_IN
    }
}
