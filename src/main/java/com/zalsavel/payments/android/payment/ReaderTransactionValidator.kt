/*
 * Checks a transaction the reader approved offline by sending it to the backend, then tells the
 * reader to accept it, restart it or fail it. ReaderTransactionValidator keeps one
 * ReaderStateObserver per reader tag. Each observer follows connectivity, login and reader state
 * on the events loop. When the reader enters TransactionValidatorState.Validating, the observer
 * builds a TransactionRequest and sends it through the transaction config's network client. A
 * ResponseCallback turns the reply into exactly one reader command: SetValidated, Restart or
 * Failed.
 */
package com.zalsavel.payments.android.payment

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
import com.zalsavel.payments.android.payment.network.TransactionRequest
import com.zalsavel.payments.android.payment.network.toTransactionApprovedPayload
import com.zalsavel.payments.android.payment.network.toTransactionDeclinedPayload
import com.zalsavel.payments.android.payment.network.toTransactionPayload
import com.zalsavel.payments.android.readers.core.Reader
import com.zalsavel.payments.android.readers.core.ReaderModel
import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.core.ReaderStateManager
import com.zalsavel.payments.android.readers.core.Translations
import com.zalsavel.payments.android.readers.core.network.ResponseParser
import java.io.IOException
import java.util.UUID


/**
 * The tagged logger is built lazily on first access and shared by every instance afterwards.
 */
private val readerTransactionValidatorDelegate = lazy { Log.transaction.get("ReaderTransactionValidator") }

/**
 * Exposes the lazily built logger, so callers can write Log.readerTransactionValidator and then
 * index by reader tag.
 */
val Log.Companion.readerTransactionValidator : Log
    get() = readerTransactionValidatorDelegate.value


/**
 * [ReaderStateManager] that has the backend confirm a transaction the reader approved offline.
 * The backend answers with the approval, a decline, or (result [RESULT_SCA_REQUIRED]) a request to
 * run the transaction again with strong customer authentication, which only a reader that is still
 * attached can do.
 */
class ReaderTransactionValidator(
    private val network: Network,
    private val appInfo: AppInfo,
    private val platform: Platform,
    private val locationInfo: LocationInfo,
    private val userConfigState: com.zalsavel.android.commons.state.State<UserConfig?>,
    private val translations: Translations,
    private val eventsLoop: EventsLoop
) : ReaderStateManager {

    /**
     * Maps each reader tag to its observer; register and forget read and change it only while
     * holding the lock on this instance.
     */
    private val observers = mutableMapOf<String, ReaderStateObserver>()

    /**
     * A tag that is already present throws AssertionError, so a reader must be forgotten before it
     * is registered again. The new observer is stored while the lock is held but attached to the
     * state streams after the lock is released.
     */
    override fun register(tag: String, model: ReaderModel, reader: Reader) {
        val observer = synchronized(this) {
            if (tag in observers) {
                throw AssertionError("Reader with tag '$tag' already registered")
            }
            ReaderStateObserver(tag, reader, network, appInfo, platform, locationInfo, userConfigState, translations)
                .also { observers[tag] = it }
        }
        observer.register(eventsLoop)
    }

    override fun forget(tag: String) {
        // Removing a tag that is not registered returns null and does nothing; otherwise the
        // observer is detached outside the lock.
        synchronized(this) { observers.remove(tag) }?.unregister()
    }

    /**
     * Per-reader bridge between reader state and the backend; it holds the connectivity and login
     * snapshot that validate checks.
     */
    class ReaderStateObserver(
        tag: String,
        private val reader: Reader,
        private val network: Network,
        private val appInfo: AppInfo,
        private val platform: Platform,
        private val locationInfo: LocationInfo,
        private val userConfigState: com.zalsavel.android.commons.state.State<UserConfig?>,
        private val translations: Translations,
        private val responseParser: ResponseParser = ResponseParser.create()
    ) {

        /**
         * Child logger keyed by the reader tag, so log lines from several readers can be told
         * apart.
         */
        private val logger = Log.readerTransactionValidator[tag]

        /** Connectivity and login, tracked so a validation is refused before any request. */
        private sealed class State(val isAuthorized: Boolean) {
            class HasInternetConnection(isAuthorized: Boolean) : State(isAuthorized)
            class HasNoInternetConnection(isAuthorized: Boolean) : State(isAuthorized)
        }

        /**
         * Starts as connected but not authorized, so a validation that arrives before the first
         * user config is refused with AuthRequired.
         */
        private val state = MutableState.create<State>(State.HasInternetConnection(false))

        /**
         * All three observers deliver on the given events loop, so updates to state and calls to
         * validate run on that loop.
         */
        fun register(eventsLoop: EventsLoop) {
            network.state.addObserver(networkObserver, eventsLoop)
            userConfigState.addObserver(userConfigObserver, eventsLoop)
            reader.state.addObserver(readerStateObserver, eventsLoop)
        }

        fun unregister() {
            network.state.removeObserver(networkObserver)
            userConfigState.removeObserver(userConfigObserver)
            reader.state.removeObserver(readerStateObserver)
        }

        private val readerStateObserver = object : StateObserver<ReaderState> {
            override fun onNext(value: ReaderState) {
                // Only the Validating state triggers work. The check uses whatever connectivity
                // and login snapshot is current at that moment.
                if (value is TransactionValidatorState.Validating) validate(state.value, value)
            }
        }

        private val networkObserver = object : StateObserver<Network.State> {
            override fun onNext(value: Network.State) {
                // Disconnected and Unknown both count as offline. The login flag is carried over
                // from the current state unchanged.
                state.update { current ->
                    when (value) {
                        is Network.State.Connected -> State.HasInternetConnection(current.isAuthorized)
                        is Network.State.Disconnected, is Network.State.Unknown -> State.HasNoInternetConnection(current.isAuthorized)
                    }
                }
            }
        }

        private val userConfigObserver = object : StateObserver<UserConfig?> {
            override fun onNext(value: UserConfig?) {
                // A null config means logged out. If the login status is unchanged, the current
                // state object is returned as is.
                val isLoggedIn = value != null
                state.update { current ->
                    if (isLoggedIn == current.isAuthorized) current
                    else when (current) {
                        is State.HasNoInternetConnection -> State.HasNoInternetConnection(isLoggedIn)
                        is State.HasInternetConnection -> State.HasInternetConnection(isLoggedIn)
                    }
                }
            }
        }

        /**
         * The checks run in order, connectivity first, so a reader that is offline and logged out
         * gets NetworkError rather than AuthRequired. Each refusal sends Failed with the
         * transaction id and skips the request.
         */
        private fun validate(current: State, readerState: TransactionValidatorState.Validating) {
            val id = readerState.transaction.id
            if (current is State.HasNoInternetConnection) {
                reader.command(TransactionValidatorStateReaderCommand.Failed(id, TransactionFailureReason.NetworkError(translations)))
                return
            }
            if (!current.isAuthorized) {
                reader.command(TransactionValidatorStateReaderCommand.Failed(id, TransactionFailureReason.AuthRequired(translations)))
                return
            }
            val transaction = readerState.transaction
            val config = readerState.transactionConfig
            // The request takes amount, reference, currency, reader identifier, local id, context,
            // reader responses and descriptors from the Validating state and its config.
            val requestBuilder = TransactionRequest.create(appInfo, platform.info, locationInfo.lastKnown)
                .amount(transaction.amount)
                .reference(transaction.reference)
                .currency(transaction.currency)
                .identifier(readerState.info.model.identifier(readerState.info.capabilities))
                .localId(id)
                .context(config.context)
                .responses(readerState.response)
                .descriptors(config.descriptors)
                .protocolState("RESPONSE_FROM_READER")
            // Installments are added only when an option was chosen. Gratuity is added only when
            // it is a GratuityInfo.Value with a non-null amount.
            transaction.installmentOption?.let { requestBuilder.installments(it.installments, it.cardType) }
            (transaction.gratuity as? GratuityInfo.Value)?.amount?.let { requestBuilder.gratuityAmount(it) }
            val request = requestBuilder.build()
            logger.d("App -> Backend $request")
            // The request goes through the network client in the transaction config, not through
            // the Network used for connectivity. The URL depends on the payment method and the
            // reader model.
            config.networkClient.request(
                config.method.paymentUrl(readerState.info.model),
                request,
                ResponseCallback(logger, reader, readerState, translations, responseParser)
            )
        }

        /**
         * Turns one backend reply into exactly one reader command for the transaction it was
         * created with.
         */
        private class ResponseCallback(
            private val logger: Log,
            private val reader: Reader,
            private val readerState: TransactionValidatorState.Validating,
            private val translations: Translations,
            private val responseParser: ResponseParser
        ) : NetworkClient.Callback {

            /**
             * The id is captured once so that every Failed command names the transaction that was
             * sent.
             */
            private val id: UUID = readerState.transaction.id

            /**
             * A transport failure is reported to the reader as a NetworkError.
             */
            override fun onFailure(e: IOException) {
                logger.e("Request failed", e)
                fail(TransactionFailureReason.NetworkError(translations))
            }

            /**
             * Checks run in order, and the first one that fails ends processing: HTTP success, a
             * non-empty body, parsed status 200, a payload present, and conversation state
             * COMMUNICATION_FINISHED. Only then is the result read.
             */
            override fun onResponse(response: NetworkClient.Response) {
                try {
                    // A non-successful HTTP code becomes a BackendError with no detail.
                    if (!response.isSuccessful) {
                        logger.d("App <- Backend http code: ${response.code}")
                        fail(TransactionFailureReason.BackendError(translations, null))
                        return
                    }
                    val body = response.body()
                    logger.d("App <- Backend $body")
                    // A null body and an empty string are treated the same way.
                    if (body.isNullOrEmpty()) {
                        fail(TransactionFailureReason.EmptyResponse(translations))
                        return
                    }
                    val parsed = responseParser.parse(body)
                    // The status inside the parsed body is checked separately from the HTTP code.
                    // An HTTP 200 whose body carries another status still fails.
                    if (parsed.status != 200) {
                        fail(TransactionFailureReason.BackendError(translations, null))
                        return
                    }
                    if (!parsed.hasPayload) {
                        fail(TransactionFailureReason.EmptyPayload(translations))
                        return
                    }
                    val payload = parsed.toTransactionPayload()
                    // Any other conversation state means the backend expects more exchanges, which
                    // this callback cannot handle.
                    if (payload.state != "COMMUNICATION_FINISHED") {
                        fail(TransactionFailureReason.UnsupportedConversation(translations))
                        return
                    }
                    // Only TRANSACTION_APPROVED validates the transaction. Every other result is
                    // handled as a decline.
                    when (payload.result) {
                        "TRANSACTION_APPROVED" -> reader.command(
                            TransactionValidatorStateReaderCommand.SetValidated(id, parsed.toTransactionApprovedPayload())
                        )
                        else -> {
                            // The decline title and description are translated with the device
                            // locale, and the raw result string is kept in the BackendError.
                            val declined = parsed.toTransactionDeclinedPayload()
                            val reason = TransactionFailureReason.BackendError(
                                translations.translate(Translations.LocaleSource.Device, declined.title),
                                translations.translate(Translations.LocaleSource.Device, declined.description),
                                payload.result
                            )
                            val transaction = readerState.transaction
                            // A restart happens only when all three conditions hold: the result is
                            // SCA_REQUIRED, the card entry is not already ScaChallenge, and the
                            // reader is still attached. The restarted transaction is switched to
                            // ScaChallenge, so if the backend answers SCA_REQUIRED a second time,
                            // the second condition fails and the decline is reported.
                            if (payload.result == RESULT_SCA_REQUIRED &&
                                transaction.cardEntryStatus != CardEntryStatus.ScaChallenge &&
                                !readerState.isDetachedFromReader
                            ) {
                                reader.command(
                                    TransactionValidatorStateReaderCommand.Restart(transaction.mutate(CardEntryStatus.ScaChallenge), reason)
                                )
                            } else {
                                // Includes SCA_REQUIRED for a transaction that already went
                                // through ScaChallenge or for a detached reader.
                                fail(reason)
                            }
                        }
                    }
                } catch (e: IOException) {
                    // An IOException while reading or parsing the body is reported as a
                    // NetworkError, just like a transport failure.
                    logger.e("Response processing failed", e)
                    fail(TransactionFailureReason.NetworkError(translations))
                }
            }

            /**
             * Every failure path sends Failed with the captured transaction id.
             */
            private fun fail(reason: TransactionFailureReason) {
                reader.command(TransactionValidatorStateReaderCommand.Failed(id, reason))
            }
        }
    }

    /**
     * Holds the backend result string compared against in the decline handling.
     */
    private companion object {
        /** The backend's result for a payment that needs strong customer authentication. */
        const val RESULT_SCA_REQUIRED = "SCA_REQUIRED"
    }
}
