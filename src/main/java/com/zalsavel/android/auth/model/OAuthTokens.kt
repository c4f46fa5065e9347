/*
 * Parcelable token data; isExpired is computed from the fields at each call.
 */
package com.zalsavel.android.auth.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize
import java.util.Date

/**
 * An access token with its expiry and scopes, and the refresh token that renews it.
 */
@Parcelize
data class OAuthTokens(
    val accessToken: String? = null,
    val refreshToken: String? = null,
    val expirationDate: Date = Date(0),
    val scopes: List<String> = emptyList()
) : Parcelable {

    /**
     * Expired without an access token or once the expiry is not after now; the default Date(0)
     * always counts as expired.
     */
    val isExpired: Boolean
        get() = accessToken == null || !expirationDate.after(Date())
}
