/*
 * Lifecycle states of authentication, including transitional logging-in and logging-out states.
 */
package com.zalsavel.android.auth

enum class AuthState {
    INITIALIZING,
    LOGGED_OUT,
    LOGGING_OUT,
    LOGGING_IN,
    LOGGED_IN
}
