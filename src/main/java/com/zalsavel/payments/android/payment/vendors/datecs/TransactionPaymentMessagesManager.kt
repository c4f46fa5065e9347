/*
 * Defines how a reader-state manager handles messages a Datecs reader sends while a transaction is
 * being prepared: the message kinds, the command sent back to the reader and the reader state that
 * carries a message. The companion object is itself a function of an EventsLoop, so calling the
 * interface name with a loop builds the implementation.
 */
package com.zalsavel.payments.android.payment.vendors.datecs

import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.payments.android.payment.TransactionInfo
import com.zalsavel.payments.android.payment.TransactionReaderStates
import com.zalsavel.payments.android.readers.core.ReaderCommand
import com.zalsavel.payments.android.readers.core.ReaderStateManager

internal interface TransactionPaymentMessagesManager : ReaderStateManager {

    enum class MessageType {
        InsertCard, UseAnotherCard, OnDeviceCVMRequired
    }

    sealed class Command : ReaderCommand {
        /**
         * Carries the transaction info after the card entry status has been recorded; toString
         * leaves the info out of logs.
         */
        class ContinueTransaction(val transaction: TransactionInfo) : Command() {
            override fun toString(): String = "ContinueTransaction"
        }
    }

    interface State : TransactionReaderStates.Preparing {
        interface MessageFromReader : State {
            val message: MessageType
        }
    }

    companion object : (EventsLoop) -> TransactionPaymentMessagesManager by { TransactionPaymentMessagesManagerImpl(it) }
}
