package com.zalsavel.android.auth

import com.zalsavel.android.auth.model.UserConfig
import com.zalsavel.android.auth.model.UserConfigImpl

/**
 * Ignores the given config and always returns the constant [impl].
 */
internal class ConstantUserConfigProvider(private val impl: UserConfigImpl) : (UserConfig?) -> UserConfigImpl {
    /**
     * Returns the same instance for every input, including null, so every caller shares one
     * object.
     */
    override fun invoke(config: UserConfig?): UserConfigImpl {
        return impl
    }
}
