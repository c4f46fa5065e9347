/*
 * Declares storage for AuthUri values that are looked up and deleted by their concrete class, and
 * a create factory that returns AuthUriRepositoryImpl for a Context.
 */
package com.zalsavel.android.auth.repository

import android.content.Context
import com.zalsavel.android.auth.AuthUri
import kotlin.reflect.KClass

interface AuthUriRepository {

    companion object {
        fun create(context: Context): AuthUriRepository = AuthUriRepositoryImpl(context)
    }

    fun getAuthUri(type: KClass<out AuthUri>): AuthUri?

    @Throws(IllegalAccessException::class)
    fun saveAuthUri(authUri: AuthUri)

    fun deleteAuthUri(type: KClass<out AuthUri>)

}
