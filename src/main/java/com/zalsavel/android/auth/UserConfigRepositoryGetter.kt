/*
 * Supplier that queries the repository for the user config each time it is invoked.
 */
package com.zalsavel.android.auth

import com.zalsavel.android.auth.model.UserConfigImpl
import com.zalsavel.android.auth.repository.UserConfigRepository

/**
 * Fetches the [UserConfigImpl] from the [UserConfigRepository]
 */
internal class UserConfigRepositoryGetter(private val repository: UserConfigRepository) : () -> Result<UserConfigImpl> {
    /**
     * No caching or mapping here: the repository's Result, success or failure, is returned
     * directly.
     */
    override fun invoke(): Result<UserConfigImpl> {
        return repository.getUserConfig()
    }
}
