/*
 * Declares the contract between a Miura reader and its online PIN handler: the states the reader
 * publishes and the commands sent back to it. CheckingOnlinePin supplies the command list, and
 * each OnlinePinResponse carries that list with the newest response and the earlier ones. The
 * commands run the next PIN command with the responses gathered so far, run online authorisation
 * with the whole list, or finish with all responses.
 */
package com.zalsavel.payments.android.payment.vendors.miura

import com.zalsavel.payments.android.payment.TransactionConfig
import com.zalsavel.payments.android.payment.TransactionReaderStates
import com.zalsavel.payments.android.readers.core.ParametrisedCommand
import com.zalsavel.payments.android.readers.core.ReaderCommand
import com.zalsavel.payments.android.readers.core.ReaderStateManager
import java.util.UUID

internal interface MiuraPinEntranceManager : ReaderStateManager {

    interface State : TransactionReaderStates.PinEntrance {

        val transactionConfig: TransactionConfig

        /**
         * Nested in State but extends Authorizing rather than State.
         */
        interface CheckingOnlinePin : TransactionReaderStates.Authorizing {

            val commands: List<ParametrisedCommand>
        }

        interface OnlinePinResponse : State {

            val commands: List<ParametrisedCommand>

            val response: ByteArray

            val responses: List<ByteArray>
        }
    }

    sealed class Command : ReaderCommand {

        class OnlinePinDone(
            val transactionId: UUID,
            val responses: List<ByteArray>
        ) : Command()

        class RunOnlineAuth(
            val transactionId: UUID,
            val commands: List<ParametrisedCommand>,
            val config: TransactionConfig
        ) : Command()

        class RunOnlinePinCommand(
            val transactionId: UUID,
            val command: ParametrisedCommand,
            val responses: List<ByteArray>
        ) : Command()
    }
}
