/*
 * State mapper that ignores the current AuthState and always yields LOGGING_IN.
 */
package com.zalsavel.android.auth

internal object LoginRetryStateMapper : (AuthState) -> AuthState {
    override fun invoke(current: AuthState): AuthState {
        return AuthState.LOGGING_IN
    }
}
