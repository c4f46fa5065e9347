/*
 * Retries a failed Miura key injection automatically. register creates one observer per reader
 * tag, only for the two Miura models. Each observer listens to reader and network state on the
 * events loop and turns every event into an Action. reduce folds that Action into a State, and
 * mutate reacts to transitions by scheduling a periodic retry timer, cancelling it, or sending
 * FetchKeyState to the reader. forget removes the observer, detaches its listeners and cancels its
 * pending timer.
 */
package com.zalsavel.payments.android.readers.vendors.miura.keyinject

import com.zalsavel.android.commons.network.Network
import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.payments.android.readers.core.Reader
import com.zalsavel.payments.android.readers.core.ReaderModel
import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.core.ReaderStateManager
import java.util.concurrent.TimeUnit

/**
 * Starts Key injection for Miura.
 */
internal class MiuraKeyInjectorStarter(
    private val network: Network,
    private val eventsLoop: EventsLoop
) : ReaderStateManager {

    /**
     * Keyed by reader tag and guarded by synchronized(this). Observer register and unregister run
     * outside the lock.
     */
    private val observers = mutableMapOf<String, ReaderStateObserver>()

    override fun register(tag: String, model: ReaderModel, reader: Reader) {
        // Other models get no entry, so a later forget for their tag does nothing.
        if (model != ReaderModel.Miura && model != ReaderModel.MiuraContactless) {
            return
        }
        val observer = synchronized(this) {
            if (observers.contains(tag)) {
                // A duplicate tag fails hard instead of replacing the running observer, which
                // would leave its listeners attached.
                throw AssertionError("Reader with tag '$tag' already registered")
            }
            ReaderStateObserver(tag, reader, network, eventsLoop).also {
                observers[tag] = it
            }
        }
        observer.register()
    }

    override fun forget(tag: String) {
        val observer = synchronized(this) {
            observers.remove(tag)
        }
        // Null when the tag was never registered or was not a Miura model, and then the call is
        // skipped.
        observer?.unregister()
    }

    internal class ReaderStateObserver(
        readerTag: String,
        private val reader: Reader,
        private val network: Network,
        private val eventsLoop: EventsLoop
    ) {

        /**
         * Key for the events loop, so cancel(tag) drops only this reader's scheduled retries.
         */
        private val tag = STARTER_TAG + readerTag

        /**
         * attempts counts retries started since the last reset. WaitingReboot ignores every action
         * except ResetState, which comes from Disconnected or NotConfigured.
         */
        internal sealed class State {
            object WaitingReboot : State()
            class NotAvailableForRetry(val attempts: Int) : State()
            class AvailableForRetry(val attempts: Int, val error: MiuraKeyInjector.Error) : State()
            class Retrying(val attempts: Int) : State()
        }

        internal sealed class Action {
            object ResetState : Action()
            object NotAvailableForRetry : Action()
            class AvailableForRetry(val error: MiuraKeyInjector.Error) : Action()
            class Start(val errors: List<MiuraKeyInjector.Error>) : Action()
        }

        /**
         * ::mutate is passed to MutableState as the transition callback, which receives the old
         * and next State.
         */
        private val state = MutableState.create<State>(State.NotAvailableForRetry(0), ::mutate)

        private val networkObserver = object : StateObserver<Network.State> {
            override fun onNext(state: Network.State) {
                if (state is Network.State.Connected) {
                    // A reconnect retries only when the pending error is one of networkErrors.
                    action(Action.Start(networkErrors))
                }
            }
        }

        private val readerObserver = object : StateObserver<ReaderState> {
            override fun onNext(state: ReaderState) {
                // InjectionFailed makes a retry available with its error. Disconnected or
                // NotConfigured resets attempts to zero. Any other reader state withdraws the
                // retry but keeps the count.
                when (state) {
                    is MiuraKeyInjector.State.InjectionFailed -> {
                        action(Action.AvailableForRetry(state.error))
                    }
                    is ReaderState.Disconnected, is ReaderState.NotConfigured -> {
                        action(Action.ResetState)
                    }
                    else -> {
                        action(Action.NotAvailableForRetry)
                    }
                }
            }
        }

        fun register() {
            reader.state.addObserver(readerObserver, eventsLoop)
            network.state.addObserver(networkObserver, eventsLoop)
        }

        fun unregister() {
            reader.state.removeObserver(readerObserver)
            network.state.removeObserver(networkObserver)
            eventsLoop.cancel(tag)
        }

        private fun action(item: Action): Boolean {
            return state.update { reduce(it, item) }
        }

        /**
         * Dispatches to the overload for each Action subtype. The when is exhaustive over the
         * sealed class.
         */
        internal fun reduce(current: State, action: Action): State {
            return when (action) {
                is Action.ResetState -> reduce(current, action)
                is Action.NotAvailableForRetry -> reduce(current, action)
                is Action.AvailableForRetry -> reduce(current, action)
                is Action.Start -> reduce(current, action)
            }
        }

        /**
         * Drops attempts back to 0 from any state, including WaitingReboot.
         */
        private fun reduce(current: State, action: Action.ResetState) = State.NotAvailableForRetry(0)

        /**
         * Keeps attempts. WaitingReboot and NotAvailableForRetry are returned unchanged.
         */
        private fun reduce(current: State, action: Action.NotAvailableForRetry) = when (current) {
            is State.AvailableForRetry -> State.NotAvailableForRetry(current.attempts)
            is State.Retrying -> State.NotAvailableForRetry(current.attempts)
            else -> current
        }

        /**
         * Stores the failure's error while keeping attempts. WaitingReboot is left as is.
         */
        private fun reduce(current: State, action: Action.AvailableForRetry) = when (current) {
            is State.NotAvailableForRetry -> State.AvailableForRetry(current.attempts, action.error)
            is State.Retrying -> State.AvailableForRetry(current.attempts, action.error)
            else -> current
        }

        private fun reduce(current: State, action: Action.Start) = when (current) {
            is State.AvailableForRetry -> when {
                // AvailableForRetry(10, e) with any Start gives WaitingReboot.
                // AvailableForRetry(3, NetworkError) with Start(networkErrors) gives Retrying(4).
                // An error outside networkErrors stays unchanged on reconnect and waits for the
                // timer's Start(allErrors).
                current.attempts >= MAX_ATTEMPTS -> State.WaitingReboot
                current.attempts < MAX_ATTEMPTS && action.errors.contains(current.error) ->
                    State.Retrying(current.attempts + 1)
                else -> current
            }
            else -> current
        }

        internal fun mutate(old: State, next: State) {
            if (old !is State.AvailableForRetry && next is State.AvailableForRetry) {
                // Entering AvailableForRetry starts a timer: first run after 30 s, then every 30
                // s, each sending Start(allErrors). That always matches the stored error, so each
                // tick either retries or reaches WaitingReboot.
                schedule(tag, Action.Start(allErrors), RETRY_TIMEOUT_SEC, RETRY_TIMEOUT_SEC, TimeUnit.SECONDS)
            }

            if (old is State.AvailableForRetry && next !is State.AvailableForRetry) {
                // Leaving AvailableForRetry, for example to Retrying or WaitingReboot, stops the
                // periodic timer.
                eventsLoop.cancel(tag)
            }

            if (old !is State.Retrying && next is State.Retrying) {
                // The attempt increment already happened in reduce. This only asks the reader to
                // fetch its key state once per entry into Retrying.
                reader.command(MiuraKeyInjector.Command.FetchKeyState)
            }
        }

        /**
         * Applies [item] now and repeats it every [delay] [unit] while [delay] is positive. The
         * next run is scheduled before [item] is applied, so a cancel of [tag] by it drops the run.
         */
        private fun processAction(tag: String, item: Action, delay: Long, unit: TimeUnit) {
            if (delay > 0L) {
                eventsLoop.schedule(tag, delay, unit) { processAction(tag, item, delay, unit) }
            }
            action(item)
        }

        /**
         * Waits delay before the first run, then hands period to processAction, which reschedules
         * itself at that period.
         */
        private fun schedule(tag: String, item: Action, delay: Long, period: Long, unit: TimeUnit) {
            eventsLoop.schedule(tag, delay, unit) { processAction(tag, item, period, unit) }
        }
    }
}
