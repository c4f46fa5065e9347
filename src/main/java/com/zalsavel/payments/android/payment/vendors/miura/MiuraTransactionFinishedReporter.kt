/*
 * Sends a finalize or abort report to the backend when a Miura or MiuraContactless reader reaches
 * an approved or declined transaction state, but only while the device is online and the user is
 * logged in. The outer class implements ReaderStateManager: register creates one
 * ReaderStateObserver per tag, and forget removes it, with the map guarded by the instance lock.
 * Each observer subscribes to network, auth and reader state on the given EventsLoop and keeps
 * connectivity and authorization in its own MutableState. Reader updates run inside that state's
 * update call, which builds a request body and posts it through the transaction config's
 * NetworkClient; responses are only logged.
 */
package com.zalsavel.payments.android.payment.vendors.miura

import com.zalsavel.android.auth.AuthState
import com.zalsavel.android.commons.network.Network
import com.zalsavel.android.commons.network.NetworkClient
import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.Log
import com.zalsavel.android.commons.util.Platform
import com.zalsavel.payments.android.core.AppInfo
import com.zalsavel.payments.android.core.LocationInfo
import com.zalsavel.payments.android.payment.TransactionConfig
import com.zalsavel.payments.android.payment.TransactionFailureReason.*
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
 * Reason strings for the abort request's reason field; backend error codes other than the
 * user-cancel code are sent through unchanged instead of being mapped to one of these.
 */
private const val FAILURE_REASON_NO_INTERNET_CONNECTION = "NO_INTERNET_CONNECTION"
private const val FAILURE_REASON_PAYMENT_DECLINED_BY_BACKEND = "PAYMENT_DECLINED_BY_BACKEND"
private const val FAILURE_REASON_USER_ABORTED = "USER_ABORTED"
private const val FAILURE_REASON_TECHNICAL_ERROR = "TECHNICAL_ERROR"
private const val FAILURE_REASON_READER_ERROR = "READER_ERROR"
private const val FAILURE_REASON_READER_NOT_CONNECTED = "READER_NOT_CONNECTED"
private const val FAILURE_REASON_SIGNATURE_TIMEOUT = "SIGNATURE_TIMEOUT"
private const val FAILURE_REASON_VALIDATION_FAILED = "VALIDATION_FAILED"
private const val FAILURE_REASON_UNSUPPORTED_CURRENCY = "UNSUPPORTED_CURRENCY"
private const val FAILURE_REASON_INVALID_ACCOUNT = "INVALID_ACCOUNT"
/**
 * Relative paths handed to NetworkClient.request; the client in each transaction's
 * TransactionConfig decides where they go.
 */
private const val MIURA_ABORT_ENDPOINT = "miura/abort"
private const val MIURA_FINALIZE_ENDPOINT = "miura/finalize"

/**
 * Lazily created parent logger; each observer derives a child logger keyed by its reader tag.
 */
private val Log.Companion.miuraTransactionFinishedReporterLogger: Log by lazy {
    Log.get("MiuraTransactionFinishedReporter")
}

internal class MiuraTransactionFinishedReporter(
    private val network: Network,
    private val appInfo: AppInfo,
    private val platform: Platform,
    private val locationInfo: LocationInfo,
    private val authState: com.zalsavel.android.commons.state.State<AuthState>,
    private val eventsLoop: EventsLoop
) : ReaderStateManager {

    /**
     * Observers keyed by reader tag, read and written only inside synchronized(this).
     */
    private val observers: MutableMap<String, ReaderStateObserver> = LinkedHashMap()

    override fun register(tag: String, model: ReaderModel, reader: Reader) {
        // Other reader models are ignored without error, so a later forget on their tag finds
        // nothing and does nothing.
        if (model != ReaderModel.MiuraContactless && model != ReaderModel.Miura) {
            return
        }

        // The lock covers only the duplicate check and the insert; the observer's register call
        // runs after the block returns, outside the lock. A duplicate tag throws AssertionError
        // and leaves the existing observer in place.
        synchronized(this) {
            if (observers.containsKey(tag)) {
                throw AssertionError("Reader with tag '$tag' already registered")
            }
            ReaderStateObserver(tag, reader, network, appInfo, platform, locationInfo, authState).also { observers[tag] = it }
        }.register(eventsLoop = eventsLoop)
    }

    override fun forget(tag: String) {
        // Removal happens under the lock; unregister runs outside it and is skipped when the tag
        // had no observer.
        synchronized(this) {
            observers.remove(tag)
        }?.unregister()
    }

    /**
     * Holds one reader's reporting state; the three observer objects are kept as fields so that
     * unregister can remove exactly the instances that register added.
     */
    internal class ReaderStateObserver(
        tag: String,
        private val reader: Reader,
        private val network: Network,
        private val appInfo: AppInfo,
        private val platform: Platform,
        private val locationInfo: LocationInfo,
        private val authState: com.zalsavel.android.commons.state.State<AuthState>
    ) {

        private val logger = Log.miuraTransactionFinishedReporterLogger.get(tag)
        private val readerStateObserver = object : StateObserver<ReaderState> {
            override fun onNext(state: ReaderState) {
                // Returns the current state unchanged: reader events only trigger a report based
                // on the connectivity and authorization recorded so far. Reader states other than
                // Declined and Approved fall through without action.
                this@ReaderStateObserver.state.update {
                    when (state) {
                        is TransactionReaderStates.Declined -> onTransactionDeclined(it, state)
                        is TransactionReaderStates.Approved -> onTransactionApproved(it, state)
                    }
                    it
                }
            }
        }
        private val networkObserver = object : StateObserver<Network.State> {
            override fun onNext(state: Network.State) {
                this@ReaderStateObserver.state.update {
                    // Unknown counts as offline, so reports are dropped until Connected arrives;
                    // the authorization flag is carried over.
                    when (state) {
                        is Network.State.Unknown,
                        is Network.State.Disconnected -> State.HasNoInternetConnection(it.isAuthorized)
                        is Network.State.Connected -> State.HasInternetConnection(it.isAuthorized)
                    }
                }
            }
        }
        private val authStateObserver = object : StateObserver<AuthState> {
            override fun onNext(state: AuthState) {
                // Any auth state other than LOGGED_IN counts as unauthorized.
                val isLoggedIn = state == AuthState.LOGGED_IN
                this@ReaderStateObserver.state.update {
                    // Keeps the connectivity kind and only swaps the authorization flag
                    if (it.isAuthorized == isLoggedIn) {
                        it
                    } else when (it) {
                        is State.HasNoInternetConnection -> State.HasNoInternetConnection(isLoggedIn)
                        is State.HasInternetConnection -> State.HasInternetConnection(isLoggedIn)
                    }
                }
            }
        }

        private val networkCallback = object : NetworkClient.Callback {

            // Failures are only logged; nothing retries, so a report lost here is not sent again.
            override fun onFailure(e: IOException) {
                logger.e("Request failed", e)
            }

            override fun onResponse(response: NetworkClient.Response) {
                // On failure only the HTTP code is logged; on success the body is read and logged.
                if (!response.isSuccessful) {
                    logger.d("App <- Backend http code: ${response.code}")
                } else {
                    val s = response.body()
                    logger.d("App <- Backend $s")
                }
            }
        }

        /**
         * Starts as online but unauthorized, so nothing is reported until an auth update with
         * LOGGED_IN arrives.
         */
        internal val state: MutableState<State> = MutableState.create(State.HasInternetConnection(false))

        /**
         * All three observers are called on the given EventsLoop.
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

        internal fun onTransactionDeclined(current: State, state: TransactionReaderStates.Declined) {
            // An offline or logged-out state drops the decline rather than queueing it; a missing
            // transactionConfig also drops it, since there is no client to send through.
            if (current is State.HasNoInternetConnection || !current.isAuthorized) {
                return
            }
            val config = state.transactionConfig ?: return
            // Example: CanceledByBackend with error "USER_CANCEL" sends USER_ABORTED, with a null
            // error sends PAYMENT_DECLINED_BY_BACKEND, and with any other code sends that code
            // itself. The gratuity and invalid-argument reasons throw AssertionError, which
            // propagates out of the state update.
            val reason = when (val failureReason = state.reason) {
                is PinEntranceCanceled,
                is CanceledByReader,
                is CanceledByUser -> FAILURE_REASON_USER_ABORTED
                is NetworkError -> FAILURE_REASON_NO_INTERNET_CONNECTION
                is BackendError -> failureReason.error.toAbortReason()
                is CanceledByBackend -> failureReason.error.toAbortReason()
                is ReaderDisconnected -> FAILURE_REASON_READER_NOT_CONNECTED
                is CantFetchDescriptors,
                is EmptyCardEvent,
                is NoInitTransactionCommand -> FAILURE_REASON_TECHNICAL_ERROR
                is InitializationFailed -> FAILURE_REASON_READER_ERROR
                is EmptyResponse,
                is EmptyContext,
                is EmptyPayload,
                is UnsupportedConversation -> FAILURE_REASON_TECHNICAL_ERROR
                is SignatureTimeout -> FAILURE_REASON_SIGNATURE_TIMEOUT
                is SignatureCanceled -> FAILURE_REASON_USER_ABORTED
                is AboveMaximum,
                is BellowMinimum -> FAILURE_REASON_VALIDATION_FAILED
                is InvalidArguments,
                is NoCaptureGratuityCommand,
                is GratuityTimeout,
                is GratuityError,
                is GratuityCanceledByReader -> throw AssertionError("Should never be the case")
                is RequireBankVerification -> FAILURE_REASON_INVALID_ACCOUNT
                is EmptyConfiguration -> FAILURE_REASON_TECHNICAL_ERROR
                is EmptyMinimumAmount -> FAILURE_REASON_INVALID_ACCOUNT
                is PaymentMethodNotSupported -> FAILURE_REASON_TECHNICAL_ERROR
                is CurrencyNotSupported -> FAILURE_REASON_UNSUPPORTED_CURRENCY
                is InvalidSwipeData -> FAILURE_REASON_TECHNICAL_ERROR
                is AuthRequired -> FAILURE_REASON_INVALID_ACCOUNT
                is OutdatedSoftware -> FAILURE_REASON_TECHNICAL_ERROR
            }
            // The identifier is derived from the reader model and its capabilities; reference and
            // localId tie the abort to this transaction.
            val body = AbortRequest
                .create(appInfo, platform.info, locationInfo.lastKnown)
                .identifier(state.info.model.identifier(state.info.capabilities))
                .reason(reason)
                .reference(state.transaction.reference)
                .localId(state.transaction.id)
                .build()
            doSendRequest(config.networkClient, MIURA_ABORT_ENDPOINT, body)
        }

        /**
         * Unlike the decline path, the approved state's transactionConfig is passed on directly as
         * a non-null TransactionConfig.
         */
        internal fun onTransactionApproved(current: State, state: TransactionReaderStates.Approved) {
            logger.d("onTransactionApproved() started")
            reportTransactionFinished(current, state.info, state.transactionConfig, state.transaction)
        }

        private fun reportTransactionFinished(current: State, info: CardReaderInfo, config: TransactionConfig, transaction: TransactionInfo) {
            // Same gate as for declines: offline or logged out means the finalize report is
            // dropped.
            if (current is State.HasNoInternetConnection || !current.isAuthorized) {
                return
            }
            // Built like the abort body but with no reason field.
            val body = FinalizeRequest
                .create(appInfo, platform.info, locationInfo.lastKnown)
                .identifier(info.model.identifier(info.capabilities))
                .reference(transaction.reference)
                .localId(transaction.id)
                .build()
            doSendRequest(config.networkClient, MIURA_FINALIZE_ENDPOINT, body)
        }

        /**
         * Logs the full request body before sending; the shared callback handles every response
         * the same way.
         */
        private fun doSendRequest(client: NetworkClient, path: String, data: String) {
            logger.d("App -> Backend $data")
            client.request(path, data, networkCallback)
        }

        // Maps a backend error code to the abort reason sent to the backend
        private fun String?.toAbortReason() = when (this) {
            "USER_CANCEL" -> FAILURE_REASON_USER_ABORTED
            null -> FAILURE_REASON_PAYMENT_DECLINED_BY_BACKEND
            else -> this
        }

        /**
         * The two subclasses encode connectivity, while isAuthorized sits in the base class so
         * that the gates can read it without a type check.
         */
        internal sealed class State(val isAuthorized: Boolean) {
            class HasNoInternetConnection(isAuthorized: Boolean) : State(isAuthorized)
            class HasInternetConnection(isAuthorized: Boolean) : State(isAuthorized)
        }
    }
}
