package com.zalsavel.android.auth.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * What a login yields: the tokens and the user configuration loaded with them.
 */
@Parcelize
class AuthData(val tokens: OAuthTokens, val userConfig: UserConfigImpl) : Parcelable
