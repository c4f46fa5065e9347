/*
 * Runs the configuration handshake for each registered card reader by reacting to the reader's own
 * state changes and sending commands back to it. Each registration creates a ReaderStateObserver
 * that listens to network connectivity, the user config and the reader state on a shared events
 * loop. It folds all three into one immutable State holding the user snapshot and a session id. A
 * NotConfigured reader gets Start and a new session; Started reuses a stored configuration,
 * replays a stored batch or asks the backend; Batch steps through commands; BatchResult posts
 * results to the backend; CommunicationFinished stores and applies the result. Backend replies
 * come back through a callback tied to the session that sent them, and they are acted on only
 * while that session is still current.
 */
package com.zalsavel.payments.android.readers.configuration

import com.zalsavel.android.auth.model.CurrencyId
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
import com.zalsavel.payments.android.readers.R
import com.zalsavel.payments.android.readers.configuration.ReaderConfigurator.Command
import com.zalsavel.payments.android.readers.configuration.ReaderConfigurator.ConfigurationContext
import com.zalsavel.payments.android.readers.configuration.ReaderConfigurator.Error
import com.zalsavel.payments.android.readers.core.CardReaderInfo
import com.zalsavel.payments.android.readers.core.ParametrisedCommand
import com.zalsavel.payments.android.readers.core.Reader
import com.zalsavel.payments.android.readers.core.ReaderModel
import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.core.Translations
import com.zalsavel.payments.android.readers.core.configuration.ReaderConfiguration
import com.zalsavel.payments.android.readers.core.network.ResponseParser
import com.zalsavel.payments.android.readers.storage.ConfigurationStorage
import java.io.IOException

/**
 * Keeps one ReaderStateObserver per tag and hands every observer the same dependencies and events
 * loop.
 */
internal class ReaderConfiguratorImpl(
    private val storage: ConfigurationStorage,
    private val network: Network,
    private val appInfo: AppInfo,
    private val platform: Platform,
    private val locationInfo: LocationInfo,
    private val userConfig: com.zalsavel.android.commons.state.State<UserConfig?>,
    private val translations: Translations,
    private val eventsLoop: EventsLoop
) : ReaderConfigurator {

    /**
     * Registered observers keyed by reader tag; this map is read and written only inside
     * synchronized(this).
     */
    private val observers = mutableMapOf<String, ReaderStateObserver>()

    /**
     * Throws AssertionError for a tag that is already present, so a reader must be forgotten
     * before its tag is reused. The observer is created and stored while the lock is held, then
     * attached to its state sources after the lock is released.
     */
    override fun register(tag: String, model: ReaderModel, reader: Reader) {
        val observer = synchronized(this) {
            if (observers.contains(tag)) {
                throw AssertionError("Reader with tag '$tag' already registered")
            }

            ReaderStateObserver(
                tag = tag,
                reader = reader,
                storage = storage,
                network = network,
                appInfo = appInfo,
                platform = platform,
                locationInfo = locationInfo,
                userConfig = userConfig,
                translations = translations,
                configurationValidatorFactory = ConfigurationValidator.Companion::create
            ).apply { observers[tag] = this }
        }

        observer.register(eventsLoop)
    }

    /**
     * An unknown tag returns without doing anything, so forgetting twice is a no-op. Removal
     * happens under the lock; detaching the observers happens after it.
     */
    override fun forget(tag: String) {
        val observer = synchronized(this) { observers.remove(tag) } ?: return
        observer.unregister()
    }

    /**
     * Per-reader state machine. Only the NotConfigured reducer, cleanupSession and the network and
     * user observers produce a different State; the other reducers send commands to the reader and
     * return the state they received.
     */
    internal class ReaderStateObserver(
        private val tag: String,
        private val reader: Reader,
        private val storage: ConfigurationStorage,
        private val network: Network,
        private val appInfo: AppInfo,
        private val platform: Platform,
        private val locationInfo: LocationInfo,
        private val userConfig: com.zalsavel.android.commons.state.State<UserConfig?>,
        private val translations: Translations,
        private val configurationValidatorFactory: (CardReaderInfo) -> ConfigurationValidator,
        private val responseParser: ResponseParser = ResponseParser.create()
    ) {

        /**
         * Starts as connected with no user and session 0. Session 0 means no configuration run is
         * in progress; later network and user updates replace the connection flag and the user.
         */
        val state = MutableState.create<State>(
            State.HasInternetConnection(
                userInfo = null,
                session = 0L
            )
        )

        // Routes each reader state to its reducer; any other reader state drops the pending session
        private val readerStateObserver = object : StateObserver<ReaderState> {
            override fun onNext(state: ReaderState) {
                // Each reducer takes the current State and returns the next one, so the connection
                // flag and user snapshot in force at that moment decide which command is sent.
                this@ReaderStateObserver.state.update { current ->
                    when (state) {
                        is ReaderState.NotConfigured -> reduce(current, state)
                        is ReaderConfigurator.State.Started -> reduce(current, state)
                        is ReaderConfigurator.State.Batch -> reduce(current, state)
                        is ReaderConfigurator.State.BatchResult -> reduce(current, state)
                        is ReaderConfigurator.State.CommunicationFinished -> reduce(current, state)
                        else -> cleanupSession(current)
                    }
                }
            }
        }

        private val networkObserver = object : StateObserver<Network.State> {
            override fun onNext(state: Network.State) {
                this@ReaderStateObserver.state.update { current ->
                    if (state is Network.State.Connected) {
                        State.HasInternetConnection(current.userInfo, current.session)
                    } else {
                        State.HasNoInternetConnection(current.userInfo, current.session)
                    }
                }
            }
        }

        private val userConfigObserver = object : StateObserver<UserConfig?> {
            override fun onNext(state: UserConfig?) {
                // A config with no user info, or with no user UUID, maps to null. The next Started
                // or CommunicationFinished step then fails with AuthRequired, as does BatchResult
                // when online, since that step checks connectivity first.
                val userInfo = state?.toUserInfo()
                // Keeps the connection variant and the session and replaces only the user
                // snapshot.
                this@ReaderStateObserver.state.update { current ->
                    when (current) {
                        is State.HasInternetConnection -> State.HasInternetConnection(userInfo, current.session)
                        is State.HasNoInternetConnection -> State.HasNoInternetConnection(userInfo, current.session)
                    }
                }
            }
        }

        /**
         * The reader state observer is attached last, after the two sources whose values its
         * reducers read.
         */
        fun register(eventsLoop: EventsLoop) {
            network.state.addObserver(networkObserver, eventsLoop)
            userConfig.addObserver(userConfigObserver, eventsLoop)
            reader.state.addObserver(readerStateObserver, eventsLoop)
        }

        /**
         * Detaches the same three observers that register added.
         */
        fun unregister() {
            network.state.removeObserver(networkObserver)
            userConfig.removeObserver(userConfigObserver)
            reader.state.removeObserver(readerStateObserver)
        }

        /**
         * Sends the reader's batch results back to the backend with protocol state
         * RESPONSE_FROM_READER. Offline fails with NetworkError, and online with no user fails
         * with AuthRequired; neither case sends a request. The state is returned unchanged in
         * every branch.
         */
        internal fun reduce(state: State, readerState: ReaderConfigurator.State.BatchResult): State {
            when (state) {
                is State.HasNoInternetConnection -> {
                    val message = translations.translate(
                        Translations.LocaleSource.Account,
                        R.string.reader_configuration_failed
                    )
                    reader.command(
                        Command.SetFailed(
                            error = Error.NetworkError,
                            message = message
                        )
                    )
                }
                else -> {
                    state.userInfo ?: run {
                        val message = translations.translate(
                            Translations.LocaleSource.Account,
                            R.string.reader_configuration_failed
                        )
                        reader.command(
                            Command.SetFailed(
                                error = Error.AuthRequired,
                                message = message
                            )
                        )
                        return state
                    }

                    // Besides the reader identity, this request adds the collected results, the
                    // user's currency name and the batch context. The READY_TO_ISSUE_COMMAND
                    // request in the Started reducer sends none of these.
                    val requestBuilder = ConfigRequest.create(appInfo, platform.info, locationInfo.lastKnown)
                        .serial(readerState.info.serial)
                        .identifier(readerState.info.model.identifier(readerState.info.capabilities))
                        .protocolState("RESPONSE_FROM_READER")
                        .responses(readerState.results)
                        .currency(state.userInfo.currency.name)
                        .context(readerState.context)

                    // The reply is tied to state.session, which is the session id set when the
                    // NotConfigured reducer opened this run.
                    sendRequest(
                        url = readerState.info.model.configurationUrl(),
                        context = readerState.configurationContext,
                        session = state.session,
                        readerInfo = readerState.info,
                        requestData = requestBuilder.build()
                    )
                }
            }

            return state
        }

        /**
         * Sends one command per pass: the number of results so far is the index of the next
         * command. Example: with 3 commands and 1 result, the command at index 1 is sent; once
         * there are 3 results, the results and the context go back as a BatchResult command. Every
         * command must be a ParametrisedCommand, or the cast throws ClassCastException.
         */
        internal fun reduce(state: State, readerState: ReaderConfigurator.State.Batch): State {
            val batchIndex = readerState.results.size
            if (batchIndex < readerState.commands.size) {
                val parametrisedCommand = (readerState.commands[batchIndex] as ParametrisedCommand)
                reader.command(Command.BatchCommand(parametrisedCommand.builder()))
            } else {
                reader.command(Command.BatchResult(readerState.results, readerState.context))
            }

            return state
        }

        /**
         * Chooses how a started run proceeds. An up-to-date stored configuration ends the run at
         * once; offline fails; a stored CONFIGURATION command with a context is replayed locally;
         * otherwise the backend is asked. With no user snapshot it fails with AuthRequired before
         * storage is read.
         */
        internal fun reduce(state: State, readerState: ReaderConfigurator.State.Started): State {
            state.userInfo ?: run {
                val message = translations.translate(
                    Translations.LocaleSource.Account,
                    R.string.reader_configuration_failed
                )
                reader.command(
                    Command.SetFailed(
                        error = Error.AuthRequired,
                        message = message
                    )
                )
                return state
            }

            // The lookup key is tag, user id, user info hash and the value 22, the same four
            // values the CommunicationFinished reducer stores under.
            val lastConfiguration = storage.get(
                tag = tag,
                userId = state.userInfo.userUuid,
                userInfoHash = state.userInfo.infoHash,
                apiLevel = 22
            )

            // Skipping needs all three conditions: a stored configuration, a model that allows
            // skipping, and isUpToDate for the current time and the reader's software info. This
            // path is taken even when offline, because connectivity is checked only afterwards.
            if (lastConfiguration != null && readerState.info.model.canSkipConfiguration && lastConfiguration.isUpToDate(
                    platform.time.current,
                    readerState.info.software
                )
            ) {
                Log.readerConfigurator.d("Configuration is up to date. Skip backend request")
                reader.command(Command.SetDone(lastConfiguration))
                return state
            }

            // If there is no stored configuration, no named commands or no CONFIGURATION key, the
            // result is null, and the flow falls through to the offline check or a backend
            // request.
            val namedCommand = lastConfiguration?.namedCommands?.get("CONFIGURATION")
            when {
                // Offline is checked before the stored batch, so a stored CONFIGURATION command is
                // not replayed without a connection.
                state is State.HasNoInternetConnection -> {
                    val message = translations.translate(
                        Translations.LocaleSource.Account,
                        R.string.reader_configuration_network_error
                    )
                    reader.command(
                        Command.SetFailed(
                            error = Error.NetworkError,
                            message = message
                        )
                    )
                }

                // A stored command with a context starts the batch without a first backend
                // request; the BatchResult that follows still goes to the backend.
                namedCommand?.context != null -> reader.command(
                    Command.Batch(
                        commands = namedCommand.commands,
                        context = namedCommand.context!!
                    )
                )

                else -> {
                    // Opening request of a conversation: it carries only the reader identity and
                    // the READY_TO_ISSUE_COMMAND protocol state, with no results or context.
                    val requestBuilder = ConfigRequest.create(appInfo, platform.info, locationInfo.lastKnown)
                        .serial(readerState.info.serial)
                        .identifier(readerState.info.model.identifier(readerState.info.capabilities))
                        .protocolState("READY_TO_ISSUE_COMMAND")

                    sendRequest(
                        url = readerState.info.model.configurationUrl(),
                        context = readerState.configurationContext,
                        session = state.session,
                        readerInfo = readerState.info,
                        requestData = requestBuilder.build()
                    )
                }
            }

            return state
        }

        /**
         * Builds the final configuration, stamped with the current time and the reader's software
         * info, stores it and then sends SetDone. No connectivity check is made, since this step
         * makes no network call.
         */
        internal fun reduce(state: State, readerState: ReaderConfigurator.State.CommunicationFinished): State {
            state.userInfo ?: run {
                val message = translations.translate(
                    Translations.LocaleSource.Account,
                    R.string.reader_configuration_failed
                )
                reader.command(
                    Command.SetFailed(
                        error = Error.AuthRequired,
                        message = message
                    )
                )
                return state
            }

            val configuration = ReaderConfiguration.create(
                timestamp = platform.time.current,
                readerSoftwareInfo = readerState.info.software,
                pinByPassSupport = readerState.pinByPassSupport,
                softwareUpdate = readerState.softwareUpdate,
                namedCommands = readerState.namedCommands
            )
            // Stored before SetDone is sent, under the same tag, user id, hash and 22 that the
            // Started reducer looks up.
            storage.store(tag, state.userInfo.userUuid, state.userInfo.infoHash, 22, configuration)
            reader.command(Command.SetDone(configuration))

            return state
        }

        /**
         * Opens a new run: the current clock millis become the session id, which goes both into
         * the Start command's context and into the returned State.
         */
        internal fun reduce(state: State, readerState: ReaderState.NotConfigured): State {
            // Example: if the clock reads 5000, the Start context and the returned State both
            // carry session 5000, and afterwards only callbacks created with session 5000 act on
            // their replies.
            val timestamp = platform.clock.getTimeMillis()

            val message = translations.translate(
                Translations.LocaleSource.Account,
                R.string.reader_display_reading_card
            )
            reader.command(
                Command.Start(
                    message = message,
                    context = ConfigurationContext(
                        session = timestamp,
                        networkClient = network.planet()
                    )
                )
            )

            return when (state) {
                is State.HasNoInternetConnection -> State.HasNoInternetConnection(state.userInfo, timestamp)
                is State.HasInternetConnection -> State.HasInternetConnection(state.userInfo, timestamp)
            }
        }

        /**
         * Called for every reader state that has no reducer. Setting the session to 0 makes any
         * pending ConfigurationCallback ignore its reply. When the session is already 0, the same
         * instance is returned.
         */
        internal fun cleanupSession(state: State): State {
            if (state.session == 0L) {
                return state
            }

            return when (state) {
                is State.HasInternetConnection -> State.HasInternetConnection(state.userInfo, 0L)
                is State.HasNoInternetConnection -> State.HasNoInternetConnection(state.userInfo, 0L)
            }
        }

        /**
         * The callback captures the session and the reader info, so the reply can be matched to
         * its run and validated against this reader.
         */
        private fun sendRequest(
            url: String,
            context: ConfigurationContext,
            session: Long,
            readerInfo: CardReaderInfo,
            requestData: String
        ) {
            context.networkClient.request(
                url,
                requestData,
                ConfigurationCallback(session, readerInfo)
            )
            Log.readerConfigurator.d("App -> Backend $requestData")
        }

        /**
         * Checks the reply in layers: HTTP success, non-empty body, parsed status 200, then
         * payload presence. The first layer that fails sends SetFailed with its own error and
         * stops, so each reply leads to exactly one reader command.
         */
        private fun processResponse(readerInfo: CardReaderInfo, response: NetworkClient.Response) {
            try {
                if (!response.isSuccessful) {
                    Log.readerConfigurator.d("App <- Backend http code: ${response.code}")
                    val message = translations.translate(
                        Translations.LocaleSource.Account,
                        R.string.reader_configuration_failed
                    )
                    reader.command(
                        Command.SetFailed(
                            error = Error.BackendError,
                            message = message
                        )
                    )
                    return
                }

                val data = response.body()
                Log.readerConfigurator.d("App <- Backend $data")
                if (data.isNullOrEmpty()) {
                    val message = translations.translate(
                        Translations.LocaleSource.Account,
                        R.string.reader_configuration_failed
                    )
                    reader.command(
                        Command.SetFailed(
                            error = Error.EmptyResponse,
                            message = message
                        )
                    )
                    return
                }

                // This status comes from the parsed body and is separate from the HTTP code
                // checked above. An HTTP success whose body status is not 200 still fails as
                // BackendError.
                val responseData = responseParser.parse(data)
                if (responseData.status != 200) {
                    val message = translations.translate(
                        Translations.LocaleSource.Account,
                        R.string.reader_configuration_failed
                    )
                    reader.command(
                        Command.SetFailed(
                            error = Error.BackendError,
                            message = message
                        )
                    )
                    return
                }

                if (!responseData.hasPayload) {
                    val message = translations.translate(
                        Translations.LocaleSource.Account,
                        R.string.reader_configuration_failed
                    )
                    reader.command(
                        Command.SetFailed(
                            error = Error.EmptyPayload,
                            message = message
                        )
                    )
                    return
                }

                val configPayload = responseData.payload(ConfigPayloadParser())
                Log.readerConfigurator.d("Processing new protocol state: ${configPayload.state}")
                // ISSUE_READER_COMMAND starts another batch and needs a context;
                // COMMUNICATION_FINISHED must pass this reader's validator; any other state fails
                // as UnsupportedConversation.
                when (configPayload.state) {
                    "ISSUE_READER_COMMAND" -> {
                        configPayload.context?.let {
                            reader.command(
                                Command.Batch(
                                    commands = configPayload.commands,
                                    context = it
                                )
                            )
                        } ?: run {
                            val message = translations.translate(
                                Translations.LocaleSource.Account,
                                R.string.reader_configuration_failed
                            )
                            reader.command(
                                Command.SetFailed(
                                    error = Error.EmptyContext,
                                    message = message
                                )
                            )
                        }
                    }

                    "COMMUNICATION_FINISHED" -> {
                        // A new validator is built for each response from the reader info captured
                        // when the request was sent.
                        if (configurationValidatorFactory(readerInfo).isValid(configPayload)) {
                            reader.command(
                                Command.FinishCommunication(
                                    namedCommands = configPayload.namedCommands,
                                    softwareUpdate = configPayload.softwareUpdate,
                                    pinByPassSupport = configPayload.pinByPassSupport
                                )
                            )
                        } else {
                            Log.readerConfigurator.e("Configuration response payload is not valid")
                            val message = translations.translate(
                                Translations.LocaleSource.Account,
                                R.string.reader_configuration_failed
                            )
                            reader.command(
                                Command.SetFailed(
                                    error = Error.InvalidConfiguration,
                                    message = message
                                )
                            )
                        }
                    }

                    else -> {
                        Log.readerConfigurator.e("Unsupported conversation ${configPayload.state}")
                        val message = translations.translate(
                            Translations.LocaleSource.Account,
                            R.string.reader_configuration_failed
                        )
                        reader.command(
                            Command.SetFailed(
                                error = Error.UnsupportedConversation,
                                message = message
                            )
                        )
                    }
                }
            } catch (e: IOException) {
                // Only IOException from reading, parsing or handling the reply lands here. It is
                // reported as NetworkError with the network error text, while the other failures
                // here use the generic failed text.
                Log.readerConfigurator.e("Response processing failed", e)
                val message = translations.translate(
                    Translations.LocaleSource.Account,
                    R.string.reader_configuration_network_error
                )
                reader.command(
                    Command.SetFailed(
                        error = Error.NetworkError,
                        message = message
                    )
                )
            }
        }

        /**
         * Inner class, so it reads the observer's live state. Both callbacks run inside
         * state.update and compare their captured session with the current one; a stale reply is
         * dropped, and the state is always returned unchanged.
         */
        internal inner class ConfigurationCallback(
            private val session: Long,
            private val readerInfo: CardReaderInfo
        ) : NetworkClient.Callback {
            override fun onFailure(e: IOException) {
                Log.readerConfigurator.e("Request failed", e)
                // Example: a request sent with session 5000 fails after the reader left the flow
                // and cleanupSession set the session to 0. Since 5000 is not 0, no SetFailed is
                // sent.
                state.update { state ->
                    if (session == state.session) {
                        val message = translations.translate(
                            Translations.LocaleSource.Account,
                            R.string.reader_configuration_network_error
                        )
                        reader.command(
                            Command.SetFailed(
                                error = Error.NetworkError,
                                message = message
                            )
                        )
                    }
                    state
                }
            }

            override fun onResponse(response: NetworkClient.Response) {
                state.update { state ->
                    if (session == state.session) {
                        // Reader commands from processResponse are issued while this update is in
                        // progress.
                        processResponse(readerInfo, response)
                    }

                    state
                }
            }
        }

        /**
         * Holds only what the configuration flow uses: the uuid and hash for storage keys, and the
         * currency for BatchResult requests.
         */
        internal class UserSnapshot(
            val userUuid: String,
            val infoHash: String,
            val currency: CurrencyId
        )

        /**
         * Returns null when userInfo or its UUID is null. The hash is read from the UserConfig
         * itself, not from its userInfo.
         */
        private fun UserConfig.toUserInfo(): UserSnapshot? {
            val userInfo = userInfo ?: return null
            val userUuid = userInfo.userUUID ?: return null
            return UserSnapshot(userUuid, userInfoHash, userInfo.currency)
        }

        /**
         * Two variants that differ only in connectivity. Both carry the user snapshot and the
         * session id, and every change builds a new instance instead of mutating one.
         */
        sealed class State(val userInfo: UserSnapshot?, val session: Long) {
            class HasNoInternetConnection(userInfo: UserSnapshot?, session: Long) : State(userInfo, session)
            class HasInternetConnection(userInfo: UserSnapshot?, session: Long) : State(userInfo, session)
        }
    }
}
