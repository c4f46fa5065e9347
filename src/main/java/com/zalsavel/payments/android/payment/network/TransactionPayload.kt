/*
 * Holds the protocol state and optional conversation result read by TransactionPayloadParser.
 */
package com.zalsavel.payments.android.payment.network

internal class TransactionPayload(val state: String?, val result: String?)
