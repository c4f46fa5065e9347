package com.fenvevo.identity.auth

import android.app.Activity
import android.content.Intent

interface AuthManager {

    companion object {

        /**
         * Request code used for startActivityForResult; the host Activity compares it in
         * onActivityResult to route the login result.
         */
        const val RC_AUTH = 34
    }

    /**
     * Display the login screen
     *
     * @param authServiceUrl Optional [String] with the Resource for Authorization server
     */
    suspend fun showAuthorization(activity: Activity?, authServiceUrl: String?)

    /**
     * Verify if is the user is already logged in
     *
     * @return true if successfully logged in
     */
    fun isAuthenticated(): Boolean

    /**
     * Get locally cached access token if exists
     *
     * @return access token if exists, otherwise null
     */
    fun getCachedToken(): String?

    /**
     * Check if the cached token is not valid anymore and needs to be refreshed
     *
     * @return true if the token needs to be refreshed
     */
    fun needsTokenRefresh(): Boolean

    /**
    * Finalize authorization after coming back from login screen
    */
    fun finalizeAuthorization(data: Intent, authorizationCallback: AuthorizationCallback)

    /**
     * Clear all login data stored locally and related to the current user
     */
    fun clear()

    /**
     * Exactly one method is called per finalizeAuthorization call.
     */
    interface AuthorizationCallback {

        fun onSuccess(accessToken: String)

        fun onError()
    }

}
