/*
 * Tracks the transactions it starts, using a reducer over a shared state. Actions pass through
 * action, where reduce computes the next State. The mutate function, given to MutableState.create,
 * compares the old and new active lists and attaches or detaches a single shared observer. That
 * observer turns a Completed or Failed transaction state into a TransactionFinished action, which
 * moves the transaction from the active list to a bounded finished list. From the empty state only
 * scheduling is allowed; any other action throws.
 */
package com.zalsavel.payments.android.payment

import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.Log
import com.zalsavel.payments.android.payment.TransactionsManager.Action
import com.zalsavel.payments.android.payment.TransactionsManager.State
import com.zalsavel.payments.android.readers.core.ReaderStateManager
import java.util.UUID
import kotlin.math.max

/**
 * maxFinishedTransactions defaults to 1, so only the latest finished transaction is retained.
 */
internal class TransactionsManagerImpl(
    override val stateManagers: List<ReaderStateManager>,
    private val eventsLoop: EventsLoop,
    private val transactionFactory: (UUID, TransactionReference) -> Transaction,
    private val magnesClientId: () -> String,
    private val maxFinishedTransactions: Int = 1
) : TransactionsManager {

    /**
     * The state starts Empty, and mutate is registered as the change callback of this state.
     */
    private val _state = MutableState.create<State>(State.Empty, ::mutate)

    override val state: com.zalsavel.android.commons.state.State<State>
        get() = _state

    /**
     * One observer instance serves every active transaction, so adding or removing it by reference
     * affects only the state it is called on.
     */
    private val transactionStateObserver = object : StateObserver<Transaction.State> {

        override fun onNext(state: Transaction.State) {
            // Completed and Failed both end the transaction; every other transaction state is
            // ignored.
            if (state is Transaction.State.Completed)
                action(Action.TransactionFinished(state.info.id))
            else if (state is Transaction.State.Failed)
                action(Action.TransactionFinished(state.info.id))
        }
    }

    /**
     * Every state change goes through update, which applies reduce to the current state and logs
     * the old state, the new state and the action.
     */
    override fun action(action: Action) {
        _state.update { state ->
            reduce(state, action).also { newState ->
                Log.transactionsManager.d("State $state -> $newState. Action: $action")
            }
        }
    }

    /**
     * The when is exhaustive over the two State subtypes and dispatches to the matching private
     * overload.
     */
    internal fun reduce(state: State, action: Action): State = when (state) {
        is State.Empty -> reduce(state, action)
        is State.HasTransaction -> reduce(state, action)
    }

    /**
     * From Empty only ScheduleTransaction is valid; a stray TransactionFinished here throws
     * InvalidManagerActionError instead of being ignored.
     */
    private fun reduce(state: State.Empty, action: Action): State =
        when (action) {
            is Action.ScheduleTransaction -> {
                val transaction =
                    createAndStartTransaction(
                        action.amount,
                        action.reference,
                        action.features
                    )
                // The finished list starts empty, and the first transaction has already received
                // Start by this point.
                State.HasTransaction(
                    active = listOf(transaction),
                    finished = emptyList()
                )
            }
            else -> throw InvalidManagerActionError(state, action)
        }

    /**
     * Once a transaction exists, the state never returns to Empty: finishing the last active
     * transaction leaves HasTransaction with an empty active list.
     */
    private fun reduce(state: State.HasTransaction, action: Action): State.HasTransaction =
        when (action) {
            is Action.ScheduleTransaction ->
                State.HasTransaction(
                    active = state.active + createAndStartTransaction(
                        action.amount,
                        action.reference,
                        action.features
                    ),
                    finished = state.finished
                )
            is Action.TransactionFinished ->
                state.active.find { it.id == action.id }?.let {
                    // If the id is not in the active list, for example on a second finish for the
                    // same id, find returns null and the state is returned unchanged.
                    it.state.removeObserver(transactionStateObserver)
                    // With take 1 and one entry in finished, drop(max(0, 1 - 1 + 1)) removes that
                    // entry, so only the new transaction is kept; a take of 0 or less still keeps
                    // the new one.
                    State.HasTransaction(
                        active = state.active - it,
                        finished = state.finished.addAndTakeLast(it, maxFinishedTransactions)
                    )
                } ?: state
        }

    // Keeps at most the last `take` transactions, the new one included
    private fun List<Transaction>.addAndTakeLast(transaction: Transaction, take: Int) =
        (drop(max(0, size - take + 1)) + transaction)

    // Keeps the state observers in sync with the set of active transactions
    internal fun mutate(oldState: State, newState: State) {
        // Empty counts as having no active transactions, so the first schedule attaches the
        // observer without a special case.
        val activeOld =
            when (oldState) {
                is State.Empty -> emptyList()
                is State.HasTransaction -> oldState.active
            }
        val activeNew =
            when (newState) {
                is State.Empty -> emptyList()
                is State.HasTransaction -> newState.active
            }

        // Transactions are matched by id, not by reference, so one present in both lists keeps its
        // single observer registration.
        activeOld
            .asSequence()
            .filterNot { old -> activeNew.any { it.id == old.id } }
            .forEach {
                it.state.removeObserver(transactionStateObserver)
            }

        // Each newly active transaction gets the observer, with its callbacks delivered through
        // eventsLoop.
        activeNew
            .asSequence()
            .filterNot { new -> activeOld.any { it.id == new.id } }
            .forEach {
                it.state.addObserver(transactionStateObserver, eventsLoop)
            }
    }

    private fun createAndStartTransaction(
        amount: Long,
        transactionReference: TransactionReference,
        features: Long
    ): Transaction {
        // The reference is rewritten with the client id before it reaches either the purchase or
        // the factory, so both see the same value.
        val magnesTransactionReference =
            getReferenceWithMagnesClientId(transactionReference)

        // Feature flags are single bits of the features mask
        val gratuity = if ((features and TransactionsManager.FEATURE_TIPPING) == TransactionsManager.FEATURE_TIPPING) {
            GratuityInfo.Requested
        } else {
            GratuityInfo.NotRequested
        }

        // Each flag is tested by masking: with features = FEATURE_TIPPING or FEATURE_LOGIN,
        // gratuity is Requested and isAuthInFlow is true, while restartOnTimeout and
        // instalmentsEnabled stay false.
        val restartOnTimeout = (features and TransactionsManager.FEATURE_REPEAT_PAYMENTS) == TransactionsManager.FEATURE_REPEAT_PAYMENTS
        val instalmentsEnabled = (features and TransactionsManager.FEATURE_INSTALMENTS) == TransactionsManager.FEATURE_INSTALMENTS
        val isAuthInFlow = (features and TransactionsManager.FEATURE_LOGIN) == TransactionsManager.FEATURE_LOGIN

        // A fresh random id is created for each purchase, and the same id is passed to
        // transactionFactory, linking the created transaction to this purchase.
        val purchaseInfo = PurchaseInfo.create(
            UUID.randomUUID(),
            amount,
            magnesTransactionReference,
            gratuity,
            restartOnTimeout,
            instalmentsEnabled,
            isAuthInFlow
        )

        return transactionFactory(
            purchaseInfo.id,
            magnesTransactionReference
        ).also {
            // Start is sent before the transaction is placed in the state.
            it.action(Transaction.Action.Start(purchaseInfo))
        }
    }

    /**
     * magnesClientId is invoked on every call, so each new transaction reads the current value.
     */
    internal fun getReferenceWithMagnesClientId(reference: TransactionReference): TransactionReference =
        reference.prepareMagnesClientId(magnesClientId())

    /**
     * This uses the same message format as InvalidTransactionActionError, but for the manager's
     * own states and actions.
     */
    private class InvalidManagerActionError(
        state: State,
        action: Action
    ) : AssertionError("Invalid action $action in state ${state.javaClass.simpleName}")
}
