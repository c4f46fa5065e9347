/*
 * Immutable transaction configuration whose only operation, mutate, returns a copy with a new
 * context string while keeping the same descriptors, payment method and network client.
 */
package com.zalsavel.payments.android.payment

import com.zalsavel.android.commons.network.NetworkClient

internal class TransactionConfigImpl(
    override val context: String,
    override val descriptors: List<ByteArray>,
    override val method: PaymentMethod,
    override val networkClient: NetworkClient
) : TransactionConfig() {

    /**
     * The descriptors list is passed by reference, so the copy and the original share the same
     * list and byte arrays.
     */
    override fun mutate(context: String): TransactionConfig =
        TransactionConfigImpl(
            context = context,
            descriptors = descriptors,
            method = method,
            networkClient = networkClient
        )
}
