/*
 * Asynchronous token contract: callers receive either an access token or an error.
 */
package com.fenvevo.identity.token

interface TokenProvider{
    interface TokenCallback {
        fun onSuccess(accessToken: String?)

        fun onError()
    }
    fun getToken(callback: TokenCallback)
}
