/*
 * Holds three receipt-related boolean flags and carries them across Android parcels, with each
 * flag written as one byte and read back in the same order by the Parcel constructor. Equality and
 * hashing cover all three flags, so two instances with the same flags compare equal.
 */
package com.zalsavel.android.auth.model

import android.os.Parcel
import android.os.Parcelable

import java.util.Objects

class ReceiptSettingsImpl(
    override val showLegalDisclaimer: Boolean,
    override val isEmailSuggestionsDisabled: Boolean,
    override val isPhoneSuggestionsDisabled: Boolean): Parcelable, ReceiptSettings {

  /**
   * Reads bytes in the order writeToParcel writes them, and any nonzero byte becomes true.
   */
  constructor(parcel: Parcel) : this(
      parcel.readByte() != 0.toByte(),
      parcel.readByte() != 0.toByte(),
      parcel.readByte() != 0.toByte())

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    // The order here must match the Parcel constructor: disclaimer, then email, then phone.
    parcel.writeByte(if (showLegalDisclaimer) 1 else 0)
    parcel.writeByte(if (isEmailSuggestionsDisabled) 1 else 0)
    parcel.writeByte(if (isPhoneSuggestionsDisabled) 1 else 0)
  }

  override fun equals(other: Any?): Boolean {
    return other is ReceiptSettingsImpl &&
        other.showLegalDisclaimer == showLegalDisclaimer &&
        other.isEmailSuggestionsDisabled == isEmailSuggestionsDisabled &&
        other.isPhoneSuggestionsDisabled == isPhoneSuggestionsDisabled
  }

  override fun hashCode(): Int {
    return Objects.hash(showLegalDisclaimer, isEmailSuggestionsDisabled, isPhoneSuggestionsDisabled)
  }

  override fun describeContents(): Int {
    return 0
  }

  companion object CREATOR : Parcelable.Creator<ReceiptSettingsImpl> {
    override fun createFromParcel(parcel: Parcel): ReceiptSettingsImpl {
      return ReceiptSettingsImpl(parcel)
    }

    override fun newArray(size: Int): Array<ReceiptSettingsImpl?> {
      return arrayOfNulls(size)
    }
  }
}
