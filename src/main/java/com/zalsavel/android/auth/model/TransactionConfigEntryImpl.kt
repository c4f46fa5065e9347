/*
 * Parcelable value with two nullable Long amounts and a nullable regex string. The Parcel
 * constructor reads the fields in the same order writeToParcel writes them, and equality and
 * hashing cover all three.
 */
package com.zalsavel.android.auth.model

import android.os.Parcel
import android.os.Parcelable

import java.util.Objects

class TransactionConfigEntryImpl(
    override val minTransactionAmount: Long?,
    override val maxTransactionAmount: Long?,
    override val cardHolderEntryPanRegex: String?): Parcelable, TransactionConfigEntry {

  /**
   * readValue keeps null distinct from zero, and the safe cast turns any value that is not a Long
   * into null instead of throwing.
   */
  constructor(parcel: Parcel) : this(
      parcel.readValue(Long::class.java.classLoader) as? Long,
      parcel.readValue(Long::class.java.classLoader) as? Long,
      parcel.readString())

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    // writeValue tags each value with its type, so a null limit survives the round trip instead of
    // becoming 0.
    parcel.writeValue(minTransactionAmount)
    parcel.writeValue(maxTransactionAmount)
    parcel.writeString(cardHolderEntryPanRegex)
  }

  override fun equals(other: Any?): Boolean {
    return other is TransactionConfigEntryImpl &&
        other.minTransactionAmount == minTransactionAmount &&
        other.maxTransactionAmount == maxTransactionAmount &&
        other.cardHolderEntryPanRegex == cardHolderEntryPanRegex
  }

  override fun hashCode(): Int {
    return Objects.hash(minTransactionAmount, maxTransactionAmount, cardHolderEntryPanRegex)
  }

  override fun describeContents(): Int {
    return 0
  }

  companion object CREATOR : Parcelable.Creator<TransactionConfigEntryImpl> {
    override fun createFromParcel(parcel: Parcel): TransactionConfigEntryImpl {
      return TransactionConfigEntryImpl(parcel)
    }

    override fun newArray(size: Int): Array<TransactionConfigEntryImpl?> {
      return arrayOfNulls(size)
    }
  }
}
