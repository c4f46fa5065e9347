/*
 * Parcelable contract for per-currency maps of string-keyed entries, an idle time and reader
 * names.
 */
package com.zalsavel.android.auth.model

import android.os.Parcelable

interface TransactionConfig : Parcelable {
  fun getConfigByCurrency(): Map<CurrencyId, Map<String, TransactionConfigEntry?>>
  val paymentSessionMaxIdleTimeMs: Long
  val supportedReaders: Set<String>
}
