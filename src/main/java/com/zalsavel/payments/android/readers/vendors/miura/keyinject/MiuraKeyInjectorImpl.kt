/*
 * Runs key injection for Miura card readers by watching each registered reader's state together
 * with network connectivity and login status, and relaying commands between the reader and a
 * backend. MiuraKeyInjectorImpl keeps one ReaderStateObserver per tag: register creates and
 * subscribes it, and forget removes and unsubscribes it. Each observer folds network, auth and
 * reader updates into one State that holds connectivity, authorization and a session timestamp.
 * Reader states lead to reader commands in turn: fetch key status, start injection, send batch
 * commands one at a time, then post results to "miura/inject". Backend replies return through
 * InjectionCallback and are acted on only while their session still matches the current State.
 */
package com.zalsavel.payments.android.readers.vendors.miura.keyinject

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
import com.zalsavel.payments.android.readers.R
import com.zalsavel.payments.android.readers.core.CardReaderInfo
import com.zalsavel.payments.android.readers.core.Reader
import com.zalsavel.payments.android.readers.core.ReaderModel
import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.core.Translations
import com.zalsavel.payments.android.readers.core.network.ResponseParser
import java.io.IOException

/**
 * Routes each registered reader to its own observer and keeps the shared dependencies those
 * observers are built from.
 */
class MiuraKeyInjectorImpl : MiuraKeyInjector {

    private val network: Network
    private val appInfo: AppInfo
    private val platform: Platform
    private val translations: Translations
    private val locationInfo: LocationInfo
    private val authState: com.zalsavel.android.commons.state.State<AuthState>
    private val eventsLoop: EventsLoop
    /**
     * Keyed by the caller's tag and read or written only inside synchronized(this), so register
     * and forget may be called from different threads.
     */
    private val observers: MutableMap<String, ReaderStateObserver>

    constructor(
        network: Network,
        appInfo: AppInfo,
        platform: Platform,
        translations: Translations,
        locationInfo: LocationInfo,
        authState: com.zalsavel.android.commons.state.State<AuthState>,
        eventsLoop: EventsLoop
    ) {
        this.network = network
        this.appInfo = appInfo
        this.platform = platform
        this.translations = translations
        this.locationInfo = locationInfo
        this.authState = authState
        this.eventsLoop = eventsLoop
        this.observers = mutableMapOf()
    }

    override fun register(
        tag: String,
        model: ReaderModel,
        reader: Reader
    ) {
        // Only the two Miura models are tracked, and any other model returns without an entry, so
        // a later forget for that tag does nothing.
        when(model) {
            ReaderModel.Miura,
            ReaderModel.MiuraContactless -> Unit

            else -> return
        }
        // The duplicate check and the insert share one lock, so two concurrent registrations of
        // the same tag cannot both succeed, and the second throws AssertionError.
        val observer = synchronized(this) {
            if(observers.containsKey(tag))
                throw AssertionError("Reader with tag '$tag' already registered")
            val observer = ReaderStateObserver(
                tag,
                reader,
                network,
                appInfo,
                platform,
                translations,
                locationInfo,
                authState
            )
            observers[tag] = observer

            observer
        }
        // Subscribing happens after the lock is released, so the observers are not attached while
        // this object's monitor is held.
        observer.register(eventsLoop)
    }

    override fun forget(tag: String) {
        // Lookup and removal happen under the lock, and unsubscribing happens outside it. An
        // unknown tag gives null and the safe call skips unregister.
        val observer = synchronized(this) {
            var observer = observers[tag]
            observers.remove(tag)
            observer
        }
        observer?.unregister()
    }

    class ReaderStateObserver internal constructor(
        private val tag: String,
        private val reader: Reader,
        private val network: Network,
        private val appInfo: AppInfo,
        private val platform: Platform,
        private val translations: Translations,
        private val locationInfo: LocationInfo,
        private val authState: com.zalsavel.android.commons.state.State<AuthState>,
        private val responseParser: ResponseParser = ResponseParser.create()
    ) {

        /**
         * Starts as connected, not authorized, with session 0 until the network and auth observers
         * report their first values.
         */
        internal val state: MutableState<State> = MutableState.create(State.HasInternetConnection(false, 0))

        private val networkObserver: StateObserver<Network.State> =
            object : StateObserver<Network.State> {
                override fun onNext(value: Network.State) {
                    // Only the connectivity variant changes, and the authorization flag and
                    // session are carried over from the current state.
                    state.update { mapNetworkState(value, it) }
                }
            }

        private val authStateObserver: StateObserver<AuthState> =
            object : StateObserver<AuthState> {
                override fun onNext(authState: AuthState) {
                    // Any auth state other than LOGGED_IN counts as not authorized.
                    val isLoggedId = authState == AuthState.LOGGED_IN
                    state.update { withAuthorized(isLoggedId, it) }
                }
            }

        private val readerStateObserver: StateObserver<ReaderState> =
            object : StateObserver<ReaderState> {
                override fun onNext(value: ReaderState) {
                    state.update { applyReaderState(value, it) }
                }
            }

        /**
         * Each of the three observers is attached with eventsLoop. unregister removes these same
         * instances, so they are held as fields rather than created per call.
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
         * Unknown connectivity is handled like Disconnected, so injection refuses to start until a
         * Connected state arrives.
         */
        private fun mapNetworkState(networkState: Network.State, state: State): State {
            with(networkState) {
                return when (this) {
                    is Network.State.Unknown,
                    is Network.State.Disconnected -> State.HasNoInternetConnection(
                        state.isAuthorized,
                        state.session
                    )

                    is Network.State.Connected -> State.HasInternetConnection(
                        state.isAuthorized,
                        state.session
                    )
                }
            }
        }

        /**
         * Keeps the current connectivity variant and session and replaces only the authorization
         * flag.
         */
        private fun withAuthorized(isAuthorized: Boolean, state: State): State {
            with(state) {
                return when (this) {
                    is State.HasInternetConnection -> State.HasInternetConnection(
                        isAuthorized,
                        session
                    )

                    is State.HasNoInternetConnection -> State.HasNoInternetConnection(
                        isAuthorized,
                        session
                    )
                }
            }
        }

        /**
         * Reader states that are not one of the five key-injection states leave the observer state
         * unchanged.
         */
        private fun applyReaderState(readerState: ReaderState, state: State): State {
            with(readerState) {
                return when (this) {
                    is MiuraKeyInjector.State.NoKeyInjected -> onNoKeyInjected(state, this)
                    is MiuraKeyInjector.State.InjectedKeyState -> onInjectedKeyState(
                        state,
                        this
                    )

                    is MiuraKeyInjector.State.InjectionStarted -> onInjectionStarted(state, this)
                    is MiuraKeyInjector.State.InjectionBatch -> onInjectionBatch(state, this)
                    is MiuraKeyInjector.State.InjectionBatchResult -> onInjectionBatchResult(
                        state,
                        this
                    )

                    else -> state
                }
            }
        }

        /**
         * Asks the reader to report its key status, which comes back as InjectedKeyState. The
         * observer state is not changed.
         */
        fun onNoKeyInjected(
            current: State,
            state: MiuraKeyInjector.State.NoKeyInjected
        ): State {
            reader.command(MiuraKeyInjector.Command.FetchKeyState)
            return current
        }

        fun onInjectedKeyState(
            current: State,
            state: MiuraKeyInjector.State.InjectedKeyState
        ): State {
            // Up to date when bit 0x04 is set and bit 0x80 is clear
            if ((state.keyStatus and 132) == 4) {
                // For example, keyStatus 0x04 masks with 132 to 4, so the key is marked up to
                // date. A status of 0x84 masks to 132 and 0x00 masks to 0, and both take the
                // injection branch.
                reader.command(MiuraKeyInjector.Command.SetKeyIsUpToDate)
            } else {
                // The first injection config has no backend context, and its client comes from
                // network.planet().
                val config = KeyInjectionConfig(network.planet(), null)
                val message = translations.translate(
                    Translations.LocaleSource.Account,
                    R.string.miura_reader_injecting_key
                )
                reader.command(MiuraKeyInjector.Command.StartKeyInjection(message, config))
            }
            return current
        }

        fun onInjectionStarted(
            current: State,
            state: MiuraKeyInjector.State.InjectionStarted
        ): State {
            // Missing connectivity gives NetworkError and a missing login gives AuthRequired. Only
            // a connected, authorized state reaches the backend.
            when (current) {
                is State.HasNoInternetConnection -> {
                    reader.command(MiuraKeyInjector.Command.SetFailed(MiuraKeyInjector.Error.NetworkError))
                }

                else -> {
                    if (!current.isAuthorized) {
                        reader.command(MiuraKeyInjector.Command.SetFailed(MiuraKeyInjector.Error.AuthRequired))
                    } else {
                        // The clock time in milliseconds becomes the new session id. Callbacks
                        // tagged with an older id are later ignored by InjectionCallback.
                        val session = platform.clock.getTimeMillis()
                        sendRequest(
                            session,
                            state.info,
                            state.config,
                            null
                        )
                        // Records the new session so that the replies to the request just sent
                        // match the current state.
                        return State.HasInternetConnection(
                            true,
                            session
                        )
                    }
                }
            }
            return current
        }

        fun onInjectionBatch(
            current: State,
            state: MiuraKeyInjector.State.InjectionBatch
        ): State {
            // The number of results collected so far selects the next command. With 3 commands and
            // 1 result, commands[1] is sent; with 3 results, all are sent back as BatchResult.
            val index = state.results.size
            if (index < state.commands.size) {
                val command = state.commands[index]
                reader.command(MiuraKeyInjector.Command.BatchCommand(command.builder()))
            } else {
                reader.command(
                    MiuraKeyInjector.Command.BatchResult(
                        state.results,
                        state.config
                    )
                )
            }
            return current
        }

        fun onInjectionBatchResult(
            current: State,
            state: MiuraKeyInjector.State.InjectionBatchResult
        ): State {
            // Uses the same connectivity and login checks as onInjectionStarted, but keeps the
            // existing session so the follow-up reply still matches it.
            when (current) {
                is State.HasNoInternetConnection -> {
                    reader.command(MiuraKeyInjector.Command.SetFailed(MiuraKeyInjector.Error.NetworkError))
                }

                else -> {
                    if (!current.isAuthorized) {
                        reader.command(MiuraKeyInjector.Command.SetFailed(MiuraKeyInjector.Error.AuthRequired))
                    } else {
                        sendRequest(
                            current.session,
                            state.info,
                            state.config,
                            state.results
                        )
                    }
                }
            }
            return current
        }

        private fun sendRequest(
            session: Long,
            info: CardReaderInfo,
            config: KeyInjectionConfig,
            responses: List<ByteArray>?
        ) {
            // Every request carries app, platform and last-known location data plus the reader's
            // identifier and serial.
            val request = KeyInjectorRequest
                .create(appInfo, platform.info, locationInfo.lastKnown)
                .identifier(info.model.identifier(info.capabilities))
                .serial(info.serial)

            // A null responses list marks the opening request. Later requests echo the backend's
            // context, when one is present, along with the reader's raw responses.
            if (responses == null) {
                request.protocolState("READY_TO_ISSUE_COMMAND")
            } else {
                config.context?.let { request.context(it) }
                request.protocolState("RESPONSE_FROM_READER")
                request.responses(responses)
            }
            Log.miuraKeyInjector.d("App -> Backend $request")
            // The request goes through the client held in config, not the injected network, and
            // the callback is tied to this session and config.
            config.networkClient.request(
                "miura/inject",
                request.build(),
                InjectionCallback(session, config)
            )
        }

        /**
         * HTTP failure gives BackendError and a null or empty body gives EmptyResponse. A parsed
         * status other than 200 gives BackendError, a missing payload gives EmptyPayload, and an
         * IOException while parsing gives NetworkError.
         */
        private fun processResponse(
            response: NetworkClient.Response,
            config: KeyInjectionConfig
        ) {
            try {
                if (!response.isSuccessful) {
                    Log.miuraKeyInjector.d("App <- Backend http code: ${response.code}")
                    reader.command(MiuraKeyInjector.Command.SetFailed(MiuraKeyInjector.Error.BackendError))
                    return
                }
                val data = response.body()
                Log.miuraKeyInjector.d("App <- Backend $data")

                if (data == null || data.isEmpty()) {
                    reader.command(MiuraKeyInjector.Command.SetFailed(MiuraKeyInjector.Error.EmptyResponse))
                    return
                }
                val networkResponse = responseParser.parse(data)
                if (networkResponse.status != 200) {
                    reader.command(MiuraKeyInjector.Command.SetFailed(MiuraKeyInjector.Error.BackendError))
                    return
                }
                if (networkResponse.hasPayload) {
                    val payload = networkResponse.payload(InjectCommandsPayloadParser())
                    Log.miuraKeyInjector.d("Processing new protocol state: ${payload.state}")

                    when (payload.state) {
                        "ISSUE_READER_COMMAND" -> {
                            // An ISSUE_READER_COMMAND reply must carry at least one command;
                            // otherwise it is treated as a backend error.
                            if (payload.commands.isNullOrEmpty()) {
                                reader.command(MiuraKeyInjector.Command.SetFailed(MiuraKeyInjector.Error.BackendError))
                                return
                            }
                            // The new config carries payload.context forward, so the next
                            // RESPONSE_FROM_READER request sends it back to the backend.
                            reader.command(
                                MiuraKeyInjector.Command.Batch(
                                    payload.commands,
                                    KeyInjectionConfig(
                                        config.networkClient,
                                        payload.context
                                    )
                                )
                            )
                        }

                        "COMMUNICATION_FINISHED" -> reader.command(MiuraKeyInjector.Command.SetKeyIsUpToDate)
                        else -> {
                            // Any protocol state other than the two handled above ends injection
                            // with UnsupportedConversation.
                            Log.miuraKeyInjector.e("Unsupported conversation ${payload.state}")
                            reader.command(MiuraKeyInjector.Command.SetFailed(MiuraKeyInjector.Error.UnsupportedConversation))
                        }
                    }
                } else {
                    reader.command(MiuraKeyInjector.Command.SetFailed(MiuraKeyInjector.Error.EmptyPayload))
                }
            } catch (e: IOException) {
                Log.miuraKeyInjector.e("Response processing failed", e)
                reader.command(MiuraKeyInjector.Command.SetFailed(MiuraKeyInjector.Error.NetworkError))
            }
        }

        /**
         * Both variants hold the same fields; which one is used records connectivity. The session
         * is 0 until an injection starts.
         */
        sealed class State(val isAuthorized: Boolean, val session: Long) {

            class HasInternetConnection internal constructor(
                isAuthorized: Boolean,
                session: Long
            ) : State(isAuthorized, session)

            class HasNoInternetConnection internal constructor(
                isAuthorized: Boolean,
                session: Long
            ) : State(isAuthorized, session)
        }

        /**
         * Is an inner class so that it can read the observer's state and call reader and
         * processResponse. Its session and config are fixed when the request is sent.
         */
        inner class InjectionCallback internal constructor(
            private val session: Long,
            private val config: KeyInjectionConfig
        ) : NetworkClient.Callback {

            override fun onFailure(e: IOException) {
                Log.miuraKeyInjector.e("Request failed", e)
                // Runs inside state.update only to read the current session, and returns the state
                // unchanged.
                state.update { failIfSameSession(it) }
            }

            override fun onResponse(response: NetworkClient.Response) {
                // Processing runs inside the update lambda, so the session check and any reader
                // commands use the state as it is at delivery time.
                state.update { processResponseIfSameSession(it, response) }
            }

            // Results of an outdated session are ignored
            private fun failIfSameSession(state: State): State {
                if (session == state.session)
                    reader.command(MiuraKeyInjector.Command.SetFailed(MiuraKeyInjector.Error.NetworkError))

                return state
            }

            private fun processResponseIfSameSession(
                state: State,
                response: NetworkClient.Response
            ): State {
                // If a newer injection has replaced the session, this reply is dropped without a
                // reader command.
                if (state.session == session)
                    processResponse(response, config)

                return state
            }
        }

    }
}
