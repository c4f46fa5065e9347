/*
 * Declares deprecated operations on one account stored in Android's AccountManager: removing it,
 * reading its cached refresh token and checking a native-login marker. The companion create
 * function returns an AccountHandlerImpl bound to the given manager and client data, so callers
 * never construct the implementation directly.
 */
package com.zalsavel.android.auth

import android.accounts.AccountManager

@Suppress("DEPRECATION")
@Deprecated(message = "Will be removed, only used for backwards compatibility for a couple of versions")
interface AccountHandler {
    @Deprecated(message = "Will be removed, only used for backwards compatibility for a couple of versions")
    fun removeAccount()

    @Deprecated(message = "Will be removed, only used for backwards compatibility for a couple of versions")
    fun getRefreshTokenFromAccount(): String?

    @Deprecated(message = "Will be removed, only used for backwards compatibility for a couple of versions")
    fun isNativeLogin(): Boolean

    companion object {
        fun create(
            accountManager: AccountManager,
            clientDataProvider: ClientDataProvider
        ): AccountHandler {
            return AccountHandlerImpl(accountManager, clientDataProvider)
        }
    }
}
