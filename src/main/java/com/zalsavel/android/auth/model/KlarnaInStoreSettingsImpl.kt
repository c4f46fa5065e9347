/*
 * Parcelable data class with three non-null flags and value-based equality.
 */
package com.zalsavel.android.auth.model

import kotlinx.android.parcel.Parcelize

@Parcelize
data class KlarnaInStoreSettingsImpl(
    override val isEnabled: Boolean,
    override val isCheckoutEnabled: Boolean,
    override val isActivated: Boolean
) : KlarnaInStoreSettings
