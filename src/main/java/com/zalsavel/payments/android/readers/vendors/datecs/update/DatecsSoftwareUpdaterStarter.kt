/*
 * Restarts a failed software update on Datecs readers, waiting for the network when needed. The
 * starter keeps one ReaderStateObserver per tag, and each one listens to reader state and network
 * state on the events loop, mirroring them into two small MutableState values. Whenever either
 * side changes, onStateChanged sees both current values. A failed reader is told to restart at
 * once when online, and otherwise a restart is scheduled 15 seconds later under a per-tag task
 * name.
 */
package com.zalsavel.payments.android.readers.vendors.datecs.update

import com.zalsavel.android.commons.network.Network
import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.payments.android.readers.core.Reader
import com.zalsavel.payments.android.readers.core.ReaderModel
import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.core.ReaderStateManager
import com.zalsavel.payments.android.readers.core.update.UpdateReaderStates
import java.util.concurrent.TimeUnit

private const val RESTART_UPDATE_SEC = 15L

private const val RESTART_UPDATE_TASK = "RESTART_UPDATE_TASK_"

/**
 * Map access is guarded by synchronized(this), while observer registration and removal run outside
 * the lock.
 */
class DatecsSoftwareUpdaterStarter(private val network: Network, private val eventsLoop: EventsLoop) : ReaderStateManager {
    private val observers = mutableMapOf<String, ReaderStateObserver>()

    override fun register(tag: String, model: ReaderModel, reader: Reader) {
        // Readers of any other model are ignored, so forget later finds no entry for their tag.
        if (model != ReaderModel.DatecsV1 && model != ReaderModel.DatecsV2 && model != ReaderModel.DatecsTouchV1) {
            return
        }

        val observer =
            synchronized(this) {
                // A tag may be registered only once until forget removes it; a second register
                // throws.
                if (observers.containsKey(tag)) {
                    throw AssertionError("Reader with tag '$tag' already registered")
                }
                ReaderStateObserver(tag, reader, network, eventsLoop).also { observers[tag] = it }
            }
        observer.register()
    }

    override fun forget(tag: String) {
        val value =
            synchronized(this) {
                observers.remove(tag)
            }
        // An unknown or already forgotten tag yields null, which makes forget a no-op.
        value?.unregister()
    }

    class ReaderStateObserver(
        tag: String,
        private val reader: Reader,
        private val network: Network,
        private val eventsLoop: EventsLoop
    ) {
        /**
         * The per-tag task name lets each reader's pending restart be cancelled without touching
         * others.
         */
        private val restartTask = "$RESTART_UPDATE_TASK$tag"

        private val readerStateObserver = object : StateObserver<ReaderState> {
            override fun onNext(state: ReaderState) {
                // The outer update only reads the current network state and returns it unchanged;
                // the inner one stores the reader's new failed/not-failed value after acting on
                // it.
                networkState.update { networkState ->
                    readerState.update {
                        // Only UpdateReaderStates.Failed counts as failed; every other reader
                        // state clears the flag.
                        val readerFailedState = when (state) {
                            is UpdateReaderStates.Failed -> {
                                ReaderFailedState.Failed
                            }
                            else -> {
                                ReaderFailedState.NotFailed
                            }
                        }

                        onStateChanged(readerFailedState, networkState)
                        return@update readerFailedState
                    }

                    return@update networkState
                }
            }
        }

        /**
         * Starts as connected, so a failure reported before any network event triggers an
         * immediate restart.
         */
        private val networkState = MutableState.create<NetworkState>(NetworkState.HasInternetConnection)
        private val readerState = MutableState.create<ReaderFailedState>(ReaderFailedState.NotFailed)

        private val networkObserver = object : StateObserver<Network.State> {
            override fun onNext(state: Network.State) {
                readerState.update { readerState ->
                    networkState.update {
                        // Unknown is treated like Disconnected, so a failure then gets the delayed
                        // restart rather than an immediate one.
                        val networkState = when (state) {
                            is Network.State.Unknown, is Network.State.Disconnected -> {
                                NetworkState.HasNoInternetConnection
                            }
                            is Network.State.Connected -> {
                                NetworkState.HasInternetConnection
                            }
                        }

                        // A network change alone re-runs the decision while the reader is still
                        // failed. For example, a failure while disconnected schedules a restart in
                        // 15 s, and reconnecting then cancels it and restarts immediately.
                        onStateChanged(readerState, networkState)
                        return@update networkState
                    }

                    return@update readerState
                }
            }
        }

        fun register() {
            network.state.addObserver(networkObserver, eventsLoop)
            reader.state.addObserver(readerStateObserver, eventsLoop)
        }

        fun unregister() {
            network.state.removeObserver(networkObserver)
            reader.state.removeObserver(readerStateObserver)
        }

        private fun onStateChanged(readerState: ReaderFailedState, networkState: NetworkState) {
            if (readerState is ReaderFailedState.Failed) {
                // Cancelling first keeps at most one pending restart per tag, replacing any
                // earlier one.
                eventsLoop.cancel(restartTask)

                when (networkState) {
                    is NetworkState.HasInternetConnection -> {
                        reader.command(DatecsSoftwareUpdater.Command.Restart)
                    }
                    else -> {
                        eventsLoop.schedule(restartTask, RESTART_UPDATE_SEC, TimeUnit.SECONDS) {
                            reader.command(DatecsSoftwareUpdater.Command.Restart)
                        }
                    }
                }
            }
        }

        private sealed class ReaderFailedState {
            object Failed : ReaderFailedState()
            object NotFailed : ReaderFailedState()
        }

        private sealed class NetworkState {
            object HasInternetConnection : NetworkState()
            object HasNoInternetConnection : NetworkState()
        }
    }
}
