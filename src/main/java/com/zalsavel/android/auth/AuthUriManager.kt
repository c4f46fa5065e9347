/*
 * Declares creation, decoding and removal of authorization URIs. getLoginUri and getVerifyUri take
 * an Activity class as location plus scopes, and return a Result wrapping an AuthUri. decodeState
 * maps a state string back to an AuthUri.State. The companion create wires the three repositories
 * and the client data into AuthUriManagerImpl.
 */
package com.zalsavel.android.auth

import android.app.Activity

import com.zalsavel.android.auth.repository.AuthUriRepository
import com.zalsavel.android.auth.repository.BaseUriRepository
import com.zalsavel.android.auth.repository.UserConfigRepository

import kotlin.reflect.KClass

interface AuthUriManager {
    fun getLoginUri(
        location: KClass<out Activity>,
        scopes: Array<String>,
        username: String?,
        queryParams: Map<String, String> = emptyMap()
    ): Result<AuthUri>

    fun getVerifyUri(
        location: KClass<out Activity>,
        scopes: Array<String>
    ): Result<AuthUri>

    fun decodeState(state: String): Result<AuthUri.State>

    fun deleteLoginUri()
    fun deleteVerifyUri()
    fun clear()

    companion object {
        fun create(
            baseUriRepository: BaseUriRepository,
            authUriRepository: AuthUriRepository,
            clientDataProvider: ClientDataProvider,
            userConfigRepository: UserConfigRepository
        ): AuthUriManager {
            return AuthUriManagerImpl(
                baseUriRepository,
                authUriRepository,
                clientDataProvider,
                userConfigRepository
            )
        }
    }
}
