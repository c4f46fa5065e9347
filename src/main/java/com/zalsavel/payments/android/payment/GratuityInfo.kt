/*
 * Gratuity for a transaction: not requested, requested, or a Value carrying the amount.
 */
package com.zalsavel.payments.android.payment

sealed class GratuityInfo private constructor() {

    object NotRequested : GratuityInfo()

    object Requested : GratuityInfo()

    class Value(val amount: Long) : GratuityInfo()

}
