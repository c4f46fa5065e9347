/*
 * Identifies a card payment application by numeric id and name.
 */
package com.zalsavel.payments.android.payment

interface CardPaymentApp {

    val id: Int

    val name: String

}
