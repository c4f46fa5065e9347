/*
 * Nine constants holding no data beyond their names and order.
 */
package com.zalsavel.android.auth.model

/**
 * The payment types an account can have enabled.
 */
enum class PaymentType {
    CARD, CASH, INVOICE, GIFTCARD, KLARNA, VENMO_QRC, PAYPAL_QRC, MOBILE, CUSTOM
}
