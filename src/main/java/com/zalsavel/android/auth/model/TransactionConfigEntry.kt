/*
 * Parcelable contract for optional transaction amount limits and a card-entry regex pattern.
 */
package com.zalsavel.android.auth.model

import android.os.Parcelable

interface TransactionConfigEntry: Parcelable {
  val minTransactionAmount: Long?
  val maxTransactionAmount: Long?
  val cardHolderEntryPanRegex: String?
}
