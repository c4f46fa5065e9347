/*
 * Declares three taxation types, NONE, VAT and SALES_TAX, with no behavior.
 */
package com.zalsavel.android.auth.model

enum class TaxationType {
  NONE,
  VAT,
  SALES_TAX
}
