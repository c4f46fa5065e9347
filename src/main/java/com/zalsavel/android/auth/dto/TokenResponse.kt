/*
 * Types for the token endpoint answer and the scopes claim, plus decodeAsJwt, which reads that
 * claim from a token's middle part.
 */
package com.zalsavel.android.auth.dto

import com.zalsavel.android.annotations.ParameterName
import com.zalsavel.android.json.JsonDeserializer
import com.zalsavel.android.auth.fromBase64

/**
 * The OAuth token endpoint's answer.
 */
class TokenResponse(
    @ParameterName(name = "access_token") val accessToken: String?,
    @ParameterName(name = "refresh_token") val refreshToken: String?,
    @ParameterName(name = "expires_in") val expiresInSeconds: Int?
)

/** The claims of an access token that the SDK reads. */
class JwtClaims(@ParameterName(name = "scopes") val scopes: List<String>?)

/**
 * The claims in the payload of a JWT (header.payload.signature), or null when the text is not
 * one. The signature is the server's business: it is not checked here.
 */
fun String.decodeAsJwt(): JwtClaims? = try {
    /**
     * Any text without exactly three dot-separated parts gives null; abc.def, for example, gives
     * null before decoding.
     */
    split('.').takeIf { it.size == 3 }?.let { JsonDeserializer.fromJson(it[1].fromBase64(), JwtClaims::class) }
} catch (e: Exception) {
    // Bad encoding or JSON in the payload also ends here as null.
    null
}
