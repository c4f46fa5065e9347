/*
 * Exposes the account's non-null tss setting; the Impl data class holds it as a Parcelable.
 */
package com.zalsavel.android.auth.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

interface CashRegisterSettings : Parcelable {
    val tss: TssOptInOut
}

@Parcelize
data class CashRegisterSettingsImpl(override val tss: TssOptInOut) : CashRegisterSettings
