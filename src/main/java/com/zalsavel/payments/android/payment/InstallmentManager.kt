/*
 * Declares the commands and reader states that drive installment and card-type selection for a
 * transaction.
 */
package com.zalsavel.payments.android.payment

import com.zalsavel.payments.android.readers.core.ReaderCommand
import com.zalsavel.payments.android.readers.core.ReaderStateManager
import java.util.UUID

interface InstallmentManager : ReaderStateManager {
    /**
     * SetFinalAmount and Failed end the step, WaitForInstallment offers options with a message,
     * and SelectInstallment carries one chosen option by transaction id.
     */
    sealed class Command : ReaderCommand {
        class SetFinalAmount(val transaction: TransactionInfo) : Command()
        class Failed(val transactionId: UUID, val reason: TransactionFailureReason) : Command()
        class SelectInstallment(val id: UUID, val option: InstallmentOption) : Command()
        class WaitForInstallment(val id: UUID, val options: List<InstallmentOption>, val message: String) : Command()
    }

    interface State : TransactionReaderStates.SelectingInstallment {
        interface WaitingForInstallment : State

        /**
         * This type extends TransactionReaderStates directly, not State, and exposes the option
         * that was picked.
         */
        interface InstallmentSelected : TransactionReaderStates {
            val option: InstallmentOption
        }
    }
}
