/*
 * Logs a health-monitor error when a reader of one of three Datecs models leaves its working state
 * in the middle of a transaction. Registration works per tag through a map guarded by a lock, with
 * subscription done outside the lock and duplicate tags rejected. Each observer keeps a two-valued
 * state. Authorizing, PinEntrance and Validating set Running with the step name. Any
 * disconnect-like state logs if the state was Running and then resets to Initial. Any other state
 * outside InTransaction resets to Initial without logging.
 */
package com.zalsavel.payments.android.payment

import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.Log
import com.zalsavel.payments.android.core.HealthMonitorException
import com.zalsavel.payments.android.readers.core.Reader
import com.zalsavel.payments.android.readers.core.ReaderModel
import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.core.ReaderStateManager

class ReaderTransactionMonitor(
    private val eventsLoop: EventsLoop
) : ReaderStateManager {

    private val observers: MutableMap<String, ReaderStateObserver> = mutableMapOf()

    /**
     * Readers of other models get no observer, so a later forget for their tag finds nothing and
     * does nothing.
     */
    override fun register(tag: String, model: ReaderModel, reader: Reader) {
        // Only Datecs readers are monitored
        if (model != ReaderModel.DatecsV1 && model != ReaderModel.DatecsV2 && model != ReaderModel.DatecsTouchV1) {
            return
        }

        val observer = synchronized(this) {
            if (tag in observers) {
                throw AssertionError("Reader with tag \'$tag\' already registered")
            }

            ReaderStateObserver(model, reader).also {
                observers[tag] = it
            }
        }

        observer.register(eventsLoop)
    }

    override fun forget(tag: String) {
        val observer = synchronized(this) { observers.remove(tag) }
        observer?.unregister()
    }

    class ReaderStateObserver(
        private val model: ReaderModel,
        private val reader: Reader,
        private val logger: Log = Log.get("ReaderTransactionMonitor")
    ) {

        private val exceptionTag = "DisconnectOnTx"
        /**
         * Holds the last transaction step seen, so a disconnect can name the step it interrupted.
         */
        private var state: State = State.Initial
        private val readerStateObserver: StateObserver<ReaderState> = object : StateObserver<ReaderState> {
            override fun onNext(state: ReaderState) {
                // The disconnect branches are checked before the final !is InTransaction
                // catch-all, so those states log instead of only resetting. InTransaction states
                // not listed here leave the current step unchanged.
                when (state) {
                    is TransactionReaderStates.Authorizing -> onAuthorizing()
                    is TransactionReaderStates.PinEntrance -> onPinEntrance()
                    is TransactionReaderStates.Validating -> onValidating()
                    is ReaderState.Sleeping -> onDisconnected("Sleeping")
                    is ReaderState.Disconnected -> onDisconnected("Disconnected")
                    is ReaderState.Disconnecting -> onDisconnected("Disconnecting")
                    is ReaderState.Invalid -> onDisconnected("Invalid")
                    is ReaderState.FallingInSleep -> onDisconnected("FallingInSleep")
                    !is ReaderState.InTransaction -> onNotInTransaction()
                }
            }
        }

        private fun onAuthorizing() {
            state = State.Running("Authorizing")
        }

        private fun onPinEntrance() {
            state = State.Running("PinEntrance")
        }

        private fun onValidating() {
            state = State.Running("Validating")
        }

        private fun onDisconnected(stateName: String) {
            val current = state

            // For example, a reader in PinEntrance that then reports Disconnected logs
            // "[<model>]PinEntrance -> Disconnected".
            if (current is State.Running) {
                logger.e(
                    "Reader disconnected during tx",
                    HealthMonitorException(
                        exceptionTag,
                        "[$model]${current.step} -> $stateName"
                    )
                )
            }

            // Resetting here means a run of disconnect-like states, such as Disconnecting followed
            // by Disconnected, logs only once.
            state = State.Initial
        }

        private fun onNotInTransaction() {
            state = State.Initial
        }

        fun register(eventsLoop: EventsLoop) {
            reader.state.run {
                addObserver(readerStateObserver, eventsLoop)
            }
        }

        fun unregister() {
            reader.state.run {
                removeObserver(readerStateObserver)
            }
        }
    }

    /**
     * Running carries the step name that goes into the logged message. Initial means no
     * transaction step is in progress.
     */
    sealed class State {
        object Initial : State()
        class Running(val step: String) : State()
    }
}
