/*
 * Relays a Result of OAuthTokens, success or failure, unchanged to the wrapped callback without
 * inspecting it.
 */
package com.zalsavel.android.auth

import com.zalsavel.android.auth.model.OAuthTokens

internal class ForwardTokensCallback(private val callback: (Result<OAuthTokens>) -> Unit) : (Result<OAuthTokens>) -> Unit {
    override fun invoke(token: Result<OAuthTokens>) {
        callback(token)
    }
}
