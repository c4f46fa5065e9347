/*
 * Implements the platform account authenticator only far enough to read existing data:
 * getAuthToken returns the token the AccountManager already caches for the account, without any
 * network call. Adding an account answers with an error message bundle, hasFeatures always reports
 * false, and the remaining callbacks return null.
 */
package com.zalsavel.android.auth

import android.accounts.AbstractAccountAuthenticator
import android.accounts.Account
import android.accounts.AccountAuthenticatorResponse
import android.accounts.AccountManager
import android.content.Context
import android.os.Bundle

/**
 * The authenticator of the legacy Android account. Accounts are no longer made: it only hands out
 * the refresh token an old account still holds.
 */
@Deprecated(message = "Will be removed, only used for backwards compatibility for a couple of versions")
internal class ZalsaVelAuthenticator(private val context: Context) : AbstractAccountAuthenticator(context) {

    override fun getAuthToken(response: AccountAuthenticatorResponse?, account: Account, authTokenType: String?, options: Bundle?): Bundle =
        Bundle().apply {
            putString(AccountManager.KEY_ACCOUNT_NAME, account.name)
            putString(AccountManager.KEY_ACCOUNT_TYPE, account.type)
            // peekAuthToken returns only a cached token and null when none is cached, so the
            // bundle may carry a null token.
            putString(AccountManager.KEY_AUTHTOKEN, AccountManager.get(context).peekAuthToken(account, authTokenType))
        }

    /**
     * The error goes back in the result bundle instead of starting any account creation flow.
     */
    override fun addAccount(response: AccountAuthenticatorResponse?, accountType: String?, authTokenType: String?, requiredFeatures: Array<out String>?, options: Bundle?): Bundle? =
        Bundle().apply { putString(AccountManager.KEY_ERROR_MESSAGE, "Accounts are no longer added") }

    override fun editProperties(response: AccountAuthenticatorResponse?, accountType: String?): Bundle? = null

    override fun confirmCredentials(response: AccountAuthenticatorResponse?, account: Account?, options: Bundle?): Bundle? = null

    override fun getAuthTokenLabel(authTokenType: String?): String? = null

    override fun updateCredentials(response: AccountAuthenticatorResponse?, account: Account?, authTokenType: String?, options: Bundle?): Bundle? = null

    override fun hasFeatures(response: AccountAuthenticatorResponse?, account: Account?, features: Array<out String>?): Bundle =
        Bundle().apply { putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false) }
}
