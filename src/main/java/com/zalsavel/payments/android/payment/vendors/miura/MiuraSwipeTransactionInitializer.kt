/*
 * Runs swipe-card payments on Miura reader models by watching each registered reader's state and
 * answering with reader commands. The outer class keeps one ReaderStateObserver per tag. Each
 * observer is created under a lock and then subscribed on the given events loop to network, auth
 * and reader state. Network and login updates are folded into a small connectivity State. Reader
 * updates are checked against that State, so a swiped card moves from a reading message to a soft
 * reset, then a backend request, then a start, skip or failure command. ResponseCallback turns the
 * backend reply into that last reader command.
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
import com.zalsavel.payments.android.payment.PaymentMethod
import com.zalsavel.payments.android.payment.R
import com.zalsavel.payments.android.payment.TransactionConfig
import com.zalsavel.payments.android.payment.TransactionFailureReason
import com.zalsavel.payments.android.payment.TransactionInfo
import com.zalsavel.payments.android.payment.TransactionReaderStates
import com.zalsavel.payments.android.payment.network.TransactionRequest
import com.zalsavel.payments.android.payment.network.toTransactionApprovedPayload
import com.zalsavel.payments.android.payment.network.toTransactionCommandsPayload
import com.zalsavel.payments.android.payment.network.toTransactionDeclinedPayload
import com.zalsavel.payments.android.payment.network.toTransactionPayload
import com.zalsavel.payments.android.payment.paymentUrl
import com.zalsavel.payments.android.payment.vendors.miura.MiuraTransactionInitializer.Command
import com.zalsavel.payments.android.readers.core.CardPresenceState
import com.zalsavel.payments.android.readers.core.ParametrisedCommand
import com.zalsavel.payments.android.readers.core.Reader
import com.zalsavel.payments.android.readers.core.ReaderModel
import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.core.Translations
import com.zalsavel.payments.android.readers.core.network.ResponseParser
import java.io.IOException
import java.util.UUID

class MiuraSwipeTransactionInitializer(private val network: Network,
                                       private val appInfo: AppInfo,
                                       private val platform: Platform,
                                       private val locationInfo: LocationInfo,
                                       private val authState: com.zalsavel.android.commons.state.State<AuthState>,
                                       private val translations: Translations,
                                       private val eventsLoop: EventsLoop) : MiuraTransactionInitializer {

    /**
     * Maps each registered tag to its observer; every read and write of the map happens inside
     * synchronized(this) in register or forget.
     */
    private val observers = mutableMapOf<String, ReaderStateObserver>()

    override fun register(tag: String, model: ReaderModel, reader: Reader) {
        // Other reader models get no observer, so a later forget with their tag finds nothing in
        // the map and does nothing.
        if (model != ReaderModel.Miura && model != ReaderModel.MiuraContactless) return
        // Only the map check and insert run under the lock. A duplicate tag throws AssertionError
        // before a new observer is built, so the observer already stored for that tag stays in
        // place.
        val observer = synchronized(this) {
            if (tag in observers) throw AssertionError("Reader with tag '$tag' already registered")
            ReaderStateObserver(tag, reader, network, appInfo, platform, locationInfo, authState, translations).apply {
                observers[tag] = this
            }
        }
        // Subscribing happens after the lock is released, so observer callbacks are never started
        // while the map is locked.
        observer.register(eventsLoop)
    }

    /**
     * For an unknown tag, remove returns null and unregister is skipped.
     */
    override fun forget(tag: String) {
        val observer = synchronized(this) {
            observers.remove(tag)
        }
        observer?.unregister()
    }

    class ReaderStateObserver(tag: String,
                              private val reader: Reader,
                              private val network: Network,
                              private val appInfo: AppInfo,
                              private val platform: Platform,
                              private val locationInfo: LocationInfo,
                              private val authState: com.zalsavel.android.commons.state.State<AuthState>,
                              private val translations: Translations,
                              private val responseParser: ResponseParser = ResponseParser.create()) {

        private val logger = Log.miuraTransactionInitializer[tag]

        /**
         * The handlers only send reader commands and the lambda returns current, so reader updates
         * never change the connectivity State. Reader state types not listed in the when are
         * ignored.
         */
        private val readerStateObserver = object : StateObserver<ReaderState> {
            override fun onNext(readerState: ReaderState) {
                state.update { current ->
                    when (readerState) {
                        is TransactionReaderStates.HasDescriptors -> current.onHasDescriptors(readerState)
                        is MiuraTransactionInitializer.State.ReadingCard -> current.onReadingCard(readerState)
                        is MiuraTransactionInitializer.State.SoftwareInfo -> current.onSoftwareInfo(readerState)
                        is MiuraTransactionInitializer.State.SwipeTransactionStarted -> current.onSwipeTransactionStarted(readerState)
                    }
                    current
                }
            }
        }

        /**
         * Swaps the connection variant and keeps the login flag; Unknown is handled the same as
         * Disconnected, so a swipe seen then fails with NetworkError.
         */
        private val networkObserver = object : StateObserver<Network.State> {
            override fun onNext(networkState: Network.State) {
                state.update { current ->
                    when (networkState) {
                        is Network.State.Unknown, is Network.State.Disconnected -> State.HasNoInternetConnection(current.isAuthorized)
                        is Network.State.Connected -> State.HasInternetConnection(current.isAuthorized)
                    }
                }
            }
        }

        /**
         * Only the login flag changes and the connection variant is kept; when the flag already
         * matches, the same State instance is returned.
         */
        private val authStateObserver = object : StateObserver<AuthState> {
            override fun onNext(newAuthState: AuthState) {
                val loggedIn = newAuthState == AuthState.LOGGED_IN
                state.update { current ->
                    if (current.isAuthorized == loggedIn) {
                        current
                    } else when (current) {
                        is State.HasNoInternetConnection -> State.HasNoInternetConnection(loggedIn)
                        is State.HasInternetConnection -> State.HasInternetConnection(loggedIn)
                    }
                }
            }
        }

        /**
         * Starts as connected but not authorized, so a swipe is failed with AuthRequired until an
         * auth update reports LOGGED_IN.
         */
        private val state: MutableState<State> = MutableState.create<State>(State.HasInternetConnection(false))

        /**
         * unregister removes these same three observer objects, so both methods must be called on
         * the same instance.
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
         * This is the first step of the swipe flow and acts only on CardSwiped. Indexing
         * descriptors[0] needs at least one descriptor.
         */
        private fun State.onHasDescriptors(state: TransactionReaderStates.HasDescriptors) {
            if (state.stats.cardPresenceState != CardPresenceState.CardSwiped) return

            val message = translations.translate(Translations.LocaleSource.Account, R.string.card_reader_reading_card)
            reader.command(Command.ShowReadingCardMessage(state.transaction.id, message, state.descriptors[0]))
        }


        /**
         * This is the second step: a soft reset that carries the card event along.
         */
        private fun State.onReadingCard(state: MiuraTransactionInitializer.State.ReadingCard) {
            if (state.stats.cardPresenceState != CardPresenceState.CardSwiped) return

            reader.command(Command.DoSoftReset(state.transaction.id, listOf(state.cardEvent)))
        }

        /**
         * Here this is the connectivity State and the parameter state is the reader state. Checks
         * run in order: no connection, not logged in, short swipe data, and only then the request.
         */
        private fun State.onSoftwareInfo(state: MiuraTransactionInitializer.State.SoftwareInfo) {
            if (state.stats.cardPresenceState != CardPresenceState.CardSwiped) return

            when {
                this is State.HasNoInternetConnection -> reader.command(Command.Failed(state.transaction.id, TransactionFailureReason.NetworkError(translations)))
                !isAuthorized -> reader.command(Command.Failed(state.transaction.id, TransactionFailureReason.AuthRequired(translations)))
                // For example, a 10-byte first event passes and yields the 6 bytes at indices 4 to
                // 9. A first event of 4 bytes or fewer, or no events at all, fails with
                // InvalidSwipeData.
                state.events.isEmpty() || state.events[0].size <= 4 -> reader.command(Command.Failed(state.transaction.id, TransactionFailureReason.InvalidSwipeData(translations)))
                else -> {
                    val swipeData = state.events[0].copyOfRange(4, state.events[0].size)
                    sendRequest(state.info.model, swipeData, state.response, state.transaction)
                }
            }
        }

        /**
         * Unlike the other handlers, a presence state other than CardSwiped does not return
         * quietly but throws AssertionError.
         */
        private fun State.onSwipeTransactionStarted(state: MiuraTransactionInitializer.State.SwipeTransactionStarted) {
            when (state.stats.cardPresenceState) {
                CardPresenceState.CardSwiped -> {
                    val message = translations.translate(Translations.LocaleSource.Account, R.string.card_reader_authorizing)
                    reader.command(Command.AuthRequired(state.transaction.id, message, state.transactionConfig, listOf(state.response)))
                }
                else -> throw AssertionError()
            }
        }

        /**
         * info is the SoftwareInfo response; it becomes the config's only descriptor and is also
         * sent as the request descriptors. The config supplies the network client and is handed to
         * the callback for later mutation.
         */
        private fun sendRequest(readerModel: ReaderModel, swipeData: ByteArray, info: ByteArray, transactionInfo: TransactionInfo) {
            val config = TransactionConfig("", listOf(info), PaymentMethod.Swipe, network.planet())

            val request =
                TransactionRequest.create(appInfo, platform.info, locationInfo.lastKnown)
                    .reference(transactionInfo.reference)
                    .amount(transactionInfo.amount)
                    .localId(transactionInfo.id)
                    .currency(transactionInfo.currency)
                    .protocolState("READY_TO_ISSUE_COMMAND")
                    .swipeData(swipeData)
                    .descriptors(config.descriptors)

            // Installment fields are added only when the transaction carries an installment
            // option.
            transactionInfo.installmentOption?.let {
                request.installments(it.installments, it.cardType)
            }

            val payload = request.build()
            logger.d("App -> Backend $payload")
            // The reply arrives later in ResponseCallback, which knows the transaction only by its
            // id.
            config.networkClient.request(PaymentMethod.Swipe.paymentUrl(readerModel), payload, ResponseCallback(logger, reader, transactionInfo.id, config, translations, responseParser))
        }

        /**
         * Checks run from the HTTP status to the body, the parsed status and the payload. The
         * first check that fails sends Failed with its own reason; otherwise the protocol state
         * picks the next reader command.
         */
        class ResponseCallback(private val logger: Log,
                               private val reader: Reader,
                               private val id: UUID,
                               private val config: TransactionConfig,
                               private val translations: Translations,
                               private val responseParser: ResponseParser) : NetworkClient.Callback {

            /**
             * Transport failures are reported to the reader as NetworkError.
             */
            override fun onFailure(e: IOException) {
                logger.e("Request failed", e)
                reader.command(Command.Failed(id, TransactionFailureReason.NetworkError(translations)))
            }

            override fun onResponse(response: NetworkClient.Response) {
                try {
                    // Both an HTTP failure and a parsed status other than 200 map to BackendError
                    // with no detail, but only this one logs the code.
                    if (!response.isSuccessful) {
                        logger.d("App <- Backend http code: ${response.code}")
                        reader.command(Command.Failed(id, TransactionFailureReason.BackendError(translations, null)))
                        return
                    }

                    val body = response.body()
                    logger.d("App <- Backend $body")

                    // A null body and an empty body are both treated as EmptyResponse.
                    if (body.isNullOrEmpty()) {
                        reader.command(Command.Failed(id, TransactionFailureReason.EmptyResponse(translations)))
                        return
                    }

                    // An IOException thrown while parsing is caught below and reported as
                    // NetworkError, the same as a transport failure.
                    val parsed = responseParser.parse(body)

                    if (parsed.status != 200) {
                        reader.command(Command.Failed(id, TransactionFailureReason.BackendError(translations, null)))
                        return
                    }

                    if (!parsed.hasPayload) {
                        reader.command(Command.Failed(id, TransactionFailureReason.EmptyPayload(translations)))
                        return
                    }

                    val payload = parsed.toTransactionPayload()
                    logger.d("Processing new protocol state: ${payload.state}")

                    when (payload.state) {
                        "ISSUE_READER_COMMAND" -> {
                            val commands = parsed.toTransactionCommandsPayload()
                            // This local config hides the field. The mutated copy, carrying the
                            // response context, goes to the reader, while the field keeps the
                            // config as it was sent.
                            val config = this.config.mutate(commands.context)
                            // More than one command throws AssertionError, which the IOException
                            // catch below does not handle.
                            if (commands.commands.size > 1) throw AssertionError("Response must have only one command")
                            reader.command(Command.StartSwipeTransaction(id, (commands.commands[0] as ParametrisedCommand).builder(), config))
                        }
                        "COMMUNICATION_FINISHED" -> {
                            // Any result other than TRANSACTION_APPROVED takes the declined path.
                            if (payload.result == "TRANSACTION_APPROVED") {
                                val info = parsed.toTransactionApprovedPayload()
                                reader.command(Command.SkipOnlineAuth(id, config, info))
                            } else {
                                val info = parsed.toTransactionDeclinedPayload()
                                // Declined texts are translated with the Device locale source,
                                // while the reader messages above use Account.
                                val title = translations.translate(Translations.LocaleSource.Device, info.title)
                                val description = translations.translate(Translations.LocaleSource.Device, info.description)
                                reader.command(Command.Failed(id, TransactionFailureReason.BackendError(title, description, payload.result)))
                            }
                        }
                        else -> reader.command(Command.Failed(id, TransactionFailureReason.UnsupportedConversation(translations)))
                    }
                } catch (e: IOException) {
                    logger.e("Response processing failed", e)
                    reader.command(Command.Failed(id, TransactionFailureReason.NetworkError(translations)))
                }
            }
        }

        /**
         * Both variants carry the login flag, so the network observer can swap variants without
         * losing it.
         */
        private sealed class State(val isAuthorized: Boolean) {
            class HasNoInternetConnection(isAuthorized: Boolean) : State(isAuthorized)
            class HasInternetConnection(isAuthorized: Boolean) : State(isAuthorized)
        }
    }
}
