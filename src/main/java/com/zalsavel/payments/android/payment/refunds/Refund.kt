/*
 * The public contract of one refund: an id, an observable state, and a single entry point that
 * takes actions. States are immutable snapshots that all carry the same RefundInfo, so observers
 * can tell which payment is meant. Completed and Failed add the result. Apps send Start, Cancel
 * and Confirm, while Internal actions report verification and backend outcomes.
 */
package com.zalsavel.payments.android.payment.refunds

import android.app.Activity
import com.zalsavel.android.auth.ZalsaVelAuth
import java.util.UUID

/**
 * One refund of a card payment: it waits for the merchant to confirm, has the merchant verify
 * the account, then asks the backend to refund.
 */
interface Refund {

    val id: UUID

    /**
     * Observers read the current state here. Changes follow from the actions passed to action().
     */
    val state: com.zalsavel.android.commons.state.State<State>

    /**
     * Feeds one action into the refund. In RefundImpl, an action that doesn't fit the current
     * state leaves it unchanged.
     */
    fun action(action: Action)

    sealed class State {
        // Every state keeps the refund's info, so a final state still names the payment and
        // amount.
        abstract val refundInfo: RefundInfo

        class WaitingConfirmation(override val refundInfo: RefundInfo) : State() {
            override fun toString() = "WaitingConfirmation"
        }

        /** The merchant verifies the account with [auth] before any money moves. */
        class Verifying(override val refundInfo: RefundInfo, val auth: ZalsaVelAuth) : State() {
            override fun toString() = "Verifying"
        }

        class Refunding(override val refundInfo: RefundInfo) : State() {
            override fun toString() = "Refunding"
        }

        // Holds the backend's refund payload.
        class Completed(override val refundInfo: RefundInfo, val payload: RefundPayload) : State() {
            override fun toString() = "Completed"
        }

        class Failed(override val refundInfo: RefundInfo, val reason: RefundFailureReason) : State() {
            /**
             * Includes the reason. The other states print only their name.
             */
            override fun toString() = "Failed[$reason]"
        }
    }

    sealed class Action {
        object Start : Action() {
            override fun toString() = "Start"
        }

        object Cancel : Action() {
            override fun toString() = "Cancel"
        }

        /** The merchant confirmed; the account verification opens over [host]. */
        class Confirm(val host: Activity, val toolbarColor: Int?) : Action() {
            override fun toString() = "Confirm"
        }

        /**
         * internal limits these to the module, so apps cannot send them.
         */
        internal sealed class Internal : Action() {
            object VerificationComplete : Internal() {
                override fun toString() = "VerificationComplete"
            }

            object VerificationFailed : Internal() {
                override fun toString() = "VerificationFailed"
            }

            /**
             * Carries the backend's payload into the Completed state.
             */
            class Refunded(val payload: RefundPayload) : Internal() {
                override fun toString() = "Refunded"
            }

            /**
             * Carries why the backend refused or could not be reached.
             */
            class RefundFailed(val reason: RefundFailureReason) : Internal() {
                override fun toString() = "RefundFailed[$reason]"
            }
        }
    }
}
