package com.zalsavel.payments.android.payment.refunds

import com.zalsavel.android.auth.ZalsaVelAuth
import com.zalsavel.android.commons.network.Network
import com.zalsavel.android.commons.util.Platform
import com.zalsavel.payments.android.core.AppInfo
import com.zalsavel.payments.android.core.LocationInfo
import com.zalsavel.payments.android.readers.core.Translations
import java.util.UUID

/**
 * This interface provides access to make refunds.
 */
interface RefundsManager {

    /**
     * Entry point that builds the implementation; each refund it creates gets the given verify
     * activity, auth, network and translations.
     */
    companion object {
        /**
         * Unused within this module; left for callers outside it.
         */
        @Suppress("unused")
        fun create(refundActivity: Class<out RefundVerifyActivity>,
                   auth: ZalsaVelAuth,
                   network: Network,
                   appInfo: AppInfo,
                   locationInfo: LocationInfo,
                   translations: Translations): RefundsManager {
            // The lambda makes a RefundImpl for each RefundInfo that is scheduled.
            return RefundsManagerImpl(auth, network, translations, refundFactory = {
                RefundImpl(refundActivity, auth, network, translations, it, appInfo, Platform.info, locationInfo)
            })
        }
    }

    /**
     * Callback helper for [RefundsManager.retrieveCardPayment].
     */
    interface Callback<in T, in E> {
        /**
         * Called once when the retrieval succeeds.
         */
        fun onSuccess(payload: T)
        /**
         * Called once with the reason when the retrieval fails.
         */
        fun onFailure(reason: E)
    }

    /**
     * This is the state for [RefundsManager] which contains an
     * overview of the currently active refunds.
     */
    sealed class State {

        /**
         * Initial state of the [RefundsManager] when there currently
         * are no active refunds.
         */
        object Empty: State() {
            /**
             * Fixed names keep logs short and leave out refund contents.
             */
            override fun toString() = "Empty"
        }

        /**
         * State containing all currently active and finished refunds.
         * @param finished are refunds that have finished and won't need any user input.
         * @param active are refunds waiting for user to review it.
         */
        class HasRefunds(
            val active: List<Refund>,
            val finished: List<Refund>
        ): State() {
            /**
             * Logs only the state name, not the refund lists.
             */
            override fun toString() = "HasRefunds"
        }
    }

    /**
     * Actions that can be performed on a [RefundsManager].
     */
    sealed class Action {

        /**
         * An actual action performed an the [RefundsManager].
         */
        class ScheduleRefund(val refundInfo: RefundInfo): Action() {
            /**
             * Logs only the reference id of the scheduled refund.
             */
            override fun toString() = "ScheduleRefund[${refundInfo.reference.id}]"
        }

        /**
         * Internal automatic actions that should never be performed  directly.
         */
        internal sealed class Internal : Action() {
            /**
             * Internal function for system
             * to tell manager the refund have finished
             * and could be removed from the active refunds.
             */
            internal class RefundFinished(val id: UUID) : Internal()
        }
    }

    /**
     * Public state of the RefundsManager containing info about currently actives refunds.
     */
    val state: com.zalsavel.android.commons.state.State<State>

    /**
     * Action used to control the RefundsManager.
     * @param action that indicate what should be done.
     */
    fun action(action: Action)

    /**
     * Allows to trigger a card payment details retrieval.
     * @param referenceId reference of the card payment to retrieve
     * @param callback callback triggered at the end of the flow
     */
    fun retrieveCardPayment(referenceId: String, callback: Callback<CardPaymentPayload, RetrieveCardPaymentFailureReason>)
}
