package com.zalsavel.payments.android.payment

/**
 * Set of payment methods that are supported by SDK
 */
enum class PaymentMethod {

    /**
     * Card read from its chip.
     */
    Chip,

    Swipe,

    /**
     * Contactless payment.
     */
    Contactless

}
