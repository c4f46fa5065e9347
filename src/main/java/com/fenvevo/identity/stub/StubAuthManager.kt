/*
 * Satisfies the authentication contract with no-ops: nothing is shown or cleared, no token is
 * cached, and state reads unauthenticated.
 */
package com.fenvevo.identity.stub

import android.app.Activity
import android.content.Intent
import com.fenvevo.identity.auth.AuthManager
import javax.inject.Inject

class StubAuthManager @Inject constructor() : AuthManager {
    override suspend fun showAuthorization(activity: Activity?, authServiceUrl: String?) {}
    /**
     * Never invokes the callback, so callers awaiting it get nothing.
     */
    override fun finalizeAuthorization(data: Intent,
                                       authorizationCallback: AuthManager.AuthorizationCallback) {
    }

    override fun clear() {}
    override fun getCachedToken(): String? = null
    override fun isAuthenticated(): Boolean = false
    override fun needsTokenRefresh(): Boolean = false

}
