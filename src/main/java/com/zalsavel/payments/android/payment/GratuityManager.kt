/*
 * Declares the reader state manager that asks for a gratuity during a transaction, together with
 * its reader states, the commands it accepts and its result codes. Commands carry either the
 * transaction or its id, so results can be matched to the right payment. RequestGratuity also
 * carries a parametrised command builder for the reader. A provided gratuity comes with a status
 * saying whether entry ended normally, timed out, was canceled, or failed.
 */
package com.zalsavel.payments.android.payment

import com.zalsavel.payments.android.readers.core.ParametrisedCommand
import com.zalsavel.payments.android.readers.core.ReaderCommand
import com.zalsavel.payments.android.readers.core.ReaderStateManager
import java.util.UUID

interface GratuityManager : ReaderStateManager {

    /**
     * Reported alongside the amount in GratuityProvided.
     */
    enum class GratuityStatus {
        Ok,
        Timeout,
        Canceled,
        GeneralError,
    }

    /**
     * Nests under the shared RequestingGratuity transaction state, so anything watching
     * transaction states also sees these.
     */
    interface State : TransactionReaderStates.RequestingGratuity {

        /**
         * Uses the invalid-value state shared by all transactions rather than extending State.
         */
        interface ShowingError : TransactionReaderStates.RequestingGratuity.GratuityValueInvalid

        interface GratuityProvided : State {
            val gratuity: Long
            val status: GratuityStatus
        }

        /**
         * Extends only TransactionReaderStates, not State, so it is not a RequestingGratuity
         * state.
         */
        interface HasGratuityValue : TransactionReaderStates

    }

    sealed class Command : ReaderCommand {

        class RequestGratuity(
            val transaction: TransactionInfo,
            val requestType: GratuityRequestType,
            val command: ParametrisedCommand.Builder,
        ) : Command() {
            /**
             * Adds the request type name, while the other commands print a fixed label or their
             * error.
             */
            override fun toString(): String {
                return "GratuityManager.RequestGratuity(" + requestType.name + ")"
            }
        }

        class SetGratuityValue(val transaction: TransactionInfo) : Command() {
            override fun toString(): String {
                return "GratuityManager.SetGratuityValue"
            }
        }

        class ShowErrorMessage(
            val transactionId: UUID,
            val message: String,
            val error: GratuityValueError,
        ) : Command() {
            override fun toString(): String {
                return "GratuityManager.ShowErrorMessage($error)"
            }
        }

        class Failed(
            val transactionId: UUID,
            val reason: TransactionFailureReason,
        ) : Command() {
            override fun toString(): String {
                return "GratuityManager.Failed"
            }
        }

    }

}

/**
 * Task name prefix, then timeouts in seconds: 180 for a gratuity request and 3 for showing an
 * error message.
 */
private const val GRATUITY_TASK_PREFIX = "GRATUITY_MANAGER_"

private const val GRATUITY_REQUEST_TIMEOUT_SEC = 180

private const val ERROR_MESSAGE_TIMEOUT_SEC = 3L
