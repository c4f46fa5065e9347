package com.zalsavel.android.auth

import com.zalsavel.android.auth.model.AuthData
import com.zalsavel.android.auth.repository.UserConfigRepository

/**
 * An abstraction over the internal login functionality
 */
interface LoginManager {

    /**
     * Keeps the implementation class out of callers' hands; they get only the interface.
     */
    companion object {
        fun create(
            tokenManager: TokenManager,
            authUriManager: AuthUriManager,
            userConfigRepository: UserConfigRepository
        ): LoginManager {
            // Every call creates a separate instance, so no state is shared between managers made
            // here.
            return LoginManagerImpl(tokenManager, authUriManager, userConfigRepository)
        }
    }

    /**
     * Logs out the current logged-in user
     */
    fun logout()

    /**
     * Login using a username and a password
     *
     * Returns a [Result] that either includes the [AuthData] in case of success or an exception in case of failure.
     */
    @Deprecated(
        message = "The endpoint this API uses under the hood will be sunset in the near future",
        level = DeprecationLevel.WARNING
    )
    /**
     * totp and userUuid default to null so callers without them can pass only username and
     * password.
     */
    fun login(
        username: String,
        password: String,
        totp: String? = null,
        userUuid: String? = null
    ): Result<AuthData>

    /**
     * Login with a Refresh Token
     *
     * Returns a [Result] that either includes the [AuthData] or an exception on failure.
     */
    fun switchAccount(refreshToken: String): Result<AuthData>


    /**
     * Use the code, state and [AuthUri.State] from the native login flow
     * to fetch the refresh token
     *
     * Returns a [Result] that either includes the [AuthData] or an exception on failure
     */
    fun login(
        code: String,
        state: String,
        decodedState: AuthUri.State
    ): Result<AuthData>

    /**
     * Takes the same code, state and decoded state as the native-flow login and returns AuthData
     * or a failure in the same way.
     */
    fun verify(
        code: String,
        state: String,
        decodedState: AuthUri.State
    ): Result<AuthData>
}
