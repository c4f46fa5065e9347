/*
 * Parcelable contract for a tax code with an optional code and label.
 */
package com.zalsavel.android.auth.model

import android.os.Parcelable

interface TaxCode: Parcelable {
  val code:String?
  val label:String?
}
