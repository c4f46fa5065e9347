/*
 * Card kinds, where toString returns exactly each constant's own name.
 */
package com.zalsavel.payments.android.payment

enum class CardType {
    Debit,
    Credit,
    Any;

    override fun toString(): String =
        when (this) {
            Debit -> "Debit"
            Credit -> "Credit"
            Any -> "Any"
        }
}
