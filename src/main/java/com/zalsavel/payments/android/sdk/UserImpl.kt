/*
 * Exposes the user's login state as an observable State, fed by two observers on the auth object
 * that both run on the given event loop. The auth-state observer maps the initializing, logging-in
 * and logged-out states, while only the user-config observer produces LoggedIn, built from the
 * config's user info. Login and logout are handed to the auth object.
 */
package com.zalsavel.payments.android.sdk

import android.app.Activity
import android.graphics.Color
import com.zalsavel.android.auth.AuthState
import com.zalsavel.android.auth.ZalsaVelAuth
import com.zalsavel.android.auth.Result
import com.zalsavel.android.auth.model.AuthData
import com.zalsavel.android.auth.model.UserConfig
import com.zalsavel.android.auth.model.UserInfo
import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.state.State
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop

class UserImpl(private val auth: ZalsaVelAuth, loop: EventsLoop) : User {

    private val _state: MutableState<User.AuthState> = MutableState.create(User.AuthState.Initial)

    override val state: State<User.AuthState> = _state

    private val userConfigObserver = object : StateObserver<UserConfig?> {
        override fun onNext(config: UserConfig?) {
            config?.let { c ->
                _state.update { current ->
                    val info = c.userInfo.toInfo()
                    // A null config is ignored. The state is replaced only when it is not already
                    // LoggedIn or the info differs; since info equality skips imageUrl, a change
                    // to the image alone keeps the old state.
                    if (current !is User.AuthState.LoggedIn || current.info != info) {
                        User.AuthState.LoggedIn(info)
                    } else {
                        current
                    }
                }
            }
        }
    }

    private val authStateObserver = object : StateObserver<AuthState> {
        override fun onNext(state: AuthState) {
            // Any other auth state keeps the current value, which leaves LoggedIn to the config
            // observer.
            _state.update {
                when (state) {
                    AuthState.INITIALIZING -> User.AuthState.Initial
                    AuthState.LOGGED_OUT, AuthState.LOGGING_OUT -> User.AuthState.LoggedOut
                    AuthState.LOGGING_IN -> User.AuthState.LoggingIn
                    else -> it
                }
            }
        }
    }

    /**
     * This must stay after both observer properties: initializers run in declaration order, so any
     * earlier and the observers would not be set yet.
     */
    init {
        auth.authState.addObserver(authStateObserver, loop)
        auth.userConfigState.addObserver(userConfigObserver, loop)
    }


    override fun login(activity: Activity) {
        login(activity, null)
    }

    override fun login(activity: Activity, toolbarColor: Int?) {
        // The toolbar colour falls back from the argument to the theme's colorBackground, then to
        // white. The typed array is recycled even if reading it fails.
        val color = toolbarColor ?: activity.theme?.obtainStyledAttributes(intArrayOf(android.R.attr.colorBackground))?.let {
            try {
                it.getColor(0, Color.WHITE)
            } finally {
                it.recycle()
            }
        } ?: Color.WHITE

        auth.loginWithParams(
            activity = activity,
            scopes = arrayOf("WRITE:PAYMENT", "READ:PAYMENT"),
            queryParams = mapOf("app" to "payments-sdk"),
            toolbarColor = color,
            onResult = ::onLoginResult
        )
    }

    override fun logout() {
        auth.logout()
    }

    private fun UserInfo.toInfo(): User.Info {
        return InfoImpl(
            userUUID,
            publicName,
            imageUrlTemplate?.let { ProfileImageUrlImpl(it) },
            organizationUUID,
            timeZoneId,
            countryId,
            currency
        )
    }

    private fun onLoginResult(result: Result<AuthData?>?) {
    }
}
