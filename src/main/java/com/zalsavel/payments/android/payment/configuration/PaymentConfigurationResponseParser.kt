/*
 * Contract for turning a reply string into a PaymentConfigurationResponse; create returns the
 * default implementation.
 */
package com.zalsavel.payments.android.payment.configuration

import java.io.IOException

interface PaymentConfigurationResponseParser {

    @Throws(IOException::class)
    fun parse(json: String): PaymentConfigurationResponse

    companion object {
        fun create(): PaymentConfigurationResponseParser = PaymentConfigurationResponseParserImpl()
    }

}
