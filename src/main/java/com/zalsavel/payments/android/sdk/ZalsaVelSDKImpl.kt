/*
 * Holds the built SDK dependencies and runs a small state machine deciding when Bluetooth, the
 * readers manager, location tracking and the update-notification observer are running.
 * `start`/`stop` calls and update-notification changes become actions. `reduce` maps the current
 * state and an action to the next state. `mutate` then starts or stops the services only when a
 * transition crosses into or out of a working state. While an update notification is active, a
 * stop request is remembered and applied on release.
 */
package com.zalsavel.payments.android.sdk

import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.payments.android.bluetooth.Bluetooth
import com.zalsavel.payments.android.core.LocationInfoController
import com.zalsavel.payments.android.payment.TransactionsManager
import com.zalsavel.payments.android.payment.refunds.RefundsManager
import com.zalsavel.payments.android.peripherals.barcode.BarcodeScannerManager
import com.zalsavel.payments.android.readers.core.Translations
import com.zalsavel.payments.android.readers.manager.ReadersManager
import com.zalsavel.payments.android.readers.pairing.PairingManager
import com.zalsavel.payments.android.readers.update.UpdateNotificationManager
import com.zalsavel.payments.android.sdk.analytics.InternalAnalyticsReporter

internal class ZalsaVelSDKImpl(
    override val translations: Translations,
    override val bluetooth: Bluetooth,
    override val user: User,
    override val transactionsManager: TransactionsManager,
    override val barcodeScannerManager: BarcodeScannerManager,
    override val pairingManager: PairingManager,
    override val refundsManager: RefundsManager,
    override val analyticsReporter: InternalAnalyticsReporter,
    private val readersManager: ReadersManager,
    private val notificationManager: UpdateNotificationManager,
    private val locationInfoController: LocationInfoController,
    private val eventsLoop: EventsLoop
) : ZalsaVelSDK, InternalDependencyHolder, StateObserver<UpdateNotificationManager.State> {

    internal sealed class Action {
        object Start : Action()
        object Stop : Action()
        object KeepActive : Action()
        object Release : Action()
    }

    /**
     * Marker for states in which services run: `Active` and `KeepActive`. `mutate` compares
     * against it, not against individual states.
     */
    internal interface WorkingState
    internal sealed class State {
        object Active : State(), WorkingState
        object Inactive : State()
        /**
         * `stopNext` records a `Stop` received while held active, so `Release` ends in `Inactive`
         * instead of `Active`.
         */
        class KeepActive(val stopNext: Boolean) : State(), WorkingState
    }

    override val versionName = ZalsaVelSDK.versionName
    override val versionCode = ZalsaVelSDK.versionCode

    /**
     * `mutate` is handed to `MutableState` as the callback that receives the old and new state.
     */
    private val state = MutableState.create<State>(State.Inactive, ::mutate)

    /**
     * Delivered on `eventsLoop` because the observer is registered with that loop, so these
     * actions are serialized with posted `start`/`stop`.
     */
    override fun onNext(value: UpdateNotificationManager.State) {
        when (value) {
            is UpdateNotificationManager.State.Active -> {

                action(Action.KeepActive)
            }
            is UpdateNotificationManager.State.Inactive -> {

                action(Action.Release)
            }
        }
    }

    override fun start() {
        // Posting keeps every action on the same loop as notification callbacks, so `reduce` never
        // runs concurrently with itself.
        eventsLoop.post { action(Action.Start) }
    }

    override fun stop() {
        eventsLoop.post { action(Action.Stop) }
    }

    private fun action(action: Action) {
        state.update { reduce(it, action) }
    }

    /**
     * Dispatches on the concrete current state to the matching overload; the sealed class makes
     * the `when` exhaustive.
     */
    internal fun reduce(current: State, action: Action) =
        when (current) {
            is State.Active -> reduce(current, action)
            is State.Inactive -> reduce(current, action)
            is State.KeepActive -> reduce(current, action)
        }

    /**
     * `Active` to `KeepActive(false)` stays a working state, so `mutate` changes nothing.
     */
    private fun reduce(current: State.Active, action: Action) =
        when (action) {
            is Action.Stop -> State.Inactive
            is Action.Start -> current
            is Action.KeepActive -> State.KeepActive(false)
            is Action.Release -> current
        }

    /**
     * `KeepActive` and `Release` are ignored here. The observer that produces them is registered
     * only while working.
     */
    private fun reduce(current: State.Inactive, action: Action) =
        when (action) {
            is Action.Stop -> current
            is Action.Start -> State.Active
            is Action.KeepActive -> current
            is Action.Release -> current
        }

    /**
     * Trace: `KeepActive(false)` + `Stop` gives `KeepActive(true)`; a later `Start` gives
     * `KeepActive(false)` again. `Release` then yields `Active` with no side effects, or
     * `Inactive` if `stopNext` was true, which stops the services.
     */
    private fun reduce(current: State.KeepActive, action: Action) =
        when (action) {
            is Action.Stop -> if (!current.stopNext) State.KeepActive(true) else current
            is Action.Start -> if (current.stopNext) State.KeepActive(false) else current
            is Action.KeepActive -> current
            is Action.Release -> if (current.stopNext) State.Inactive else State.Active
        }

    /**
     * `Active` to `KeepActive` or back does nothing. Only entering or leaving the working states
     * triggers the start or stop blocks, so each service is started once per working period.
     */
    private fun mutate(oldState: State, newState: State) {
        val wasWorking = oldState is WorkingState
        if (!wasWorking && newState is WorkingState) {
            bluetooth.start()
            readersManager.action(ReadersManager.Action.Start)
            notificationManager.state.addObserver(this, eventsLoop)
            locationInfoController.start()
        }

        if (wasWorking && newState !is WorkingState) {
            bluetooth.stop()
            readersManager.action(ReadersManager.Action.Stop)
            // Removing the observer on stop pairs with the registration above, so notification
            // changes cannot drive actions while inactive.
            notificationManager.state.removeObserver(this)
            locationInfoController.stop()
        }
    }
}
