/*
 * Reports the outcome of card transactions on Datecs readers to the backend. The outer manager
 * keeps one ReaderStateObserver per reader tag, created in register and dropped in forget, with
 * the map guarded by the instance lock. Each observer subscribes on the events loop to network
 * connectivity, login state and the reader's own state. It folds the first two into a single
 * private State value. When the reader reaches Approved or Declined, that value decides whether a
 * finalize or abort request is sent: only while online and logged in, and the response is only
 * logged.
 */
package com.zalsavel.payments.android.payment.vendors.datecs

import com.zalsavel.android.auth.AuthState
import com.zalsavel.android.commons.network.Network
import com.zalsavel.android.commons.network.NetworkClient
import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.state.State
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.Log
import com.zalsavel.android.commons.util.Platform
import com.zalsavel.payments.android.core.AppInfo
import com.zalsavel.payments.android.core.LocationInfo
import com.zalsavel.payments.android.payment.TransactionConfig
import com.zalsavel.payments.android.payment.TransactionInfo
import com.zalsavel.payments.android.payment.TransactionReaderStates
import com.zalsavel.payments.android.payment.network.AbortRequest
import com.zalsavel.payments.android.payment.network.FinalizeRequest
import com.zalsavel.payments.android.readers.core.CardReaderInfo
import com.zalsavel.payments.android.readers.core.Reader
import com.zalsavel.payments.android.readers.core.ReaderModel
import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.core.ReaderStateManager
import java.io.IOException

/**
 * Endpoint paths passed to the transaction config's network client and echoed in the debug logs.
 */
private const val DATECS_ABORT = "datecs/abort"
private const val DATECS_FINALIZE_PAYMENT = "datecs/finalize"

internal class DatecsTransactionFinishedReporter(
    private val network: Network,
    private val appInfo: AppInfo,
    private val platform: Platform,
    private val locationInfo: LocationInfo,
    private val authState: State<AuthState>,
    private val eventsLoop: EventsLoop
) : ReaderStateManager {

    /**
     * Keyed by reader tag and touched only inside synchronized(this).
     */
    private val observers: MutableMap<String, ReaderStateObserver> = mutableMapOf()

    override fun register(tag: String, model: ReaderModel, reader: Reader) {
        // Readers of any other model are ignored, so forget for their tags later finds nothing and
        // does nothing.
        if (model !in listOf(ReaderModel.DatecsV2, ReaderModel.DatecsV1, ReaderModel.DatecsTouchV1)) return

        // Only the map check and insert are locked. Subscribing happens after the lock is
        // released, so observer callbacks never run while the manager is locked.
        val observer = synchronized(this) {
            if (observers.containsKey(tag)) {
                // A tag must be forgotten before it can be registered again.
                throw AssertionError("Reader with tag '${tag}' already registered")
            }

            ReaderStateObserver(tag, reader, network, appInfo, platform, locationInfo, authState)
                .also { observers[tag] = it }
        }

        observer.register(eventsLoop)
    }

    override fun forget(tag: String) {
        // remove returns null for an unknown tag, so forgetting twice or forgetting an ignored
        // model is a no-op. unregister runs outside the lock.
        synchronized(this) { observers.remove(tag) }?.unregister()
    }

    /**
     * Holds one reader's combined connectivity and login view and sends a backend request when
     * that reader finishes a transaction.
     */
    class ReaderStateObserver(
        tag: String,
        private val reader: Reader,
        private val network: Network,
        private val appInfo: AppInfo,
        private val platform: Platform,
        private val locationInfo: LocationInfo,
        private val authState: com.zalsavel.android.commons.state.State<AuthState>
    ) {

        /**
         * The subtype records connectivity and isAuthorized records login, so both gates are read
         * from one value.
         */
        private sealed class State(val isAuthorized: Boolean) {
            class HasInternetConnection(isAuthorized: Boolean) : State(isAuthorized)
            class HasNoInternetConnection(isAuthorized: Boolean) : State(isAuthorized)
        }

        private val logger: Log = Log.datecsTransactionFinishedReporter[tag]

        /**
         * Until the first callbacks arrive, the network is assumed up and the user logged out, so
         * no report can be sent yet.
         */
        private val state: MutableState<State> = MutableState.create(State.HasInternetConnection(false))

        /**
         * Every callback is delivered on eventsLoop, so state updates from the three sources are
         * not interleaved.
         */
        fun register(eventsLoop: EventsLoop) {
            network.state.addObserver(networkObserver, eventsLoop)
            authState.addObserver(authStateObserver, eventsLoop)
            reader.state.addObserver(readerStateObserver, eventsLoop)
        }

        fun unregister() {
            network.state.removeObserver(networkObserver)
            authState.removeObserver(authStateObserver)
            reader.state.removeObserver(readerStateObserver)
        }

        private val networkObserver = object : StateObserver<Network.State> {
            override fun onNext(value: Network.State) {
                state.update {
                    // Unknown counts as offline, and the login flag is carried over unchanged.
                    when (value) {
                        is Network.State.Unknown,
                        is Network.State.Disconnected -> State.HasNoInternetConnection(it.isAuthorized)
                        is Network.State.Connected -> State.HasInternetConnection(it.isAuthorized)
                    }
                }
            }
        }

        private val authStateObserver = object : StateObserver<AuthState> {

            override fun onNext(value: AuthState) {
                // Any AuthState other than LOGGED_IN counts as not authorized.
                val isAuthorized = value == AuthState.LOGGED_IN

                state.update {
                    // Returns the same instance when the flag is unchanged, and otherwise keeps
                    // the connectivity subtype.
                    if (it.isAuthorized == isAuthorized) {
                        return@update it
                    }

                    when (it) {
                        is State.HasNoInternetConnection ->
                            State.HasNoInternetConnection(isAuthorized)
                        is State.HasInternetConnection ->
                            State.HasInternetConnection(isAuthorized)
                    }
                }
            }

        }

        private val readerStateObserver = object : StateObserver<ReaderState> {
            override fun onNext(value: ReaderState) {
                // update is used here only to read the current state; the lambda always returns it
                // unchanged. Reader states other than Approved and Declined fall through with no
                // effect.
                state.update {
                    when (value) {
                        is TransactionReaderStates.Approved -> {
                            onTransactionApproved(it, value)
                        }
                        is TransactionReaderStates.Declined ->
                            onTransactionDeclined(it, value)
                    }
                    it
                }
            }
        }

        /**
         * Only logs the outcome. There is no retry, so a failed report is not sent again by this
         * class.
         */
        private val networkCallback = object : NetworkClient.Callback {
            override fun onFailure(exception: IOException) {
                logger.e("Request failed", exception)
            }

            override fun onResponse(response: NetworkClient.Response) {
                if (!response.isSuccessful) {
                    logger.d("App <- Backend http code: ${response.code}")
                } else {
                    val json = response.body()
                    logger.d("App <- Backend $json")
                }
            }
        }

        private fun onTransactionApproved(current: State, readerState: TransactionReaderStates.Approved) {
            reportTransactionFinished(
                current,
                readerState.info,
                readerState.transactionConfig,
                readerState.transaction
            )
        }

        private fun onTransactionDeclined(current: State, readerState: TransactionReaderStates.Declined) {
            // A decline seen while offline or logged out is dropped, not queued.
            if (current is State.HasNoInternetConnection || !current.isAuthorized) return

            // With no transaction config there is no network client to send through, so nothing is
            // reported.
            val config = readerState.transactionConfig ?: return

            // The abort body adds the decline reason's title to the same fields as the finalize
            // request. The identifier is derived from the reader model together with its
            // capabilities.
            val body = AbortRequest.create(appInfo, platform.info, locationInfo.lastKnown)
                .reason(readerState.reason.title)
                .identifier(readerState.info.model.identifier(readerState.info.capabilities))
                .reference(readerState.transaction.reference)
                .localId(readerState.transaction.id)
                .build()

            logger.d("App -> Backend [$DATECS_ABORT] $body")

            // Sent through the transaction's own network client. The network constructed with the
            // observer is used only for its connectivity state.
            config.networkClient.request(DATECS_ABORT, body, networkCallback)
        }

        private fun reportTransactionFinished(
            current: State,
            info: CardReaderInfo,
            config: TransactionConfig,
            transaction: TransactionInfo
        ) {
            // Same gate as a decline: the approval is reported only while online and logged in.
            if (current is State.HasNoInternetConnection || !current.isAuthorized) return

            val body = FinalizeRequest.create(appInfo, platform.info, locationInfo.lastKnown)
                .identifier(info.model.identifier(info.capabilities))
                .reference(transaction.reference)
                .localId(transaction.id)
                .build()

            logger.d("App -> Backend [$DATECS_FINALIZE_PAYMENT] $body")

            config.networkClient.request(DATECS_FINALIZE_PAYMENT, body, networkCallback)
        }
    }
}
