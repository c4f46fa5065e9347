/*
 * Display details of a card, holding only the last digits of its number.
 */
package com.zalsavel.payments.android.payment

class CardInfo(
    val cardHolderName: String,
    val cardLastDigits: String,
    val cardType: String,
)
