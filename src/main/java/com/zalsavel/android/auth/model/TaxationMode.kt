/*
 * Declares the two taxation modes, INCLUSIVE and EXCLUSIVE, with no behavior attached.
 */
package com.zalsavel.android.auth.model

enum class TaxationMode {
  INCLUSIVE,
  EXCLUSIVE
}
