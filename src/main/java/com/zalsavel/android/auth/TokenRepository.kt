/*
 * Stores the tokens as separate SharedPreferences entries and rebuilds an OAuthTokens from them on
 * each read; create binds the implementation to its own preferences file. Writes and clear use
 * commit, so they finish before the call returns.
 */
package com.zalsavel.android.auth

import android.content.Context
import android.content.SharedPreferences
import com.zalsavel.android.auth.model.OAuthTokens
import java.util.Date

/**
 * Keeps the user's tokens in the app's private preferences.
 */
interface TokenRepository {

    fun getTokens(): OAuthTokens?

    fun setTokens(tokens: OAuthTokens, isNativeLogin: Boolean)

    fun clear()

    /** Whether the stored tokens came from a username and password login. */
    val isNativeLogin: Boolean

    companion object {
        fun create(context: Context): TokenRepository =
            TokenRepositoryImpl(context.getSharedPreferences(PREFS_TOKENS, Context.MODE_PRIVATE))

        private const val PREFS_TOKENS = "com.zalsavel.android.auth.Tokens"
    }
}

internal class TokenRepositoryImpl(private val prefs: SharedPreferences) : TokenRepository {

    override fun getTokens(): OAuthTokens? {
        // Null only when neither token key exists; a missing expiry reads as 0, so such tokens
        // count as expired.
        if (!prefs.contains(KEY_REFRESH_TOKEN) && !prefs.contains(KEY_ACCESS_TOKEN)) return null
        return OAuthTokens(
            accessToken = prefs.getString(KEY_ACCESS_TOKEN, null),
            refreshToken = prefs.getString(KEY_REFRESH_TOKEN, null),
            expirationDate = Date(prefs.getLong(KEY_EXPIRATION, 0)),
            scopes = prefs.getString(KEY_SCOPES, null)?.split(' ')?.filter { it.isNotEmpty() }.orEmpty()
        )
    }

    override fun setTokens(tokens: OAuthTokens, isNativeLogin: Boolean) {
        // A null token string removes its key, since SharedPreferences treats putString with null
        // as a removal.
        prefs.edit()
            .putString(KEY_ACCESS_TOKEN, tokens.accessToken)
            .putString(KEY_REFRESH_TOKEN, tokens.refreshToken)
            .putLong(KEY_EXPIRATION, tokens.expirationDate.time)
            .putString(KEY_SCOPES, tokens.scopes.joinToString(" "))
            .putBoolean(KEY_NATIVE_LOGIN, isNativeLogin)
            .commit()
    }

    override fun clear() {
        // Clears the whole file, the native-login flag included, which then reads false.
        prefs.edit().clear().commit()
    }

    override val isNativeLogin: Boolean
        get() = prefs.getBoolean(KEY_NATIVE_LOGIN, false)

    companion object {
        private const val KEY_ACCESS_TOKEN = "ACCESS_TOKEN"
        private const val KEY_REFRESH_TOKEN = "REFRESH_TOKEN"
        private const val KEY_EXPIRATION = "EXPIRATION"
        private const val KEY_SCOPES = "SCOPES"
        private const val KEY_NATIVE_LOGIN = "IS_NATIVE_LOGIN"
    }
}
