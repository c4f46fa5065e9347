/*
 * Plain result of parsing a server reply: the response code, the account-type flag, and optional
 * gratuity and installment sections, with the gratuity style kept as a raw string.
 */
package com.zalsavel.payments.android.payment.configuration

class PaymentConfigurationResponse(val code: Int,
                                   val accountTypeSelectionEnabled:Boolean,
                                   val gratuity:GratuityConfiguration?,
                                   val installments:InstallmentsConfiguration?) {

    class InstallmentsConfiguration(val options:IntArray,val minAmount:Int)

    class GratuityConfiguration(val style: String,  val minimumVersion: String)
}
