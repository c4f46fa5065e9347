/*
 * Defines the user-configuration store: write, read, read without fetching, sync with an optional
 * force flag, and delete. The factory wires UserConfigRepositoryImpl from a context, a client-data
 * provider and an API service.
 */
package com.zalsavel.android.auth.repository

import android.content.Context
import com.zalsavel.android.auth.ClientDataProvider
import com.zalsavel.android.auth.Result
import com.zalsavel.android.auth.model.UserConfigImpl
import com.zalsavel.android.auth.services.ApiService

interface UserConfigRepository {
    @Throws(IllegalAccessException::class)
    fun setUserConfig(userConfig: UserConfigImpl)
    fun getUserConfig(): Result<UserConfigImpl>
    fun getCachedUserConfig(): UserConfigImpl?
    fun syncUserConfig(force: Boolean): Result<UserConfigImpl>
    fun deleteUserConfig()

    companion object {
        fun create(context: Context, clientDataProvider: ClientDataProvider, apiService: ApiService): UserConfigRepository =
            UserConfigRepositoryImpl(context, clientDataProvider, apiService)
    }
}
