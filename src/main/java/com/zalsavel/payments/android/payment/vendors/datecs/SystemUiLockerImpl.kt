/*
 * Keeps the system UI locked while at least one active transaction is being prepared on a
 * DatecsTouchV1 reader. Updates to the manager's transaction list and to each transaction's own
 * state arrive on the events loop and are turned into actions. Each action goes through reduce, a
 * state machine over Initial, UiNotLocked and UiLocked. mutate is registered as the state holder's
 * change callback and receives the old and new states. It locks or unlocks the UI on the
 * locked/unlocked edge and moves the transaction observer so that it follows exactly the
 * transactions of the new state. inject must be called first, because only a transaction-list
 * update can move the state out of Initial.
 */
package com.zalsavel.payments.android.payment.vendors.datecs

import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.Log
import com.zalsavel.payments.android.payment.Transaction
import com.zalsavel.payments.android.payment.Transaction.State.Completed
import com.zalsavel.payments.android.payment.Transaction.State.Failed
import com.zalsavel.payments.android.payment.Transaction.State.LoadingReaders
import com.zalsavel.payments.android.payment.Transaction.State.Preparing
import com.zalsavel.payments.android.payment.TransactionsManager
import com.zalsavel.payments.android.payment.vendors.datecs.SystemUiLocker.Action.TransactionChanged
import com.zalsavel.payments.android.payment.vendors.datecs.SystemUiLocker.Action.TransactionsChanged
import com.zalsavel.payments.android.payment.vendors.datecs.SystemUiLocker.State.Initial
import com.zalsavel.payments.android.payment.vendors.datecs.SystemUiLocker.State.UiLocked
import com.zalsavel.payments.android.payment.vendors.datecs.SystemUiLocker.State.UiNotLocked
import com.zalsavel.payments.android.readers.core.ReaderModel
import java.util.UUID
import com.zalsavel.payments.android.payment.Transaction.State as TransactionState

internal class SystemUiLockerImpl(
    private val systemUi: SystemUi,
    private val eventsLoop: EventsLoop
) : SystemUiLocker {

    private val state = MutableState.create<SystemUiLocker.State>(Initial, this::mutate)

    /**
     * An Empty manager state becomes two empty lists, so a locked state drops every lock and
     * returns to UiNotLocked.
     */
    private val transactionsObserver = object : StateObserver<TransactionsManager.State> {
        override fun onNext(state: TransactionsManager.State) {
            when (state) {
                is TransactionsManager.State.Empty -> action(TransactionsChanged(emptyList(), emptyList()))
                is TransactionsManager.State.HasTransaction -> action(TransactionsChanged(state.active, state.finished))
            }
        }
    }

    /**
     * One shared observer instance is added to every followed transaction, and mutate removes that
     * same instance again.
     */
    private val transactionObserver: StateObserver<TransactionState> = object : StateObserver<TransactionState> {
        override fun onNext(state: TransactionState) {
            action(TransactionChanged(state))
        }
    }

    /**
     * Until this is called the state stays Initial and no transaction is observed.
     */
    override fun inject(transactions: TransactionsManager) {
        transactions.state.addObserver(transactionsObserver, eventsLoop)
    }

    private fun action(action: SystemUiLocker.Action) {
        // The value returned from reduce becomes the new state, and the log records the transition
        // with the action that caused it.
        state.update {
            val r = reduce(it, action)
            Log.get("SystemUiLocker").d("State: $it -> $r: Action: $action")
            r
        }
    }

    /**
     * Dispatches on the current state to the typed overloads below; it is internal, so the
     * transitions can be driven without observers.
     */
    internal fun reduce(current: SystemUiLocker.State, action: SystemUiLocker.Action): SystemUiLocker.State {
        return when (current) {
            is Initial -> reduce(current, action)
            is UiNotLocked -> reduce(current, action)
            is UiLocked -> reduce(current, action)
        }
    }

    /**
     * TransactionChanged cannot normally reach Initial, because transaction observers are only
     * added by mutate after the state has left Initial.
     */
    private fun reduce(current: Initial, action: SystemUiLocker.Action): UiNotLocked {
        return when (action) {
            is TransactionChanged -> throw AssertionError("Unexpected in state $current")
            is TransactionsChanged -> UiNotLocked(action.active)
        }
    }

    private fun reduce(current: UiNotLocked, action: SystemUiLocker.Action): SystemUiLocker.State {
        return when (action) {
            is TransactionsChanged -> {
                // Only the active list is kept, and the finished list is ignored; mutate then
                // subscribes to new transactions and unsubscribes from ones no longer listed.
                UiNotLocked(action.active)
            }
            is TransactionChanged -> {
                val s = action.state
                // Only transactions prepared on a Datecs Touch reader lock the system UI
                if ((s is Preparing) && (s.readerInfo.model == ReaderModel.DatecsTouchV1)) {
                    // The lock is keyed by the transaction id, and the known transaction list
                    // stays unchanged until the next TransactionsChanged.
                    UiLocked(current.transactions, listOf(s.info.id))
                } else current
            }
        }
    }

    private fun reduce(current: UiLocked, action: SystemUiLocker.Action): SystemUiLocker.State {
        return when (action) {
            is TransactionsChanged -> {
                // Keep only the locks whose transaction is still active
                val list = current.locks.filter { uuid -> action.active.any { it.id == uuid } }
                // Example: with locks [A, B], if only B is still active the result is
                // UiLocked(active, [B]); if neither is active the result is UiNotLocked, and
                // mutate unlocks the UI.
                if (list.isEmpty()) {
                    UiNotLocked(action.active)
                } else {
                    UiLocked(action.active, list)
                }
            }
            is TransactionChanged -> {
                val state = action.state
                when (state) {
                    is Preparing -> {
                        if (state.readerInfo.model == ReaderModel.DatecsTouchV1) {
                            // A transaction that reports Preparing twice is added twice, but
                            // toState filters out every copy of its id at once.
                            UiLocked(current.transactions, current.locks + state.info.id)
                        } else current
                    }
                    is LoadingReaders -> {
                        // Moving to LoadingReaders, Failed or Completed releases this
                        // transaction's lock, while any other state keeps the current locks.
                        toState(current.locks, state.info.id, current.transactions)
                    }
                    is Failed -> {
                        toState(current.locks, state.info.id, current.transactions)
                    }
                    is Completed -> {
                        toState(current.locks, state.info.id, current.transactions)
                    }
                    else -> current
                }
            }
        }
    }

    /**
     * Locking is edge-triggered: moving from UiLocked to UiLocked with a different lock list calls
     * neither lockUi nor unlockUi.
     */
    internal fun mutate(old: SystemUiLocker.State, new: SystemUiLocker.State) {
        val oldLocked = old is UiLocked
        val newLocked = new is UiLocked
        if (!oldLocked && newLocked) systemUi.lockUi()
        if (oldLocked && !newLocked) systemUi.unlockUi()

        val oldTransactions = when (old) {
            is Initial -> emptyList()
            is UiLocked -> old.transactions
            is UiNotLocked -> old.transactions
        }
        val newTransactions = when (new) {
            is Initial -> emptyList()
            is UiLocked -> new.transactions
            is UiNotLocked -> new.transactions
        }
        // Follow the state of exactly the transactions known in the new state
        val removeList = oldTransactions.filter { tx -> !newTransactions.contains(tx) }
        // The lists are compared with contains, which relies on Transaction equality. A
        // transaction in both states keeps its single subscription.
        for (tx in removeList) {
            tx.state.removeObserver(transactionObserver)
        }
        val addList = newTransactions.filter { tx -> !oldTransactions.contains(tx) }
        for (tx in addList) {
            tx.state.addObserver(transactionObserver, eventsLoop)
        }
    }

    /**
     * Example: locks [A, B] with remove A gives UiLocked(transactions, [B]), and locks [A] gives
     * UiNotLocked. An id that is not in the list leaves the locks unchanged.
     */
    private fun toState(locks: List<UUID>, remove: UUID, transactions: List<Transaction>): SystemUiLocker.State {
        val list = locks.filter { uuid -> uuid != remove }
        return if (list.isEmpty()) {
            UiNotLocked(transactions)
        } else {
            UiLocked(transactions, list)
        }
    }
}
