/*
 * Converts a token response into OAuthTokens and back. It turns a lifetime in seconds into an
 * absolute expiry date and reads scopes from the access token decoded as a JWT.
 */
package com.zalsavel.android.auth.model.mapper

import com.zalsavel.android.auth.dto.TokenResponse
import com.zalsavel.android.auth.dto.decodeAsJwt
import com.zalsavel.android.auth.model.OAuthTokens

import java.util.Date

class OAuthTokensMapper : Mapper<TokenResponse, OAuthTokens> {
    override fun map(from: TokenResponse) =
            from.run {
                OAuthTokens(
                        this.accessToken,
                        this.refreshToken,
                        this.expiresInSeconds?.toInt().let {
                            // With no lifetime the token expires at the moment of this call. With
                            // 3600 it expires one hour after the call.
                            if (it != null) Date(System.currentTimeMillis() + it.toLong() * 1000) else Date()
                        },
                        accessToken?.decodeAsJwt()
                                ?.scopes
                                ?: throw IllegalArgumentException("Access token contains no scopes")
                )
            }

    override fun inverseMap(from: OAuthTokens) =
            TokenResponse(
                    from.accessToken,
                    from.refreshToken,
                    ((from.expirationDate.time - System.currentTimeMillis()) / 1000L).toInt()
            )
}
