/*
 * Holds the two VenmoQrc flags and lets Android pass them between components as a Parcelable. The
 * Parcel constructor must read the flags in the same order writeToParcel writes them: isEnabled
 * first, then isCheckoutEnabled, one byte each.
 */
package com.zalsavel.android.auth.model

import android.os.Parcel
import android.os.Parcelable

import java.util.Objects

class VenmoQrcSettingsImpl(override val isEnabled: Boolean,
                           override val isCheckoutEnabled: Boolean) : VenmoQrcSettings, Parcelable {

    /**
     * Any nonzero byte counts as true.
     */
    constructor(parcel: Parcel) : this(parcel.readByte() != 0.toByte(), parcel.readByte() != 0.toByte())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeByte((if (isEnabled) 1 else 0).toByte())
        parcel.writeByte((if (isCheckoutEnabled) 1 else 0).toByte())
    }

    /**
     * Equality requires this exact class, so another VenmoQrcSettings implementation with the same
     * flags is not equal.
     */
    override fun equals(other: Any?) =
            other is VenmoQrcSettingsImpl && other.isEnabled == isEnabled && other.isCheckoutEnabled == isCheckoutEnabled

    override fun hashCode() =
            Objects.hash(isEnabled, isCheckoutEnabled)

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<VenmoQrcSettingsImpl> {
        override fun createFromParcel(parcel: Parcel) =
                VenmoQrcSettingsImpl(parcel)

        override fun newArray(size: Int) = arrayOfNulls<VenmoQrcSettingsImpl>(size)
    }
}
