/*
 * Plugs into the network layer's Authenticator hook: given a response, it returns the request to
 * send next, chosen by the refresh result.
 */
package com.zalsavel.android.auth.http

import com.zalsavel.android.auth.Result
import com.zalsavel.android.auth.ZalsaVelAuthInternal
import com.zalsavel.android.net.Authenticator
import com.zalsavel.android.net.Request
import com.zalsavel.android.net.Response

/**
 * Answers a 401 by refreshing the access token and sending the request again with the new one.
 * When the refresh fails the request goes again unchanged, and its 401 stands.
 */
internal class ZalsaVelAuthenticator(private val auth: ZalsaVelAuthInternal) : Authenticator {

    /**
     * On success a new request is built from the original with the new access token as its Bearer
     * value.
     */
    override fun authenticate(response: Response<*>): Request =
        when (val tokens = auth.refreshAccessToken()) {
            is Result.Success -> response.request.newBuilder()
                .setHeader(HEADER_AUTHORIZATION, "Bearer ${tokens.data.accessToken}")
                .build()
            is Result.Failure -> response.request
        }

    companion object {
        const val HEADER_AUTHORIZATION = "Authorization"
    }
}
