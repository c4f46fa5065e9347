/*
 * Token provider whose request returns without ever calling back.
 */
package com.fenvevo.identity.stub

import com.fenvevo.identity.token.TokenProvider
import javax.inject.Inject

class StubTokenProvider @Inject constructor(): TokenProvider {
    override fun getToken(callback: TokenProvider.TokenCallback) {
    }
}
