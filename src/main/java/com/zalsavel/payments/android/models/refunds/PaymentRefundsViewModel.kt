/*
 * Drives a single refund through a state machine. Each intent is reduced against the current
 * State, and the mutate callback given to MutableState.create compares the old and new states to
 * attach or detach observers and to ask the refunds manager to schedule the refund. Start moves
 * Initial into connecting to the manager, whose observer turns its state into EmptyRefunds or
 * HasRefunds intents that either find the matching refund by id or schedule one. Once a Refund is
 * held, its observer turns each of its states into internal intents that lead to waiting
 * confirmation, refunding, completed or failed. Cancel and Confirm only forward actions to the
 * held refund, and Stop returns to Initial.
 */
package com.zalsavel.payments.android.models.refunds

import android.app.Activity
import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.util.Log
import com.zalsavel.payments.android.models.ViewModel
import com.zalsavel.payments.android.payment.refunds.Refund
import com.zalsavel.payments.android.payment.refunds.RefundFailureReason
import com.zalsavel.payments.android.payment.refunds.RefundInfo
import com.zalsavel.payments.android.payment.refunds.RefundPayload
import com.zalsavel.payments.android.payment.refunds.RefundsManager
import com.zalsavel.payments.android.sdk.ZalsaVelSDK

/**
 * A ViewModel for the SDK to handle payment refunds
 */
internal class PaymentRefundsViewModel(
        private val refundsManager: RefundsManager = ZalsaVelSDK.refundsManager
) : ViewModel<PaymentRefundsViewModel.State, PaymentRefundsViewModel.ViewIntent> {

    /**
     * Attached by mutate only while the state is ConnectingToRefundsManager or SchedulingRefund,
     * and it turns each manager state into an internal intent fed back through intent.
     */
    private val refundsManagerObserver: StateObserver<RefundsManager.State> = object : StateObserver<RefundsManager.State> {

        override fun onNext(state: RefundsManager.State) {
            when (state) {
                is RefundsManager.State.Empty -> {
                    intent(ViewIntent.Internal.EmptyRefunds)
                }
                is RefundsManager.State.HasRefunds -> {
                    // Active and finished refunds are joined, active first, so a refund that
                    // already finished can still be matched by id, and if an id is in both lists
                    // the active one is found first.
                    intent(ViewIntent.Internal.HasRefunds(state.active + state.finished))
                }
            }
        }
    }

    /**
     * Attached by mutate only while the state holds a Refund (ConnectingToRefund,
     * WaitingConfirmation or Refunding), and it translates the refund's own states into internal
     * intents.
     */
    private val refundsObserver: StateObserver<Refund.State> = object : StateObserver<Refund.State> {

        override fun onNext(state: Refund.State) {
            when (state) {
                is Refund.State.WaitingConfirmation -> {
                    intent(ViewIntent.Internal.WaitingConfirmation(state.refundInfo))
                }
                is Refund.State.Verifying -> {
                    // Verifying and Refunding both become Internal.Refunding, so the view model
                    // has no separate verifying state.
                    intent(ViewIntent.Internal.Refunding(state.refundInfo))
                }
                is Refund.State.Refunding -> {
                    intent(ViewIntent.Internal.Refunding(state.refundInfo))
                }
                is Refund.State.Failed -> {
                    intent(ViewIntent.Internal.Failed(state.refundInfo, state.reason))
                }
                is Refund.State.Completed -> {
                    intent(ViewIntent.Internal.Completed(state.refundInfo, state.payload))
                }
            }
        }
    }

    /**
     * Starts at Initial, with mutate as the callback that receives the old and new state.
     */
    private val _state: MutableState<State> = MutableState.create(State.Initial, ::mutate)

    override val state: MutableState<State> = _state

    /**
     * External intents and those raised by both observers all pass through here, and update
     * computes the next state from the current one and logs the old state, the new state and the
     * intent.
     */
    override fun intent(intent: ViewIntent) {
        _state.update { state ->
            val result = reduce(current = state, intent = intent)
            Log.paymentRefundsViewModel.d("State: $state -> $result. Action: $intent")
            result
        }
    }

    /**
     * Each branch smart-casts the intent so the matching private overload is chosen; the reducers
     * only compute a state, except Cancel and Confirm, which also send an action to the held
     * refund.
     */
    internal fun reduce(current: State, intent: ViewIntent): State =
            when (intent) {
                is ViewIntent.Start -> reduce(current, intent)
                is ViewIntent.Stop -> reduce(current, intent)
                is ViewIntent.Cancel -> reduce(current, intent)
                is ViewIntent.Confirm -> reduce(current, intent)
                is ViewIntent.Internal.Completed -> reduce(current, intent)
                is ViewIntent.Internal.Failed -> reduce(current, intent)
                is ViewIntent.Internal.EmptyRefunds -> reduce(current, intent)
                is ViewIntent.Internal.HasRefunds -> reduce(current, intent)
                is ViewIntent.Internal.WaitingConfirmation -> reduce(current, intent)
                is ViewIntent.Internal.Refunding -> reduce(current, intent)
            }

    /**
     * Start is honoured only from Initial; a second Start while a refund is in progress is ignored
     * and its refundInfo is dropped.
     */
    private fun reduce(current: State, intent: ViewIntent.Start): State =
            if (current is State.Initial) {
                State.Loading.ConnectingToRefundsManager(
                        refundInfo = intent.refundInfo
                )
            } else {
                current
            }

    /**
     * State stays the same; the refund's reaction to the cancel arrives later through
     * refundsObserver. Outside WaitingConfirmation the intent does nothing.
     */
    private fun reduce(current: State, intent: ViewIntent.Cancel): State {
        if (current is State.WaitingConfirmation) {
            current.refund.action(Refund.Action.Cancel)
        }
        return current
    }

    /**
     * Stop resets from any state and sends no action to the refund; because Initial holds neither
     * a refund nor the manager, mutate then removes whichever observer the old state had.
     */
    private fun reduce(current: State, intent: ViewIntent.Stop): State = State.Initial

    /**
     * Passes the host Activity and the optional toolbar colour on to the refund; ignored outside
     * WaitingConfirmation, and the state only changes once refundsObserver reports.
     */
    private fun reduce(current: State, intent: ViewIntent.Confirm): State {
        if (current is State.WaitingConfirmation) {
            current.refund.action(Refund.Action.Confirm(intent.host, intent.toolbarColor))
        }
        return current
    }

    /**
     * Only from ConnectingToRefundsManager: entering SchedulingRefund makes mutate send
     * ScheduleRefund, while an Empty seen again in SchedulingRefund changes nothing, so the refund
     * is not scheduled twice.
     */
    private fun reduce(current: State, intent: ViewIntent.Internal.EmptyRefunds): State =
            if (current is State.Loading.ConnectingToRefundsManager) {
                State.Loading.SchedulingRefund(refundInfo = current.refundInfo)
            } else {
                current
            }

    /**
     * The refund is matched by the id in the current refundInfo. If the manager already lists a
     * refund with that id, ConnectingToRefundsManager goes straight to ConnectingToRefund; if not,
     * it moves to SchedulingRefund, which stays put until a later HasRefunds contains the
     * scheduled refund.
     */
    private fun reduce(current: State, intent: ViewIntent.Internal.HasRefunds): State =
            when (current) {
                is State.Loading.SchedulingRefund -> {
                    val refund = intent.refunds.firstOrNull { it.id == current.refundInfo.id }

                    if (refund != null) {
                        State.Loading.ConnectingToRefund(refundInfo = current.refundInfo, refund = refund)
                    } else {
                        current
                    }
                }
                is State.Loading.ConnectingToRefundsManager -> {
                    val refund = intent.refunds.firstOrNull { it.id == current.refundInfo.id }

                    if (refund != null) {
                        State.Loading.ConnectingToRefund(refundInfo = current.refundInfo, refund = refund)
                    } else {
                        State.Loading.SchedulingRefund(refundInfo = current.refundInfo)
                    }
                }
                else -> {
                    current
                }
            }

    /**
     * Accepted from any state that holds a refund; refundInfo is refreshed from the event while
     * the same Refund is carried over, so mutate sees a refund on both sides and keeps the
     * observer attached.
     */
    private fun reduce(current: State, intent: ViewIntent.Internal.WaitingConfirmation): State =
            when (current) {
                is State.Loading.ConnectingToRefund -> {
                    State.WaitingConfirmation(refundInfo = intent.refundInfo, refund = current.refund)
                }
                is State.Refunding -> {
                    State.WaitingConfirmation(refundInfo = intent.refundInfo, refund = current.refund)
                }
                is State.WaitingConfirmation -> {
                    State.WaitingConfirmation(refundInfo = intent.refundInfo, refund = current.refund)
                }
                else -> {
                    current
                }
            }

    /**
     * Same rule as WaitingConfirmation: any refund-holding state moves to Refunding with the
     * event's refundInfo and the current Refund.
     */
    private fun reduce(current: State, intent: ViewIntent.Internal.Refunding): State =
            when (current) {
                is State.Loading.ConnectingToRefund -> {
                    State.Refunding(refundInfo = intent.refundInfo, refund = current.refund)
                }
                is State.Refunding -> {
                    State.Refunding(refundInfo = intent.refundInfo, refund = current.refund)
                }
                is State.WaitingConfirmation -> {
                    State.Refunding(refundInfo = intent.refundInfo, refund = current.refund)
                }
                else -> {
                    current
                }
            }

    /**
     * From any Loading state the event's refundInfo is used, while from Refunding or
     * WaitingConfirmation the current state's refundInfo is kept. Initial, Failed and Completed
     * ignore it, so a finished state is never overwritten.
     */
    private fun reduce(current: State, intent: ViewIntent.Internal.Completed): State =
            when (current) {
                is State.Loading -> {
                    State.Completed(
                            refundInfo = intent.refundInfo,
                            payload = intent.payload
                    )
                }
                is State.Refunding -> {
                    State.Completed(
                            refundInfo = current.refundInfo,
                            payload = intent.payload
                    )
                }
                is State.WaitingConfirmation -> {
                    State.Completed(
                            refundInfo = current.refundInfo,
                            payload = intent.payload
                    )
                }
                else -> {
                    current
                }
            }

    /**
     * Unlike Completed, every accepted case takes refundInfo from the event; Initial, Failed and
     * Completed stay as they are.
     */
    private fun reduce(current: State, intent: ViewIntent.Internal.Failed): State =
            when (current) {
                is State.Loading -> {
                    State.Failed(
                            refundInfo = intent.refundInfo,
                            reason = intent.reason
                    )
                }
                is State.Refunding -> {
                    State.Failed(
                            refundInfo = intent.refundInfo,
                            reason = intent.reason
                    )
                }
                is State.WaitingConfirmation -> {
                    State.Failed(
                            refundInfo = intent.refundInfo,
                            reason = intent.reason
                    )
                }
                else -> {
                    current
                }
            }

    /**
     * Observers are added only when a refund or the manager goes from absent to present and
     * removed only on the reverse, so moving between two refund-holding states registers nothing
     * again. This relies on the reducers carrying current.refund forward rather than switching to
     * another Refund.
     */
    internal fun mutate(oldState: State, newState: State) {
        val oldRefund: Refund? = getRefundOrNull(oldState)
        val newRefund: Refund? = getRefundOrNull(newState)

        if (oldRefund == null && newRefund != null) {
            newRefund.state.addObserver(refundsObserver)
        }

        if (oldRefund != null && newRefund == null) {
            oldRefund.state.removeObserver(refundsObserver)
        }

        val oldRefundsManager = getRefundsManagerOrNull(oldState)
        val newRefundsManager = getRefundsManagerOrNull(newState)

        if (oldRefundsManager == null && newRefundsManager != null) {
            newRefundsManager.state.addObserver(refundsManagerObserver)
        }

        if (oldRefundsManager != null && newRefundsManager == null) {
            oldRefundsManager.state.removeObserver(refundsManagerObserver)
        }

        // ScheduleRefund is sent only on entry into SchedulingRefund, not for a state that remains
        // SchedulingRefund.
        if (oldState !is State.Loading.SchedulingRefund && newState is State.Loading.SchedulingRefund) {
            refundsManager.action(RefundsManager.Action.ScheduleRefund(newState.refundInfo))
        }
    }

    /**
     * Lists the states that hold a Refund; this is what decides when refundsObserver is attached.
     */
    private fun getRefundOrNull(refundOrNull: State): Refund? =
            when (refundOrNull) {
                is State.Loading.ConnectingToRefund -> refundOrNull.refund
                is State.WaitingConfirmation -> refundOrNull.refund
                is State.Refunding -> refundOrNull.refund
                else -> null
            }

    /**
     * Returns the constructor's manager for the two states that wait on it, so the manager
     * observer lives from ConnectingToRefundsManager through SchedulingRefund and is removed once
     * a refund is found or the state resets.
     */
    private fun getRefundsManagerOrNull(refundsManagerOrNull: State): RefundsManager? =
            when (refundsManagerOrNull) {
                is State.Loading.ConnectingToRefundsManager -> refundsManager
                is State.Loading.SchedulingRefund -> refundsManager
                else -> null
            }

    /**
     * Each toString returns only the state's name, so the log line in intent carries no refund
     * details.
     */
    sealed class State {

        object Initial : State() {
            override fun toString(): String = "Initial"
        }

        sealed class Loading : State() {

            class ConnectingToRefundsManager internal constructor(
                    val refundInfo: RefundInfo
            ) : Loading() {
                override fun toString(): String = "ConnectingToRefundsManager"
            }

            class SchedulingRefund internal constructor(
                    val refundInfo: RefundInfo
            ) : Loading() {
                override fun toString(): String = "SchedulingRefund"
            }

            class ConnectingToRefund internal constructor(
                    val refundInfo: RefundInfo,
                    internal val refund: Refund
            ) : Loading() {
                override fun toString(): String = "ConnectingToRefund"
            }
        }

        class WaitingConfirmation internal constructor(
                val refundInfo: RefundInfo,
                internal val refund: Refund
        ) : State() {
            override fun toString(): String = "WaitingConfirmation"
        }

        class Refunding internal constructor(
                val refundInfo: RefundInfo,
                internal val refund: Refund
        ) : State() {
            override fun toString(): String = "Refunding"
        }

        class Failed internal constructor(
                val refundInfo: RefundInfo,
                val reason: RefundFailureReason
        ) : State() {
            override fun toString(): String = "Failed"
        }

        class Completed internal constructor(
                val refundInfo: RefundInfo,
                val payload: RefundPayload
        ) : State() {
            override fun toString(): String = "Completed"
        }
    }

    /**
     * Start, Stop, Cancel and Confirm are the intents callers send, while the Internal ones are
     * raised by the two observers.
     */
    sealed class ViewIntent {

        class Start internal constructor(
                val refundInfo: RefundInfo
        ) : ViewIntent() {
            /**
             * The only intent whose log text includes data, namely the refund id.
             */
            override fun toString(): String = "Start[${refundInfo.id}]"
        }

        object Stop : ViewIntent() {
            override fun toString(): String = "Stop"
        }

        object Cancel : ViewIntent() {
            override fun toString(): String = "Cancel"
        }

        class Confirm @JvmOverloads internal constructor(
                val host: Activity,
                val toolbarColor: Int? = null
        ) : ViewIntent() {
            override fun toString(): String = "Confirm"
        }

        /**
         * Internal visibility keeps these observer-driven intents out of reach of code outside the
         * module.
         */
        internal sealed class Internal : ViewIntent() {

            object EmptyRefunds : Internal() {
                override fun toString(): String = "EmptyRefunds"
            }

            /**
             * Carries the manager's active refunds followed by its finished ones, which the
             * HasRefunds reducer searches by id.
             */
            class HasRefunds internal constructor(
                    val refunds: List<Refund>
            ) : Internal() {
                override fun toString(): String = "HasRefunds"
            }

            class WaitingConfirmation internal constructor(
                    val refundInfo: RefundInfo
            ) : Internal() {
                override fun toString(): String = "WaitingConfirmation"
            }

            class Refunding internal constructor(
                    val refundInfo: RefundInfo
            ) : Internal() {
                override fun toString(): String = "Refunding"
            }

            class Completed internal constructor(
                    val refundInfo: RefundInfo,
                    val payload: RefundPayload
            ) : Internal() {
                override fun toString(): String = "Completed"
            }

            class Failed internal constructor(
                    val refundInfo: RefundInfo,
                    val reason: RefundFailureReason
            ) : Internal() {
                override fun toString(): String = "Failed"
            }
        }
    }
}
