/*
 * Says whether a gratuity value entered on the reader is the tip alone or the new total.
 */
package com.zalsavel.payments.android.payment

enum class GratuityRequestType {
    Extra,
    Total
}
