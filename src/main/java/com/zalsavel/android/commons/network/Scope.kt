/*
 * Scopes passed to the client factory; toString returns each constant's own name.
 */
package com.zalsavel.android.commons.network

enum class Scope {
    CardPayment, Refund;

    override fun toString() = when (this) {
        CardPayment -> "CardPayment"
        Refund -> "Refund"
    }
}
