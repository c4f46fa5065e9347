/*
 * Describes the data one card payment carries between reader and backend. The fields are
 * read-only, and a new backend context goes in only through mutate, which returns a
 * TransactionConfig.
 */
package com.zalsavel.payments.android.payment

import com.zalsavel.android.commons.network.NetworkClient

/**
 * What a transaction carries between the reader and the backend: the conversation context the
 * backend gave last, the payment descriptors read from the reader, the payment method and the
 * client of the card-payment backend.
 */
abstract class TransactionConfig {
    abstract val context: String
    abstract val descriptors: List<ByteArray>
    abstract val method: PaymentMethod
    abstract val networkClient: NetworkClient

    /** The same config with the backend's next conversation context. */
    abstract fun mutate(context: String): TransactionConfig

    companion object {
        /**
         * The companion's invoke lets module code write TransactionConfig(context, connectivity,
         * method, client) like a constructor call; it builds a TransactionConfigImpl, and being
         * internal, it can't be called outside the module.
         */
        internal operator fun invoke(
            context: String,
            connectivity: List<ByteArray>,
            paymentMethod: PaymentMethod,
            networkClient: NetworkClient
        ): TransactionConfig = TransactionConfigImpl(context, connectivity, paymentMethod, networkClient)
    }
}
