/*
 * Restarts reader configuration after failures, with one observer per registered reader tag.
 * Reader and network state changes arrive on the events loop and become Actions. reduce turns each
 * Action and the current State into a new State, and mutate reacts to the transition by scheduling
 * or cancelling periodic Start actions or by sending SetNotConfigured. The attempt count survives
 * every transition except ResetState, so repeated failures build up toward WaitingReboot.
 */
package com.zalsavel.payments.android.readers.configuration

import com.zalsavel.android.commons.network.Network
import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.payments.android.readers.core.Reader
import com.zalsavel.payments.android.readers.core.ReaderModel
import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.core.ReaderStateManager
import java.util.concurrent.TimeUnit

class ReaderConfiguratorStarter(
    private val network: Network,
    private val eventsLoop: EventsLoop,
) : ReaderStateManager {

    /**
     * Keyed by reader tag and guarded by synchronized(this) in register and forget.
     */
    private val observers = mutableMapOf<String, ReaderStateObserver>()

    override fun register(tag: String, model: ReaderModel, reader: Reader) {
        synchronized(this) {
            if (observers.containsKey(tag)) {
                throw AssertionError("Reader with tag '$tag' already registered")
            }

            // The observer is created and stored under the lock, but register() runs after the
            // lock is released, so subscribing to reader and network state happens outside it.
            ReaderStateObserver(tag, reader, network, eventsLoop).also { observers[tag] = it }
        }.register()
    }

    override fun forget(tag: String) {
        // An unknown tag makes remove return null, so forget on such a tag does nothing.
        synchronized(this) { observers.remove(tag) }?.unregister()
    }

    class ReaderStateObserver(
        readerTag: String,
        private val reader: Reader,
        private val network: Network,
        private val eventsLoop: EventsLoop
    ) {
        /**
         * Prefixing the reader tag keeps each reader's scheduled work under its own events-loop
         * tag, which unregister and mutate cancel.
         */
        private val tag = "ReaderConfiguratorStarter$readerTag"

        /**
         * The state starts with zero attempts and no retry possible. The lambda forwards each old
         * and new state to mutate, which performs the side effects of a transition.
         */
        private val state = MutableState.create<State>(State.NotAvailableForRetry(0)) { old, new -> mutate(old, new) }

        fun register() {
            reader.state.addObserver(readerObserver, eventsLoop)
            network.state.addObserver(networkObserver, eventsLoop)
        }

        fun unregister() {
            reader.state.removeObserver(readerObserver)
            network.state.removeObserver(networkObserver)
            // This also drops any pending periodic Start for this reader.
            eventsLoop.cancel(tag = tag)
        }

        private val networkObserver = object : StateObserver<Network.State> {
            override fun onNext(state: Network.State) {
                // Only a connected network triggers a Start; other network states change nothing.
                when (state) {
                    is Network.State.Connected -> action(Action.Start(networkErrors))
                    else -> Unit
                }
            }
        }

        private val readerObserver = object : StateObserver<ReaderState> {
            override fun onNext(state: ReaderState) {
                // A Failed state offers a retry for its error, and Disconnected or Configured
                // resets the count to zero. Any other reader state suspends retry but keeps the
                // attempt count.
                when (state) {
                    is ReaderConfigurator.State.Failed -> action(Action.AvailableForRetry(state.error))
                    is ReaderState.Disconnected -> action(Action.ResetState)
                    is ReaderState.Configured -> action(Action.ResetState)
                    else -> action(Action.NotAvailableForRetry)
                }
            }
        }

        private fun action(action: Action) = state.update { reduce(it, action) }

        internal fun reduce(
            current: State,
            action: Action
        ): State = when (action) {
            is Action.ResetState -> {
                // In each branch the action is smart-cast, so each call resolves to the private
                // overload for that Action subtype instead of calling this function again.
                reduce(current, action)
            }
            is Action.NotAvailableForRetry -> {
                reduce(current, action)
            }
            is Action.AvailableForRetry -> {
                reduce(current, action)
            }
            is Action.Start -> {
                reduce(current, action)
            }
        }

        private fun reduce(
            current: State,
            action: Action.ResetState
        ): State = State.NotAvailableForRetry(0)

        /**
         * Suspends retry while keeping the count. For example, AvailableForRetry(2, e) becomes
         * NotAvailableForRetry(2). WaitingReboot and NotAvailableForRetry stay as they are.
         */
        private fun reduce(
            current: State,
            action: Action.NotAvailableForRetry
        ): State = when (current) {
            is State.AvailableForRetry -> {
                State.NotAvailableForRetry(current.attempts)
            }
            is State.Retrying -> {
                State.NotAvailableForRetry(current.attempts)
            }
            else -> {
                current
            }
        }

        /**
         * A reader failure makes retry possible with the reported error and keeps the attempts. An
         * existing AvailableForRetry keeps its first error, and WaitingReboot stays put, since
         * only ResetState leaves it.
         */
        private fun reduce(
            current: State,
            action: Action.AvailableForRetry
        ): State = when (current) {
            is State.NotAvailableForRetry -> {
                State.AvailableForRetry(current.attempts, action.error)
            }
            is State.Retrying -> {
                State.AvailableForRetry(current.attempts, action.error)
            }
            else -> {
                current
            }
        }

        // Retries only for the listed errors and gives up after 10 attempts
        private fun reduce(
            current: State,
            action: Action.Start
        ): State = when (current) {
            is State.AvailableForRetry -> {
                // For example, AvailableForRetry(3, e) with e in the list becomes Retrying(4).
                // Once attempts reach 10, the next Start yields WaitingReboot even if the error is
                // listed.
                when {
                    current.attempts >= 10 -> State.WaitingReboot
                    current.attempts < 10 && current.error in action.errors ->
                        State.Retrying(current.attempts + 1)
                    else ->
                        current
                }
            }
            else ->
                current
        }

        internal fun mutate(old: State, state: State) {
            // Periodically tries to start again while a retry is possible
            if (old !is State.AvailableForRetry && state is State.AvailableForRetry) {
                // This timer's Start lists every error, so it retries whatever error is stored,
                // unlike the network-triggered Start. It first runs after 30 s and then every 30 s
                // until the state leaves AvailableForRetry.
                schedule(tag, Action.Start(ReaderConfigurator.Error.values().toList()), 30,  30,  TimeUnit.SECONDS)
            }

            if (old is State.AvailableForRetry && state !is State.AvailableForRetry) {
                eventsLoop.cancel(tag = tag)
            }

            if (old !is State.Retrying && state is State.Retrying) {
                // The command is sent only on the transition into Retrying, so each counted
                // attempt issues it once.
                reader.command(ReaderConfigurator.Command.SetNotConfigured)
            }
        }

        private fun processAction(
            tag: String,
            action: Action,
            delay: Long,
            unit: TimeUnit
        ) {
            // A delay of zero or less runs the action once without repeating. The next run is
            // scheduled first, so a cancel of the tag by the action itself drops it.
            if (delay > 0) {
                eventsLoop.schedule(tag, delay, unit) { processAction(tag, action, delay, unit) }
            }

            action(action)
        }

        /**
         * The first run waits for initialDelay. processAction then re-arms itself every interval
         * under the same tag, so one cancel of the tag stops the whole series.
         */
        private fun schedule(tag: String, action: Action, initialDelay: Long, interval: Long, unit: TimeUnit) {
            eventsLoop.schedule(tag, initialDelay, unit) { processAction(tag, action, interval, unit) }
        }

        /**
         * attempts counts the Start-driven retries since the last ResetState.
         */
        sealed class State {
            object WaitingReboot : State()
            class NotAvailableForRetry(val attempts: Int) : State()
            class AvailableForRetry(val attempts: Int, val error: ReaderConfigurator.Error) : State()
            class Retrying(val attempts: Int) : State()
        }

        sealed class Action {
            object ResetState : Action()
            object NotAvailableForRetry : Action()
            class AvailableForRetry(val error: ReaderConfigurator.Error) : Action()
            class Start(val errors: List<ReaderConfigurator.Error>) : Action()
        }
    }
}
