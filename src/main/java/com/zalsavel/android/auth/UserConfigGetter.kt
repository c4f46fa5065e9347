/*
 * Supplier that fetches the user config from the repository on each call.
 */
package com.zalsavel.android.auth

import com.zalsavel.android.auth.model.UserConfigImpl
import com.zalsavel.android.auth.repository.UserConfigRepository

/**
 * Calls a [UserConfigRepository] and returns its [Result].
 */
internal class UserConfigGetter(private val repository: UserConfigRepository) : () -> Result<UserConfigImpl> {
    /**
     * Returns the repository's Result as is, so a failure reaches the caller unchanged.
     */
    override fun invoke(): Result<UserConfigImpl> {
        return repository.getUserConfig()
    }
}
