/*
 * Supplier that returns the TokenManager's getOneTimeToken() Result on each invocation.
 */
package com.zalsavel.android.auth

internal class OneTimeTokenGetter(private val manager: TokenManager) : () -> Result<String> {
    override fun invoke(): Result<String> {
        return manager.getOneTimeToken()
    }
}
