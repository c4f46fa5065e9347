/*
 * Holds the four strings read by TransactionDeclinedPayloadParser from a declined-transaction
 * response.
 */
package com.zalsavel.payments.android.payment.network

internal class TransactionDeclinedPayload(val state: String?, val result: String?, val title: String?, val description: String?)
