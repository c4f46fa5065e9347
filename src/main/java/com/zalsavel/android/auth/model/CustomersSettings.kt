/*
 * One non-null enabled flag, unlike the nullable one in the response DTO, made Parcelable through
 * the Impl.
 */
package com.zalsavel.android.auth.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

interface CustomersSettings : Parcelable {
    val isEnabled: Boolean
}

@Parcelize
data class CustomersSettingsImpl(override val isEnabled: Boolean) : CustomersSettings
