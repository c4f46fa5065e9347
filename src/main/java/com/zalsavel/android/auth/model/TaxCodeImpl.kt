/*
 * Parcelable value holding a nullable code and label. Both are written and read as two strings in
 * the same order, and equality and hashing cover both fields.
 */
package com.zalsavel.android.auth.model

import android.os.Parcel
import android.os.Parcelable

import java.util.Objects

class TaxCodeImpl(
    override val code: String?,
    override val label: String?): Parcelable, TaxCode {

  /**
   * Reads code then label, matching writeToParcel, and a null string that was written reads back
   * as null.
   */
  constructor(parcel: Parcel) : this(
      parcel.readString(),
      parcel.readString())

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeString(code)
    parcel.writeString(label)
  }

  /**
   * Only another TaxCodeImpl can be equal, not other TaxCode implementations.
   */
  override fun equals(other: Any?): Boolean {
    return other is TaxCodeImpl &&
        other.code == code &&
        other.label == label
  }

  override fun hashCode(): Int {
    return Objects.hash(code, label)
  }

  override fun describeContents(): Int {
    return 0
  }

  companion object CREATOR : Parcelable.Creator<TaxCodeImpl> {
    override fun createFromParcel(parcel: Parcel): TaxCodeImpl {
      return TaxCodeImpl(parcel)
    }

    override fun newArray(size: Int): Array<TaxCodeImpl?> {
      return arrayOfNulls(size)
    }
  }
}
