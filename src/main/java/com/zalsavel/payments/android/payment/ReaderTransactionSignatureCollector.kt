/*
 * Collects the cardholder's signature for card payments on each registered reader and turns the
 * result into a command back to that reader. The outer manager keeps one observer per tag, and a
 * tag must be forgotten before it can be registered again. Each observer listens on the events
 * loop to three sources. Network changes and login changes replace a shared `State` value that
 * records whether there is a connection and whether the user is authorized. Reader transaction
 * states only trigger side effects, and those effects read that value: approve or request a
 * signature, arm a timeout, post the signature to the backend, or fail the transaction.
 */
package com.zalsavel.payments.android.payment

import com.zalsavel.android.auth.AuthState
import com.zalsavel.android.auth.model.UserConfig
import com.zalsavel.android.commons.network.Network
import com.zalsavel.android.commons.network.NetworkClient
import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.Log
import com.zalsavel.android.commons.util.Platform
import com.zalsavel.payments.android.core.AppInfo
import com.zalsavel.payments.android.core.LocationInfo
import com.zalsavel.payments.android.payment.TransactionFailureReason.AuthRequired
import com.zalsavel.payments.android.payment.TransactionFailureReason.BackendError
import com.zalsavel.payments.android.payment.TransactionFailureReason.EmptyPayload
import com.zalsavel.payments.android.payment.TransactionFailureReason.EmptyResponse
import com.zalsavel.payments.android.payment.TransactionFailureReason.NetworkError
import com.zalsavel.payments.android.payment.TransactionFailureReason.SignatureCanceled
import com.zalsavel.payments.android.payment.TransactionFailureReason.SignatureTimeout
import com.zalsavel.payments.android.payment.TransactionReaderCommands.Approved
import com.zalsavel.payments.android.payment.TransactionSignatureCollectorReaderCommand.Failed
import com.zalsavel.payments.android.payment.network.SignatureRequest
import com.zalsavel.payments.android.payment.network.toSignaturePayload
import com.zalsavel.payments.android.payment.network.updateCardPaymentUUID
import com.zalsavel.payments.android.readers.core.CardReaderInfo
import com.zalsavel.payments.android.readers.core.Reader
import com.zalsavel.payments.android.readers.core.ReaderModel
import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.core.ReaderStateManager
import com.zalsavel.payments.android.readers.core.Translations
import com.zalsavel.payments.android.readers.core.network.ResponseParser
import java.io.IOException
import java.util.UUID
import java.util.concurrent.TimeUnit

/**
 * Implements `ReaderStateManager` by creating, starting and stopping a `ReaderStateObserver` per
 * reader tag, sharing the same dependencies with all of them.
 */
class ReaderTransactionSignatureCollector(
    private val network: Network,
    private val appInfo: AppInfo,
    private val platform: Platform,
    private val locationInfo: LocationInfo,
    private val authState: com.zalsavel.android.commons.state.State<AuthState>,
    private val translations: Translations,
    private val eventsLoop: EventsLoop,
    private val userConfigState: com.zalsavel.android.commons.state.State<UserConfig?>,
) : ReaderStateManager {

    /**
     * Keyed by reader tag and guarded by `synchronized(this)` in `register` and `forget`.
     */
    private val observers = mutableMapOf<String, ReaderStateObserver>()

    override fun register(tag: String, model: ReaderModel, reader: Reader) {
        synchronized(this) {
            // A second registration under the same tag throws rather than replacing an observer
            // that would keep listening.
            if (tag in observers.keys) {
                throw AssertionError("Reader with tag '$tag' already registered")
            }

            val observer = ReaderStateObserver(
                tag = tag,
                reader = reader,
                network = network,
                appInfo = appInfo,
                platform = platform,
                locationInfo = locationInfo,
                authState = authState,
                translations = translations,
                eventsLoop = eventsLoop,
                userConfigState = userConfigState,
            )
            observers[tag] = observer
            // The synchronized block yields the new observer so its `register()` call runs outside
            // the lock.
            observer
        }.register()
    }

    override fun forget(tag: String) {
        synchronized(this) {
            // `remove` returns null for an unknown tag, so forgetting twice or forgetting an
            // unknown tag does nothing; otherwise `unregister()` runs outside the lock.
            observers.remove(tag)
        }?.unregister()
    }

    class ReaderStateObserver(
        private val tag: String,
        private val reader: Reader,
        private val network: Network,
        private val appInfo: AppInfo,
        private val platform: Platform,
        private val locationInfo: LocationInfo,
        private val authState: com.zalsavel.android.commons.state.State<AuthState>,
        private val translations: Translations,
        private val eventsLoop: EventsLoop,
        private val userConfigState: com.zalsavel.android.commons.state.State<UserConfig?>,
        private val responseParser: ResponseParser = ResponseParser.create(),
    ) {

        /**
         * The logger is scoped by this reader's tag.
         */
        private val logger = Log.readerSignatureCollector[tag]

        /**
         * Id of the transaction whose signature timeout is armed, or null. Clearing it or
         * overwriting it makes any earlier scheduled timeout task do nothing.
         */
        private var pendingSignatureTimeout: UUID? = null

        private val readerStateObserver = object : StateObserver<ReaderState> {
            override fun onNext(readerState: ReaderState) {
                // Each `reduce` uses `apply` and returns `current` unchanged, so reader events
                // never alter `state`. They only run side effects against the current connection
                // and authorization. Reader states not listed are ignored.
                state.update { current ->
                    when (readerState) {
                        is TransactionValidatorState.Validated -> current.reduce(readerState)
                        is TransactionSignatureCollectorState.Collecting -> current.reduce(readerState)
                        is TransactionSignatureCollectorState.Collected -> current.reduce(readerState)
                        is TransactionSignatureCollectorState.Canceled -> current.reduce(readerState)
                        else -> current
                    }
                }
            }
        }

        private val networkObserver = object : StateObserver<Network.State> {
            override fun onNext(networkState: Network.State) {
                state.update { current ->
                    when (networkState) {
                        is Network.State.Unknown,
                        is Network.State.Disconnected,
                        -> State.HasNoInternetConnection(current.isAuthorized)
                        is Network.State.Connected -> State.HasInternetConnection(current.isAuthorized)
                    }
                }
            }
        }

        private val authStateObserver = object : StateObserver<AuthState> {
            override fun onNext(loggedIn: AuthState) {
                // Any `AuthState` other than `LOGGED_IN` counts as not authorized.
                val isLoggedIn = (loggedIn == AuthState.LOGGED_IN)

                state.update { current ->
                    if (current.isAuthorized != isLoggedIn) {
                        when (current) {
                            is State.HasInternetConnection -> State.HasInternetConnection(isLoggedIn)
                            is State.HasNoInternetConnection -> State.HasNoInternetConnection(isLoggedIn)
                        }
                    } else {
                        current
                    }
                }
            }
        }

        /**
         * Starts as online but unauthorized until the observers report otherwise.
         */
        val state = MutableState.create<State>(State.HasInternetConnection(false))

        sealed class State(val isAuthorized: Boolean) {
            class HasInternetConnection(isAuthorized: Boolean) : State(isAuthorized)
            class HasNoInternetConnection(isAuthorized: Boolean) : State(isAuthorized)
        }

        /**
         * Must be called before any reader events are handled. The manager calls it once, right
         * after construction. All callbacks are delivered on `eventsLoop`.
         */
        fun register() {
            network.state.addObserver(networkObserver, eventsLoop)
            authState.addObserver(authStateObserver, eventsLoop)
            reader.state.addObserver(readerStateObserver, eventsLoop)
        }

        /**
         * Detaches the same three observer instances that `register` added.
         */
        fun unregister() {
            network.state.removeObserver(networkObserver)
            authState.removeObserver(authStateObserver)
            reader.state.removeObserver(readerStateObserver)
        }

        /**
         * A payment the backend approved is approved on the reader, or first signed for when the
         * card verifies its holder by signature.
         */
        private fun State.reduce(
            readerState: TransactionValidatorState.Validated,
        ) = apply {
            val payload = readerState.payload
            // Only a `SIGNATURE` verification method detours through signature collection; every
            // other method approves at once.
            if (payload.cardholderVerificationMethod == CVM_SIGNATURE) {
                val message = translations.translate(Translations.LocaleSource.Account, R.string.reader_display_signature)
                // With no user config or no public name, the merchant name is an empty string.
                val merchant = MerchantInfo(userConfigState.value?.userInfo?.publicName.orEmpty())
                reader.command(TransactionReaderCommands.RequireSignature(readerState.transaction.id, message, merchant, payload))
            } else {
                reader.command(Approved(readerState.transaction.id, payload))
            }
        }

        private fun State.reduce(
            readerState: TransactionSignatureCollectorState.Collecting,
        ) = apply {
            // This local `tag` shadows the field and names the scheduled task uniquely per reader
            // and transaction. For reader "r1", it is "signature_timeout_r1" followed by the
            // transaction UUID.
            val tag = SIGNATURE_TAG_PREFIX + tag + readerState.transaction.id.toString()
            // Arming records the transaction id. It is cleared when the signature is collected or
            // canceled, so a timeout firing later is skipped.
            pendingSignatureTimeout = readerState.transaction.id
            eventsLoop.schedule(tag, INTERVAL_M, TimeUnit.MINUTES) {
                // After `INTERVAL_M` (3) minutes, the task fails the transaction only if it is
                // still the pending one. A newer `Collecting` for another transaction overwrites
                // the id, which makes this task a no-op.
                if (pendingSignatureTimeout == readerState.transaction.id) {
                    pendingSignatureTimeout = null
                    reader.command(
                        Failed(
                            id = readerState.transaction.id,
                            transactionFailureReason = SignatureTimeout(translations),
                        )
                    )
                }
            }
        }

        private fun State.reduce(
            readerState: TransactionSignatureCollectorState.Collected,
        ) = apply {
            // The timeout is disarmed first, so it cannot also fail this transaction, whichever
            // branch follows.
            pendingSignatureTimeout = null
            if (readerState.isDetachedFromReader) {
                // When reader is detached, we should not communicate with it
            } else if (this is State.HasNoInternetConnection) {
                reader.command(
                    Failed(
                        id = readerState.transaction.id,
                        transactionFailureReason = NetworkError(translations),
                    )
                )
            } else if (!this.isAuthorized) {
                reader.command(
                    Failed(
                        id = readerState.transaction.id,
                        transactionFailureReason = AuthRequired(translations),
                    )
                )
            } else {
                sendRequest(
                    readerInfo = readerState.info,
                    signature = readerState.signature,
                    transactionInfo = readerState.transaction,
                    transactionConfig = readerState.transactionConfig,
                    payload = readerState.payload,
                )
            }
        }

        private fun State.reduce(
            readerState: TransactionSignatureCollectorState.Canceled,
        ) = apply {
            // A canceled signature disarms the timeout and fails the transaction with
            // `SignatureCanceled`.
            pendingSignatureTimeout = null
            reader.command(
                Failed(
                    id = readerState.transaction.id,
                    SignatureCanceled(translations),
                ),
            )
        }

        private fun sendRequest(
            readerInfo: CardReaderInfo,
            signature: Signature,
            transactionInfo: TransactionInfo,
            transactionConfig: TransactionConfig,
            payload: TransactionApprovedPayload,
        ) {
            // The request carries app, platform and last-known location info, plus the transaction
            // reference and local id, the signature and the reader identifier derived from its
            // capabilities.
            val request = SignatureRequest
                .create(appInfo, platform.info, locationInfo.lastKnown)
                .reference(transactionInfo.reference)
                .localId(transactionInfo.id)
                .signature(signature)
                .identifier(readerInfo.model.identifier(readerInfo.capabilities))
                .protocolState("READY_TO_ISSUE_COMMAND")
                .build()

            logger.d("App -> Backend $request")

            // Sent through the transaction's own network client, not the injected `network`. The
            // endpoint comes from the reader model, and `getSignatureUrl` throws `AssertionError`
            // for unsupported models. The callback receives the validated payload so it can
            // approve with it.
            transactionConfig.networkClient.request(
                readerInfo.model.getSignatureUrl(),
                request,
                ResponseCallback(
                    transactionInfo.id,
                    logger,
                    reader,
                    responseParser,
                    translations,
                    payload
                ),
            )
        }

        /**
         * Converts the backend reply for one transaction id into either `Approved` with the
         * updated payload or `Failed` with a reason for that same id.
         */
        class ResponseCallback(
            private val id: UUID,
            private val logger: Log,
            private val reader: Reader,
            private val responseParser: ResponseParser,
            private val translations: Translations,
            private val basePayload: TransactionApprovedPayload,
        ) : NetworkClient.Callback {

            /**
             * A transport-level failure, such as no connection or a timeout, is reported to the
             * reader as `NetworkError`.
             */
            override fun onFailure(e: IOException) {
                logger.e("Request failed", e)

                reader.command(
                    Failed(
                        id = id,
                        transactionFailureReason = NetworkError(translations),
                    )
                )
            }

            override fun onResponse(response: NetworkClient.Response) {
                try {
                    // A non-successful HTTP code becomes `BackendError` without detail, and the
                    // body is not read.
                    if (!response.isSuccessful) {
                        logger.d("App <- Backend http code: " + response.code)

                        reader.command(
                            Failed(
                                id = id,
                                transactionFailureReason = BackendError(translations, null),
                            )
                        )
                    } else {
                        val responseBody = response.body()
                        logger.d("App <- Backend $responseBody")
                        // A null or empty body becomes `EmptyResponse`.
                        if (responseBody != null && !responseBody.isEmpty()) {
                            val parsedResponse = responseParser.parse(responseBody)
                            // This is the status inside the parsed body, separate from the HTTP
                            // code. Anything but 200 becomes `BackendError`, and 200 without a
                            // payload becomes `EmptyPayload`.
                            if (parsedResponse.status == 200) {
                                if (parsedResponse.hasPayload) {
                                    val payload = parsedResponse.toSignaturePayload()
                                    // Only the card payment UUID is taken from the reply. The rest
                                    // of the approval payload is the one from validation.
                                    val newPayload = basePayload
                                        .updateCardPaymentUUID(payload.cardPaymentUUID)

                                    reader.command(Approved(id, newPayload))
                                } else {
                                    reader.command(
                                        Failed(
                                            id = id,
                                            transactionFailureReason = EmptyPayload(translations),
                                        )
                                    )
                                }
                            } else {
                                reader.command(
                                    Failed(
                                        id = id,
                                        transactionFailureReason = BackendError(translations, null),
                                    )
                                )
                            }
                        } else {
                            reader.command(
                                Failed(
                                    id = id,
                                    transactionFailureReason = EmptyResponse(translations),
                                )
                            )
                        }
                    }
                } catch (e: IOException) {
                    // An `IOException` while reading or parsing the body is reported the same way
                    // as a transport failure, as `NetworkError`.
                    logger.e("Response processing failed", e)

                    reader.command(
                        Failed(
                            id = id,
                            transactionFailureReason = NetworkError(translations),
                        )
                    )
                }
            }
        }
    }
}
