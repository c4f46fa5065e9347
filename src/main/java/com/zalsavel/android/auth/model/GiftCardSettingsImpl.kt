/*
 * Immutable value holding the two gift card flags, with value equality and Parcel serialization as
 * two bytes. writeToParcel and the Parcel constructor must agree on field order, and CREATOR is
 * what Android uses to rebuild instances.
 */
package com.zalsavel.android.auth.model

import android.os.Parcel
import android.os.Parcelable
import java.util.Objects

internal class GiftCardSettingsImpl(
    override val isEnabled: Boolean,
    override val isCheckoutEnabled: Boolean
) : GiftCardSettings {

    /**
     * Reads isEnabled and then isCheckoutEnabled, matching writeToParcel. Any nonzero byte counts
     * as true.
     */
    constructor(parcel: Parcel) : this(
        parcel.readByte() != 0.toByte(),
        parcel.readByte() != 0.toByte()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeByte(if (isEnabled) 1 else 0)
        parcel.writeByte(if (isCheckoutEnabled) 1 else 0)
    }

    override fun equals(other: Any?): Boolean {
        // Equality requires this exact class, so another GiftCardSettings implementation with
        // equal flags is not equal.
        return other is GiftCardSettingsImpl
            && other.isEnabled == isEnabled
            && other.isCheckoutEnabled == isCheckoutEnabled
    }

    override fun hashCode(): Int {
        return Objects.hash(isEnabled, isCheckoutEnabled)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<GiftCardSettingsImpl> {
        override fun createFromParcel(parcel: Parcel): GiftCardSettingsImpl {
            return GiftCardSettingsImpl(parcel)
        }

        override fun newArray(size: Int): Array<GiftCardSettingsImpl?> {
            return arrayOfNulls(size)
        }
    }
}
