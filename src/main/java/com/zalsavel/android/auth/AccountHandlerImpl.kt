/*
 * Implements AccountHandler against the first AccountManager account of the client's account type.
 * Every method looks the account up again through the account getter, so each call sees the
 * current AccountManager state. When no such account exists, each method returns early or falls
 * back to null or false.
 */
package com.zalsavel.android.auth

import android.accounts.Account
import android.accounts.AccountManager
import android.os.Build

import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@Suppress("DEPRECATION")
class AccountHandlerImpl(
    private val accountManager: AccountManager,
    private val clientDataProvider: ClientDataProvider
) : AccountHandler {
    /**
     * Recomputed on each access; when several accounts share the type, only the first one returned
     * is used.
     */
    private val account: Account?
        get() {
            return accountManager.getAccountsByType(clientDataProvider.accountType).firstOrNull()
        }

    @Synchronized
    override fun removeAccount() {
        val account = account ?: return
        val latch = CountDownLatch(1)
        // API 22 and later use the Bundle-based removeAccount overload, and older versions use the
        // deprecated Boolean overload; each passes a callback that releases the latch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            accountManager.removeAccount(
                account,
                null,
                RemoveAccountCallback(latch),
                null
            )
        } else {
            @Suppress("DEPRECATION")
            accountManager.removeAccount(
                account,
                LegacyRemoveAccountCallback(latch),
                null
            )
        }
        // Blocks the caller until the callback fires or 5 seconds pass; the await result is
        // ignored, so a timeout returns silently.
        latch.await(5, TimeUnit.SECONDS)
    }

    override fun getRefreshTokenFromAccount(): String? {
        return account?.let { account ->
            accountManager.peekAuthToken(account, AUTH_TOKEN_TYPE)
        }
    }

    override fun isNativeLogin(): Boolean {
        // Only the presence of the IS_NATIVE_LOGIN user-data key counts, not its value; a missing
        // account yields false.
        return account?.let { account ->
            accountManager.getUserData(account, IS_NATIVE_LOGIN) != null
        } ?: false
    }

    companion object {
        private const val AUTH_TOKEN_TYPE = "refreshToken"
        private const val IS_NATIVE_LOGIN = "IS_NATIVE_LOGIN"
    }
}
