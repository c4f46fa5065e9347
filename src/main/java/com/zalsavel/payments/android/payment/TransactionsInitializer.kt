/*
 * Defines the reader state manager that starts transactions, together with its one command and its
 * states. A transaction moves from Initializing to Initialized or InitializationFailed. When the
 * card offers several applications, the SelectExtApp state lists them and the SelectExtApp command
 * carries the cardholder's choice back.
 */
package com.zalsavel.payments.android.payment

import com.zalsavel.payments.android.readers.core.ReaderCommand
import com.zalsavel.payments.android.readers.core.ReaderStateManager
import java.util.UUID

/**
 * Starts a transaction on the reader: the vendor initializers watch for these states and talk to
 * the backend until the reader has the transaction running.
 */
interface TransactionsInitializer : ReaderStateManager {

    sealed class Command : ReaderCommand {
        /** The cardholder picked the card application [appId] for transaction [transactionId]. */
        class SelectExtApp(val transactionId: UUID, val appId: Int) : Command()
    }

    /**
     * Each state is also a TransactionReaderStates. Initialized is additionally the Preparing
     * state that the payment reacts to.
     */
    interface State : TransactionReaderStates {

        /** The reader is being prepared for the transaction. */
        interface Initializing : State

        /** The reader runs the transaction and waits for the card, so the payment asks for it. */
        interface Initialized : State, TransactionReaderStates.Preparing

        /** The card holds several payment applications and the cardholder picks one. */
        interface SelectExtApp : State {
            /**
             * The applications offered to the cardholder. The chosen one's id returns in
             * Command.SelectExtApp.
             */
            val apps: List<CardPaymentApp>
        }

        /**
         * The state when the reader could not be prepared for the transaction.
         */
        interface InitializationFailed : State
    }
}
