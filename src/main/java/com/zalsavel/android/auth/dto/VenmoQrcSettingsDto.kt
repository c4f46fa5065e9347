/*
 * Holds two nullable flags under lower-camel-case ParameterName keys, with equals and hashCode
 * over both, so instances with the same pair of values, null included, compare equal and hash
 * alike.
 */
package com.zalsavel.android.auth.dto

import com.zalsavel.android.annotations.ParameterName

class VenmoQrcSettingsDto(
    @ParameterName(name = "enabled") val isEnabled: Boolean?,
    @ParameterName(name = "checkoutEnabled") val isCheckoutEnabled: Boolean?
) {

    override fun equals(other: Any?): Boolean {
        if (other !is VenmoQrcSettingsDto) return false

        return other.isEnabled == isEnabled &&
            other.isCheckoutEnabled == isCheckoutEnabled
    }

    override fun hashCode(): Int {
        return java.util.Objects.hash(
            isEnabled,
            isCheckoutEnabled
        )
    }

}
