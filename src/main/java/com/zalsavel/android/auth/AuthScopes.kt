/*
 * Scope strings in ACCESS:RESOURCE form, passed as arrays to AuthUriManager and joined with spaces
 * into the scope query parameter by AuthUri. Most resources come as a READ/WRITE pair, while
 * ALL_INTERNAL, WRITE_REFUND and WRITE_REFUND2 stand alone.
 */
package com.zalsavel.android.auth

object AuthScopes {
    const val ALL_INTERNAL = "ALL:INTERNAL"

    const val WRITE_PAYMENT = "WRITE:PAYMENT"
    const val READ_PAYMENT = "READ:PAYMENT"

    const val WRITE_FINANCE = "WRITE:FINANCE"
    const val READ_FINANCE = "READ:FINANCE"

    const val WRITE_ONLINE_PAYMENT = "WRITE:ONLINEPAYMENT"
    const val READ_ONLINE_PAYMENT = "READ:ONLINEPAYMENT"

    const val WRITE_USER_INFO = "WRITE:USERINFO"
    const val READ_USER_INFO = "READ:USERINFO"

    const val WRITE_PURCHASE = "WRITE:PURCHASE"
    const val READ_PURCHASE = "READ:PURCHASE"

    const val WRITE_REFUND = "WRITE:REFUND"
    const val WRITE_REFUND2 = "WRITE:REFUND2"

    const val WRITE_PRODUCT = "WRITE:PRODUCT"
    const val READ_PRODUCT = "READ:PRODUCT"
}
