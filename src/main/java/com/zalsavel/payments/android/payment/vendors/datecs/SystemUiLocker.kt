/*
 * Declares the contract of a locker built over a SystemUi and an events loop, together with the
 * states it moves through and the actions it receives. Its states carry the tracked transactions
 * and, when locked, the lock identifiers. The companion object is a function, so
 * SystemUiLocker(systemUi, loop) creates a SystemUiLockerImpl.
 */
package com.zalsavel.payments.android.payment.vendors.datecs

import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.payments.android.payment.Transaction
import com.zalsavel.payments.android.payment.TransactionsManager
import java.util.UUID

internal interface SystemUiLocker {

    sealed class State {
        object Initial : State() {
            override fun toString(): String = "Initial"
        }

        class UiNotLocked(val transactions: List<Transaction>) : State() {
            /**
             * toString prints only counts, which keeps state logs short and leaves out transaction
             * details.
             */
            override fun toString(): String = "UiNotLocked(${transactions.size})"
        }

        /**
         * Holds the UUIDs of the current locks alongside the transactions.
         */
        class UiLocked(val transactions: List<Transaction>, val locks: List<UUID>) : State() {
            override fun toString(): String = "UiLocked(${transactions.size}, ${locks.size})"
        }
    }

    sealed class Action {
        /**
         * Reports the active and finished transaction lists together.
         */
        class TransactionsChanged(val active: List<Transaction>, val finished: List<Transaction>) : Action() {
            override fun toString(): String = "TransactionsChanged(${active.size}, ${finished.size})"
        }

        class TransactionChanged(val state: Transaction.State) : Action() {
            override fun toString(): String = "TransactionChanged($state)"
        }
    }

    /**
     * Supplies the transactions manager after construction.
     */
    fun inject(transactions: TransactionsManager)

    /**
     * Implementing the function type lets callers invoke the companion directly as a factory.
     */
    companion object : (SystemUi, EventsLoop) -> SystemUiLocker {
        override fun invoke(systemUi: SystemUi, loop: EventsLoop): SystemUiLocker = SystemUiLockerImpl(systemUi, loop)
    }
}
