/*
 * Declares the contract for starting Datecs transactions: the commands the initializer emits and
 * the two extra states it can report. Callers obtain an instance through the companion invoke,
 * which returns DatecsTransactionsInitializerImpl without exposing that type. The file also
 * defines timeout values in seconds and the TYPE parameter values for the init transaction
 * command.
 */
package com.zalsavel.payments.android.payment.vendors.datecs

import com.zalsavel.android.auth.model.UserConfig
import com.zalsavel.android.commons.network.Network
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.payments.android.payment.PaymentMethod
import com.zalsavel.payments.android.payment.TransactionConfig
import com.zalsavel.payments.android.payment.TransactionFailureReason
import com.zalsavel.payments.android.payment.TransactionsInitializer
import com.zalsavel.payments.android.readers.core.ParametrisedCommand
import com.zalsavel.payments.android.readers.core.ReaderCommand
import com.zalsavel.payments.android.readers.core.Translations
import java.util.Calendar
import java.util.UUID

internal interface DatecsTransactionsInitializer : TransactionsInitializer {

    /**
     * Exactly four cases: run a parametrised reader command with a context string, ask for
     * authorization or validation with the transaction id, config and raw response chunks, or fail
     * with a reason.
     */
    sealed class Command : ReaderCommand {
        class RunCommand(
            val command: ParametrisedCommand.Builder,
            val context: String
        ) : Command()

        class RequestAuth(
            val transactionId: UUID,
            val config: TransactionConfig,
            val response: List<ByteArray>
        ) : Command()

        class RequestValidation(
            val transactionId: UUID,
            val config: TransactionConfig,
            val response: List<ByteArray>
        ) : Command()

        class Failed(val reason: TransactionFailureReason) : Command()
    }

    /**
     * Both states expose the same four members: context, payment method, the raw response chunks
     * and descriptor byte arrays.
     */
    interface State : TransactionsInitializer.State {
        interface TransactionCanceled : State {
            val context: String
            val method: PaymentMethod
            val response: List<ByteArray>
            val descriptors: List<ByteArray>
        }

        interface TransactionConfirmed : State {
            val context: String
            val response: List<ByteArray>
            val method: PaymentMethod
            val descriptors: List<ByteArray>
        }
    }

    companion object {

        /**
         * The operator form lets callers write DatecsTransactionsInitializer(...) like a
         * constructor.
         */
        internal operator fun invoke(
            network: Network,
            calendarFactory: () -> Calendar,
            translations: Translations,
            eventsLoop: EventsLoop,
            profile: com.zalsavel.android.commons.state.State<UserConfig?>
        ): DatecsTransactionsInitializer =
            DatecsTransactionsInitializerImpl(
                network,
                calendarFactory,
                translations,
                eventsLoop,
                profile
            )
    }
}

/**
 * The shortened timeout is half of the full 60-second one.
 */
private const val TRANSACTION_SHORTEN_TIMEOUT_SEC = 30
private const val TRANSACTION_TIMEOUT_SEC = 60
// Values of the TYPE parameter of the init transaction command
private const val TRANSACTION_TYPE_NO_SCA_CHALLENGE = 0x00
private const val TRANSACTION_TYPE_SCA_CHALLENGE = 0x01
