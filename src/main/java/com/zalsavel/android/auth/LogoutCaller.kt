package com.zalsavel.android.auth

/**
 * Forwards the [LoginManager.logout] call to the [LoginManager]
 */
internal class LogoutCaller(private val manager: LoginManager) : () -> Unit {
    /**
     * Runs the logout on the held manager each time it is invoked; nothing is returned.
     */
    override fun invoke() {
        manager.logout()
    }
}
