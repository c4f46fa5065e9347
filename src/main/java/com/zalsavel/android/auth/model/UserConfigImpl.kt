/*
 * Parcelable value bundling a UserInfoImpl, two hash strings and a TransactionConfigImpl.
 * writeToParcel writes the four fields in order, and the Parcel constructor reads them back in
 * that same order. Equality and hashing cover all four fields, so the config comparison goes
 * through TransactionConfigImpl's map-based equals.
 */
package com.zalsavel.android.auth.model

import android.os.Parcel
import android.os.Parcelable

import java.util.Objects

class UserConfigImpl(
    override val userInfo: UserInfoImpl,
    override val userInfoHash: String,
    override val transactionConfigHash: String,
    override val transactionConfig: TransactionConfigImpl): Parcelable, UserConfig {

  /**
   * Every field is non-null, so a null read from the parcel throws NullPointerException here
   * instead of building a partial object.
   */
  constructor(parcel: Parcel) : this(parcel.readParcelable(UserInfoImpl::class.java.classLoader)!!,
      parcel.readString()!!,
      parcel.readString()!!,
      parcel.readParcelable(TransactionConfigImpl::class.java.classLoader)!!)

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    // Nested objects are written with their class name, so reading them needs a class loader that
    // can find those classes.
    parcel.writeParcelable(userInfo, flags)
    parcel.writeString(userInfoHash)
    parcel.writeString(transactionConfigHash)
    parcel.writeParcelable(transactionConfig, flags)
  }

  override fun equals(other: Any?): Boolean {
    return other is UserConfigImpl &&
        other.userInfo == userInfo &&
        other.userInfoHash == userInfoHash &&
        other.transactionConfigHash == transactionConfigHash &&
        other.transactionConfig == transactionConfig
  }

  override fun hashCode(): Int {
    return Objects.hash(userInfo, userInfoHash, transactionConfigHash, transactionConfig)
  }

  override fun describeContents(): Int {
    return 0
  }

  companion object CREATOR : Parcelable.Creator<UserConfigImpl> {
    override fun createFromParcel(parcel: Parcel): UserConfigImpl {
      return UserConfigImpl(parcel)
    }

    override fun newArray(size: Int): Array<UserConfigImpl?> {
      return arrayOfNulls(size)
    }
  }
}
