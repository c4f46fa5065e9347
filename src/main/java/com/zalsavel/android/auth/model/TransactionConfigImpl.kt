/*
 * Holds a two-level map from currency to string-keyed transaction entries, plus an idle time in
 * milliseconds and a set of reader names, and carries them across Android parcels. writeToParcel
 * flattens the map into a bundle of bundles keyed by currency, then writes the Long and the reader
 * list. The Parcel constructor reads these back in that same order. Equality and hashing cover the
 * map, the Long and the set.
 */
package com.zalsavel.android.auth.model

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable

import java.util.Objects

class TransactionConfigImpl(
    private val configByCurrency: Map<CurrencyId, Map<String, TransactionConfigEntryImpl?>>,
    override val paymentSessionMaxIdleTimeMs: Long,
    override val supportedReaders: Set<String>): Parcelable, TransactionConfig {

  override fun getConfigByCurrency() = configByCurrency

  constructor(parcel: Parcel) : this(
      {
        // Outer bundle is keyed by currency name, each value a bundle of entries
        val configByCurrency: MutableMap<CurrencyId, Map<String, TransactionConfigEntryImpl?>> = mutableMapOf()
        val bundle = parcel.readBundle(TransactionConfigImpl::class.java.classLoader)!!
        bundle.keySet().forEach {
          // first throws NoSuchElementException if a key matches no CurrencyId name, so one
          // unknown currency makes the whole read fail.
          val currency = enumValues<CurrencyId>().first { currency ->
            currency.name == it
          }
          val rawSupportedReaders = bundle.getBundle(it)
          val readers: MutableMap<String, TransactionConfigEntryImpl?> = mutableMapOf()
          // Entries stored with putParcelable(null) read back as null here, and their key is kept.
          rawSupportedReaders!!.keySet().forEach { reader ->
            val entry = rawSupportedReaders.getParcelable<TransactionConfigEntryImpl>(reader)
            readers[reader] = entry
          }
          configByCurrency[currency] = readers
        }
        configByCurrency
      }.invoke(),
      parcel.readLong(),
      parcel.createStringArrayList()!!.toSet())

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    val bundle = Bundle()
    getConfigByCurrency().forEach {
      // Each currency becomes a nested bundle keyed by its toString value, and the constructor
      // matches these keys against enum names.
      bundle.putBundle(it.key.toString(), {
        val innerBundle = Bundle()
        it.value.forEach {
          innerBundle.putParcelable(it.key, it.value)
        }

        innerBundle
      }.invoke())
    }

    parcel.writeBundle(bundle)
    parcel.writeLong(paymentSessionMaxIdleTimeMs)
    // The set is written as a list, and the constructor rebuilds a set from it after the Long has
    // been read.
    parcel.writeStringList(supportedReaders.toList())
  }

  override fun equals(other: Any?): Boolean {
    return other is TransactionConfigImpl &&
        other.getConfigByCurrency() == getConfigByCurrency() &&
        other.paymentSessionMaxIdleTimeMs == paymentSessionMaxIdleTimeMs &&
        other.supportedReaders == supportedReaders
  }

  override fun hashCode(): Int {
    return Objects.hash(getConfigByCurrency(), paymentSessionMaxIdleTimeMs, supportedReaders)
  }

  override fun describeContents(): Int {
    return 0
  }

  companion object CREATOR : Parcelable.Creator<TransactionConfigImpl> {
    override fun createFromParcel(parcel: Parcel): TransactionConfigImpl {
      return TransactionConfigImpl(parcel)
    }

    override fun newArray(size: Int): Array<TransactionConfigImpl?> {
      return arrayOfNulls(size)
    }
  }
}
