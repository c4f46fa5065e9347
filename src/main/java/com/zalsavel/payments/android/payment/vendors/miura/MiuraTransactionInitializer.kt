/*
 * Declares the reader-specific states and commands layered on the generic transaction initializer
 * contract. Each nested State interface refines a generic Initializing or InitializationFailed
 * state with the raw byte payloads it carries, so consumers can still treat it as the generic
 * state. Command is a sealed hierarchy of ReaderCommand values, each tagged with a transaction
 * UUID and carrying the events, responses, config or command builder that step needs. Because it
 * is sealed, a when over Command can be exhaustive.
 */
package com.zalsavel.payments.android.payment.vendors.miura

import com.zalsavel.payments.android.payment.TransactionApprovedPayload
import com.zalsavel.payments.android.payment.TransactionConfig
import com.zalsavel.payments.android.payment.TransactionFailureReason
import com.zalsavel.payments.android.payment.TransactionsInitializer
import com.zalsavel.payments.android.readers.core.ParametrisedCommand
import com.zalsavel.payments.android.readers.core.ReaderCommand
import java.util.UUID

internal interface MiuraTransactionInitializer : TransactionsInitializer {
    interface State : TransactionsInitializer.State {
        interface BatteryInfo : TransactionsInitializer.State.Initializing {
            val events: List<ByteArray>
            val response: ByteArray
        }

        interface HardwareInfo : TransactionsInitializer.State.Initializing {
            val events: List<ByteArray>
            val response: ByteArray
        }

        interface SoftwareInfo : TransactionsInitializer.State.Initializing {
            val events: List<ByteArray>
            val response: ByteArray
        }

        /**
         * Unlike the info states, this carries no events list, only the response and the config
         * the swipe was started with.
         */
        interface SwipeTransactionStarted: TransactionsInitializer.State.Initializing {
            val response: ByteArray
            val transactionConfig: TransactionConfig
        }

        interface ReadingCard: TransactionsInitializer.State.Initializing {
            val cardEvent: ByteArray
        }

        /**
         * Adds a numeric status to the generic failure state so the code handling the failure can
         * tell failures apart.
         */
        interface InitializationFailed : TransactionsInitializer.State.InitializationFailed {
            val status: Int
        }
    }

    sealed class Command: ReaderCommand {
        class ShowReadingCardMessage(
            val transactionId: UUID,
            val message: String,
            val cardEvent: ByteArray
        ): Command()

        class DoSoftReset(
            val transactionId: UUID,
            val events: List<ByteArray>
        ) : Command()

        class FetchInfo(
            val transactionId: UUID,
            val events: List<ByteArray>
        ) : Command()

        class FetchBatteryState(
            val transactionId: UUID,
            val events: List<ByteArray>
        ) : Command()

        /**
         * The only command with both a ParametrisedCommand.Builder and an events list;
         * StartSwipeTransaction has a builder but no events.
         */
        class StartEmvTransaction(
            val transactionId: UUID,
            val transactionConfig: TransactionConfig,
            val command: ParametrisedCommand.Builder,
            val message: String,
            val events: List<ByteArray>
        ) : Command()

        class StartSwipeTransaction(
            val transactionId: UUID,
            val command: ParametrisedCommand.Builder,
            val config: TransactionConfig
        ) : Command()

        class AuthRequired(
            val transactionId: UUID,
            val message: String,
            val config: TransactionConfig,
            val responses: List<ByteArray>
        ) : Command()

        /**
         * Names its UUID id rather than transactionId, so code matching on commands must read it
         * under that name.
         */
        class SkipOnlineAuth(
            val id: UUID,
            val config: TransactionConfig,
            val payload: TransactionApprovedPayload
        ) : Command()

        class Failed(
            val transactionId: UUID,
            val reason: TransactionFailureReason
        ) : Command()
    }
}
