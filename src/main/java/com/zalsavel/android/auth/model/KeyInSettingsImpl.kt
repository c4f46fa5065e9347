/*
 * Immutable value holding the three key-in flags, with value equality and Parcel serialization as
 * three bytes. writeToParcel and the Parcel constructor must agree on field order, and CREATOR is
 * what Android uses to rebuild instances.
 */
package com.zalsavel.android.auth.model

import android.os.Parcel
import android.os.Parcelable
import java.util.Objects

internal class KeyInSettingsImpl(
    override val isEnabled: Boolean,
    override val isCheckoutEnabled: Boolean,
    override val isActivated: Boolean
) : KeyInSettings {

    /**
     * Reads three bytes in the order writeToParcel writes them: isEnabled, isCheckoutEnabled,
     * isActivated. A nonzero byte is true, so swapping two writes would silently swap the flags.
     */
    constructor(parcel: Parcel) : this(
        parcel.readByte() != 0.toByte(),
        parcel.readByte() != 0.toByte(),
        parcel.readByte() != 0.toByte()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeByte(if (isEnabled) 1 else 0)
        parcel.writeByte(if (isCheckoutEnabled) 1 else 0)
        parcel.writeByte(if (isActivated) 1 else 0)
    }

    override fun equals(other: Any?): Boolean {
        // Unlike the gift card and invoice classes, equality accepts any KeyInSettings
        // implementation with the same three flags, not only this class.
        return other is KeyInSettings
            && other.isEnabled == isEnabled
            && other.isCheckoutEnabled == isCheckoutEnabled
            && other.isActivated == isActivated
    }

    override fun hashCode(): Int {
        return Objects.hash(isEnabled, isCheckoutEnabled, isActivated)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<KeyInSettingsImpl> {
        override fun createFromParcel(parcel: Parcel): KeyInSettingsImpl {
            return KeyInSettingsImpl(parcel)
        }

        override fun newArray(size: Int): Array<KeyInSettingsImpl?> {
            return arrayOfNulls(size)
        }
    }
}
