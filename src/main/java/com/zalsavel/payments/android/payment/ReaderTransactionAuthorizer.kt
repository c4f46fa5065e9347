/*
 * Authorizes card reader transactions by watching each registered reader and handing its online
 * steps to the backend. For each tag, an observer folds network connectivity and login status into
 * one small immutable state value. When the reader reports that authorization is required, the
 * observer either fails at once (offline or logged out) or builds a request and sends it through
 * the transaction's network client. ResponseCallback turns the backend reply into a reader
 * command: either a batch of commands to run or a failure with a reason. Batch states are then
 * answered one command at a time until every command has a result.
 */
package com.zalsavel.payments.android.payment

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
import com.zalsavel.payments.android.payment.network.toTransactionCommandsPayload
import com.zalsavel.payments.android.payment.network.toTransactionDeclinedPayload
import com.zalsavel.payments.android.payment.network.toTransactionPayload
import com.zalsavel.payments.android.payment.network.TransactionRequest
import com.zalsavel.payments.android.readers.core.CardReaderInfo
import com.zalsavel.payments.android.readers.core.ParametrisedCommand
import com.zalsavel.payments.android.readers.core.Reader
import com.zalsavel.payments.android.readers.core.ReaderModel
import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.core.ReaderStateManager
import com.zalsavel.payments.android.readers.core.Translations
import com.zalsavel.payments.android.readers.core.network.ResponseParser
import java.io.IOException
import java.util.UUID

/**
 * [ReaderStateManager] that authorizes reader transactions against the backend.
 */
class ReaderTransactionAuthorizer(
    private val network: Network,
    private val appInfo: AppInfo,
    private val platform: Platform,
    private val locationInfo: LocationInfo,
    private val authState: com.zalsavel.android.commons.state.State<AuthState>,
    private val translations: Translations,
    private val eventsLoop: EventsLoop
) : ReaderStateManager {

    /**
     * Observers keyed by reader tag; every read and write happens under synchronized(this) in
     * register and forget.
     */
    private val observers = mutableMapOf<String, ReaderStateObserver>()

    override fun register(tag: String, model: ReaderModel, reader: Reader) {
        val observer: ReaderStateObserver
        // The duplicate check and the insert share one lock, so two concurrent registrations with
        // the same tag cannot both succeed; a duplicate throws AssertionError and leaves the
        // existing observer in place.
        synchronized(this) {
            if (tag in observers) {
                throw AssertionError("Reader with tag '$tag' already registered")
            }
            observer = ReaderStateObserver(
                tag,
                reader,
                network,
                appInfo,
                platform,
                locationInfo,
                authState,
                translations
            )
            observers[tag] = observer
        }
        // Subscribing happens after the observer is stored and outside the lock, so callbacks on
        // the events loop never run while this lock is held.
        observer.register(eventsLoop)
    }

    override fun forget(tag: String) {
        // An unknown or already forgotten tag yields null, so forget is then a no-op.
        val observer = synchronized(this) { observers.remove(tag) }
        observer?.unregister()
    }

    /**
     * Per-reader glue that combines the network, auth and reader state streams and issues commands
     * back to the reader; only the connectivity and login state is kept here.
     */
    class ReaderStateObserver(
        tag: String,
        private val reader: Reader,
        private val network: Network,
        private val appInfo: AppInfo,
        private val platform: Platform,
        private val locationInfo: LocationInfo,
        private val authState: com.zalsavel.android.commons.state.State<AuthState>,
        private val translations: Translations,
        private val responseParser: ResponseParser = ResponseParser.create()
    ) {

        private val logger = Log.readerTransactionAuthorizer[tag]

        /**
         * Connectivity is carried by the subclass and login by isAuthorized, so every update
         * builds a whole new value instead of changing fields.
         */
        private sealed class State(val isAuthorized: Boolean) {
            class HasInternetConnection(isAuthorized: Boolean) : State(isAuthorized)
            class HasNoInternetConnection(isAuthorized: Boolean) : State(isAuthorized)
        }

        /**
         * Starts as connected but not authorized, so a Required state seen before any auth update
         * fails with AuthRequired.
         */
        private val state = MutableState.create<State>(State.HasInternetConnection(false))

        /**
         * All three callbacks are delivered on the given events loop; unregister must remove the
         * same observer instances.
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

        /**
         * Reader states other than Required and Batch leave the state untouched; both reduce
         * overloads act only through reader commands and return current unchanged.
         */
        private val readerStateObserver = object : StateObserver<ReaderState> {
            override fun onNext(v: ReaderState) {
                state.update { current: State ->
                    when (v) {
                        is TransactionAuthorizerState.Required -> reduce(current, v)
                        is TransactionAuthorizerState.Batch -> reduce(current, v)
                        else -> current
                    }
                }
            }
        }

        private val networkObserver = object : StateObserver<Network.State> {
            override fun onNext(v: Network.State) {
                // Unknown connectivity counts as offline; isAuthorized is carried over unchanged
                // in every branch.
                state.update { current ->
                    when (v) {
                        is Network.State.Connected -> State.HasInternetConnection(current.isAuthorized)
                        is Network.State.Disconnected, is Network.State.Unknown ->
                            State.HasNoInternetConnection(current.isAuthorized)
                    }
                }
            }
        }

        private val authStateObserver = object : StateObserver<AuthState> {
            override fun onNext(v: AuthState) {
                // Any AuthState other than LOGGED_IN counts as not authorized.
                val isLoggedIn = v == AuthState.LOGGED_IN
                state.update { current ->
                    if (isLoggedIn != current.isAuthorized) {
                        when (current) {
                            is State.HasNoInternetConnection -> State.HasNoInternetConnection(isLoggedIn)
                            is State.HasInternetConnection -> State.HasInternetConnection(isLoggedIn)
                        }
                    } else current
                }
            }
        }

        /**
         * The number of results so far is the index of the next command to run. Example: 3
         * commands and 1 result run commands[1]; 3 commands and 3 results send BatchDone. Each
         * reader update issues at most one command, so commands run in order as results come back.
         */
        private fun reduce(current: State, state: TransactionAuthorizerState.Batch): State {
            val idx = state.results.size
            if (idx < state.commands.size) {
                // The cast throws ClassCastException if a command in the batch is not a
                // ParametrisedCommand.
                reader.command(
                    TransactionAuthorizerReaderCommand.RunCommand(
                        state.transaction.id,
                        state.commands[idx].let { it as ParametrisedCommand }.builder()
                    )
                )
            } else {
                reader.command(
                    TransactionAuthorizerReaderCommand.BatchDone(
                        state.transaction.id
                    )
                )
            }
            // Batch handling never changes connectivity or login state.
            return current
        }

        /**
         * The checks run in a fixed order: offline first, then login. A logged-out device with no
         * network therefore reports NetworkError, not AuthRequired.
         */
        private fun reduce(current: State, state: TransactionAuthorizerState.Required): State {
            if (current is State.HasNoInternetConnection) {
                reader.command(
                    TransactionAuthorizerReaderCommand.Failed(
                        state.transaction.id,
                        TransactionFailureReason.NetworkError(translations)
                    )
                )
                return current
            }
            if (!current.isAuthorized) {
                reader.command(
                    TransactionAuthorizerReaderCommand.Failed(
                        state.transaction.id,
                        TransactionFailureReason.AuthRequired(translations)
                    )
                )
                return current
            }
            // Reached only when online and logged in; the outcome arrives later through
            // ResponseCallback, not through the returned state.
            sendRequest(state.info, state.response, state.transaction, state.transactionConfig)
            return current
        }

        private fun sendRequest(
            readerInfo: CardReaderInfo,
            response: List<ByteArray>,
            transactionInfo: TransactionInfo,
            config: TransactionConfig
        ) {
            // Combines app, platform and last known location with the transaction's fields;
            // protocolState marks the payload as carrying the reader's responses.
            val requestBuilder = TransactionRequest.create(
                appInfo,
                platform.info,
                locationInfo.lastKnown
            )
                .amount(transactionInfo.amount)
                .reference(transactionInfo.reference)
                .currency(transactionInfo.currency)
                .identifier(readerInfo.model.identifier(readerInfo.capabilities))
                .localId(transactionInfo.id)
                .context(config.context)
                .responses(response)
                .descriptors(config.descriptors)
                .protocolState("RESPONSE_FROM_READER")
            // Installments and gratuity are optional and added only when present; gratuity is sent
            // only for the Value variant of GratuityInfo.
            transactionInfo.installmentOption?.let { installments ->
                requestBuilder.installments(installments.installments, installments.cardType)
            }

            val gratuityAmount = (transactionInfo.gratuity as? GratuityInfo.Value)?.amount
            if (gratuityAmount != null) {
                requestBuilder.gratuityAmount(gratuityAmount)
            }

            val request = requestBuilder.build()
            logger.d("App -> Backend $request")
            // isCanceled is read once here, so a cancellation that happens after the request is
            // sent is not seen by this callback.
            val callback = ResponseCallback(
                logger,
                reader,
                transactionInfo.id,
                config,
                transactionInfo.isCanceled,
                translations,
                responseParser
            )

            // The endpoint depends on both the payment method and the reader model.
            config.networkClient.request(
                config.method.paymentUrl(readerInfo.model),
                request,
                callback
            )
        }

        /**
         * Maps one backend reply, or a transport error, to a reader command; when isCanceled is
         * set, most generic failures are reported as CanceledByReader.
         */
        class ResponseCallback(
            private val logger: Log,
            private val reader: Reader,
            private val id: UUID,
            private val config: TransactionConfig,
            private val isCanceled: Boolean,
            private val translations: Translations,
            private val responseParser: ResponseParser,
        ) : NetworkClient.Callback {

            /**
             * Transport failures become NetworkError, or CanceledByReader when the transaction was
             * canceled.
             */
            override fun onFailure(e: IOException) {
                logger.e("Request failed", e)
                reader.command(
                    TransactionAuthorizerReaderCommand.Failed(
                        id,
                        failureReason(TransactionFailureReason.NetworkError(translations))
                    )
                )
            }

            override fun onResponse(response: NetworkClient.Response) {
                try {
                    // An unsuccessful HTTP response becomes a BackendError with no details; only
                    // the code is logged.
                    if (!response.isSuccessful) {
                        logger.d("App <- Backend http code: ${response.code}")
                        reader.command(
                            TransactionAuthorizerReaderCommand.Failed(
                                id,
                                failureReason(TransactionFailureReason.BackendError(translations, null))
                            )
                        )
                        return
                    }
                    response.body().let { rawBody ->
                        logger.d("App <- Backend $rawBody")
                        // A null or empty body is reported as EmptyResponse before any parsing is
                        // attempted.
                        if (rawBody == null || rawBody.isEmpty()) {
                            reader.command(
                                TransactionAuthorizerReaderCommand.Failed(
                                    id,
                                    failureReason(TransactionFailureReason.EmptyResponse(translations))
                                )
                            )
                            return
                        }
                        val parsedBody = responseParser.parse(rawBody)
                        // The status inside the parsed body is checked separately from the HTTP
                        // result; any value other than 200 becomes a BackendError.
                        if (parsedBody.status != 200) {
                            reader.command(
                                TransactionAuthorizerReaderCommand.Failed(
                                    id,
                                    failureReason(TransactionFailureReason.BackendError(translations, null))
                                )
                            )
                            return
                        }
                        if (!parsedBody.hasPayload) {
                            reader.command(
                                TransactionAuthorizerReaderCommand.Failed(
                                    id,
                                    failureReason(TransactionFailureReason.EmptyPayload(translations))
                                )
                            )
                            return
                        }
                        val transactionPayload =
                            parsedBody.toTransactionPayload()
                        logger.d("Processing new protocol state: ${transactionPayload.state}")
                        // Branches on the protocol state reported by the backend.
                        when (transactionPayload.state) {
                            "ISSUE_READER_COMMAND" -> {
                                val commandsPayload =
                                    parsedBody.toTransactionCommandsPayload()
                                // The mutated config carries the backend-supplied context along
                                // with this batch of commands.
                                val commandConfig = config.mutate(commandsPayload.context)
                                // An online PIN batch must hold exactly one command; otherwise
                                // AssertionError is thrown. The IOException handler does not catch
                                // it, so no reader command is sent in that case.
                                if (commandsPayload.context == ONLINE_PIN_CONTEXT &&
                                    commandsPayload.commands.size > 1
                                ) {
                                    throw AssertionError(
                                        "Online pin context should have only one command")
                                }
                                reader.command(
                                    TransactionAuthorizerReaderCommand.Batch(id, commandsPayload.commands, commandConfig)
                                )
                            }
                            "COMMUNICATION_FINISHED" -> {
                                // An approved result throws here; this manager only turns finished
                                // conversations into failures.
                                if (transactionPayload.result == "TRANSACTION_APPROVED") {
                                    throw AssertionError(
                                        "State TRANSACTION_APPROVED is not supported by this state manager"
                                    )
                                }
                                val declinedPayload =
                                    parsedBody.toTransactionDeclinedPayload()
                                // Title and description from the backend are translated using the
                                // device locale.
                                val title = translations.translate(
                                    Translations.LocaleSource.Device,
                                    declinedPayload.title
                                )
                                val description = translations.translate(
                                    Translations.LocaleSource.Device,
                                    declinedPayload.description
                                )
                                // This branch builds its own reason instead of using
                                // failureReason: a canceled transaction gets CanceledByBackend and
                                // other transactions get BackendError, both carrying the backend
                                // texts and result code.
                                reader.command(
                                    TransactionAuthorizerReaderCommand.Failed(
                                        id,
                                        if (isCanceled) {
                                            TransactionFailureReason.CanceledByBackend(
                                                title,
                                                description,
                                                transactionPayload.result
                                            )
                                        } else {
                                            TransactionFailureReason.BackendError(
                                                title,
                                                description,
                                                transactionPayload.result
                                            )
                                        }
                                    )
                                )
                            }
                            else -> {
                                // Any other protocol state ends the transaction as
                                // UnsupportedConversation.
                                reader.command(
                                    TransactionAuthorizerReaderCommand.Failed(
                                        id,
                                        failureReason(TransactionFailureReason.UnsupportedConversation(translations))
                                    )
                                )
                            }
                        }
                    }
                } catch (e: IOException) {
                    // IOException from reading or parsing the body is reported the same way as a
                    // transport failure.
                    logger.e("Response processing failed", e)
                    reader.command(
                        TransactionAuthorizerReaderCommand.Failed(
                            id,
                            failureReason(TransactionFailureReason.NetworkError(translations))
                        )
                    )
                }
            }

            private fun failureReason(
                original: TransactionFailureReason
            ): TransactionFailureReason {
                // Cancellation takes precedence over the specific error it replaces.
                return if (isCanceled) TransactionFailureReason.CanceledByReader(translations) else original
            }
        }
    }
}
