/*
 * Mapper that ignores any UserConfig, null included, and always returns null.
 */
package com.zalsavel.android.auth

import com.zalsavel.android.auth.model.UserConfig

internal object DiscardUserConfigMapper : (UserConfig?) -> Nothing? {
    override fun invoke(it: UserConfig?): Nothing? {
        return null
    }
}
