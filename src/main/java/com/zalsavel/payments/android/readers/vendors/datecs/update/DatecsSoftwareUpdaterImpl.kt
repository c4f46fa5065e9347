/*
 * Drives firmware updates for Datecs readers by turning each reader's update-phase states into
 * commands sent back to that reader. The outer class keeps one ReaderStateObserver per tag, only
 * for the DatecsV1, DatecsV2 and DatecsTouchV1 models, and attaches or detaches it in register and
 * forget. Each observer folds network and login changes into its networkState. It also routes
 * reader states through that same MutableState, so the phase handlers receive the current
 * connectivity and authorization. The phases run Preparing, then batched commands, then rebooting
 * and applying, and the command list comes from the server when no stored update matches the
 * session.
 */
package com.zalsavel.payments.android.readers.vendors.datecs.update

import com.zalsavel.android.auth.AuthState
import com.zalsavel.android.commons.network.Network
import com.zalsavel.android.commons.network.NetworkClient
import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.Log
import com.zalsavel.android.commons.util.PlatformInfo
import com.zalsavel.payments.android.core.AppInfo
import com.zalsavel.payments.android.core.LocationInfo
import com.zalsavel.payments.android.readers.core.Reader
import com.zalsavel.payments.android.readers.core.ReaderModel
import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.core.ReaderStateManager
import com.zalsavel.payments.android.readers.core.update.UpdateReaderError
import com.zalsavel.payments.android.readers.storage.Update
import com.zalsavel.payments.android.readers.storage.UpdateStorage
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReader
import com.zalsavel.payments.android.readers.vendors.datecs.update.DatecsSoftwareUpdater.Command
import com.zalsavel.payments.android.readers.vendors.datecs.update.DatecsSoftwareUpdater.Status
import com.zalsavel.payments.android.readers.vendors.datecs.update.DatecsSoftwareUpdater.UpdateContext
import java.util.concurrent.TimeUnit

/**
 * Hands the injected services to every observer it creates; its own state is only the
 * tag-to-observer map.
 */
internal class DatecsSoftwareUpdaterImpl(
    private val storage: UpdateStorage,
    private val network: Network,
    private val appInfo: AppInfo,
    private val platformInfo: PlatformInfo,
    private val locationInfo: LocationInfo,
    private val authState: com.zalsavel.android.commons.state.State<AuthState>,
    private val eventsLoop: EventsLoop
) : ReaderStateManager {
    /**
     * Per-reader update driver. Its handlers are called from ReaderStateTransition with the State
     * current at that moment, and they answer each phase by sending a Command to the reader.
     */
    class ReaderStateObserver(
        private val tag: String,
        private val reader: Reader,
        private val storage: UpdateStorage,
        private val network: Network,
        private val appInfo: AppInfo,
        private val platformInfo: PlatformInfo,
        private val locationInfo: LocationInfo,
        private val authState: com.zalsavel.android.commons.state.State<AuthState>,
        private val eventsLoop: EventsLoop
    ) {
        private val logger = Log.readerUpdater.get(tag)
        /**
         * Task names carry the tag, so several readers can hold scheduled reboot and batch-delay
         * tasks on the shared events loop without cancelling each other's.
         */
        private val rebootTask = "reboot-task-$tag"
        private val batchDelayTask = "batch-delay-task-$tag"

        /**
         * Reader updates go through ReaderStateListener, which runs the phase handlers inside
         * networkState.update.
         */
        private val readerStateObserver: StateObserver<ReaderState> = ReaderStateListener(this)

        private val networkObserver = object : StateObserver<Network.State> {
            override fun onNext(value: Network.State) {
                // Replaces only the connection variant; the authorization flag of the current
                // state is kept.
                networkState.update(
                    NetworkStateTransition(
                        value
                    )
                )
            }
        }

        private val authStateObserver = object : StateObserver<AuthState> {
            override fun onNext(value: AuthState) {
                // Any auth state other than LOGGED_IN counts as unauthorized, so preparation then
                // fails with AuthRequired instead of fetching.
                val loggedIn = value == AuthState.LOGGED_IN
                networkState.update(AuthStateTransition(loggedIn))
            }
        }

        /**
         * Starts as connected but unauthorized until a network or auth update replaces it. The
         * handlers receive this value as the current state when deciding whether a server request
         * may be sent.
         */
        internal val networkState: MutableState<State> =
            MutableState.create<State>(State.HasInternetConnection(false))

        /**
         * Must be paired with unregister; forget calls unregister when the tag is removed.
         */
        fun register() {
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
         * Only Preparing and InProgress are accepted at UpdateStarted; any other status throws
         * AssertionError.
         */
        internal fun onStarted(current: State, state: DatecsReader.State.UpdateStarted) {
            val status = state.stats.updateStatus
            when (status) {

                is Status.Preparing -> onPreparing(current, state, status)
                is Status.InProgress -> onInProgress()

                else -> throw AssertionError("Not expected status [$status] for current state $state")
            }
        }

        /**
         * Decides where the command list comes from. A stored update for the same session resumes
         * directly; otherwise the server is asked, but only when there is a connection and the
         * user is logged in. Without a connection the update fails with NetworkError, and without
         * a login it fails with AuthRequired.
         */
        private fun onPreparing(
            current: State,
            state: DatecsReader.State.UpdateStarted,
            status: Status.Preparing
        ) {
            val session = status.context.session.toString()
            val update = storage.get(tag)
            // A stored update whose hash matches this session is resumed without asking the server again
            if (update != null && update.hash == session) {
                // Takes the session, finalize command and network client from the reader's live
                // context, but the server context from the stored update.
                val context = UpdateContext(
                    status.context.session,
                    update.context,
                    status.context.finalizeCommand,
                    status.context.networkClient
                )
                reader.command(Command.SetInProgress(update.commands, context))
            } else {
                when (current) {

                    is State.HasNoInternetConnection -> {
                        // Connectivity is checked before authorization, so a state that is both
                        // offline and logged out reports NetworkError.
                        reader.command(Command.SetFailed(UpdateReaderError.NetworkError))
                    }
                    else -> {

                        val isAuthorized = current.isAuthorized
                        if (!isAuthorized) {
                            reader.command(Command.SetFailed(UpdateReaderError.AuthRequired))
                        } else {
                            // The request carries the reader's preparation responses and serial
                            // with protocol state RESPONSE_FROM_READER. FetchCallback, given the
                            // session, passes the outcome to onRequestSucceed or onRequestFailed.
                            sendRequest(
                                status.context.networkClient,
                                UpdateRequest.create(
                                    appInfo,
                                    platformInfo,
                                    locationInfo.lastKnown
                                )
                                    .context(status.context.context)
                                    .responses(status.responses)
                                    .protocolState("RESPONSE_FROM_READER")
                                    .serial(state.info.serial),
                                FetchCallback(
                                    logger,
                                    ::onRequestSucceed,
                                    ::onRequestFailed,
                                    session
                                )
                            )
                        }
                    }
                }
            }
        }

        /**
         * An InProgress status at start means the commands are already loaded, so the reader moves
         * straight to batch mode.
         */
        private fun onInProgress() {
            reader.command(Command.SetBatch)
        }

        /**
         * Runs the command list one command at a time, using the number of results collected so
         * far as the index of the next command. For example, with 3 commands and 1 result it runs
         * commands[1]; once there are 3 results it sends the finalize command with SetRebooting.
         */
        internal fun onBatch(state: DatecsReader.State.UpdateBatch) {
            val current = state.stats.updateStatus
            if (current is Status.InProgress) {
                val index = current.results.size
                if (index < current.commands.size) {
                    val b = current.commands[index].builder()
                    // DatecsV2 readers get a short delay before each batch command
                    if (state.info.model == ReaderModel.DatecsV2) {
                        // Cancelling first means a repeated UpdateBatch within the 750 ms replaces
                        // the pending delayed command instead of adding a second one.
                        eventsLoop.cancel(batchDelayTask)
                        eventsLoop.schedule(batchDelayTask, 750L, TimeUnit.MILLISECONDS,
                            object : Function0<Unit> {
                                fun runNextCommand() {
                                    reader.command(Command.RunCommand(b))
                                }

                                override fun invoke() {
                                    runNextCommand()
                                }
                            })
                    } else {
                        reader.command(Command.RunCommand(b))
                    }
                } else {
                    reader.command(Command.SetRebooting(current.context.finalizeCommand.builder()))
                }
            } else {
                // Any status other than InProgress during a batch throws.
                throw AssertionError(
                    "Not expected status [" + state.stats.updateStatus + "] for current state " + state
                )
            }
        }

        /**
         * Starts a 120-second watchdog that sends RebootTimeout, then reports the collected
         * results to the server if connected and logged in. When the report is skipped, the
         * watchdog still runs.
         */
        internal fun onRebooting(current: State, state: DatecsReader.State.UpdateRebooting) {
            val status = state.stats.updateStatus as? Status.InProgress
            if (status != null) {
                eventsLoop.schedule(rebootTask, 120L, TimeUnit.SECONDS, object : Function0<Unit> {
                    fun rebootTimedOut() {
                        reader.command(Command.RebootTimeout)
                    }

                    override fun invoke() {
                        rebootTimedOut()
                    }
                })
                // Unlike preparation, a missing connection or login is not an error here; only the
                // report is dropped.
                if (current !is State.HasNoInternetConnection && current.isAuthorized) {
                    sendRequest(
                        status.context.networkClient,
                        UpdateRequest.create(appInfo, platformInfo, locationInfo.lastKnown)
                            .context(status.context.context)
                            .responses(status.results)
                            .protocolState("RESPONSE_FROM_READER")
                            .serial(state.info.serial),
                        ReportCallback(logger)
                    )
                }
            } else {
                throw AssertionError(
                    "Not expected status [" + state.stats.updateStatus + "] for current state " + state
                )
            }
        }

        /**
         * Asks the reader to reconnect once it is applying the update.
         */
        internal fun onApplying(state: DatecsReader.State.UpdateApplying) {
            reader.command(Command.Reconnect)
        }

        /**
         * Stores the fetched update under the tag before restarting, so a later Preparing state
         * whose session equals its hash resumes from storage instead of fetching again.
         */
        private fun onRequestSucceed(update: Update) {
            storage.store(tag, update)
            reader.command(Command.Restart)
        }

        /**
         * A failed fetch ends the update with the error that FetchCallback reported.
         */
        private fun onRequestFailed(error: UpdateReaderError) {
            reader.command(Command.SetFailed(error))
        }

        /**
         * Every call goes through the reader's own NetworkClient to the same update endpoint; only
         * the request body and callback differ.
         */
        private fun sendRequest(
            client: NetworkClient,
            requestBody: UpdateRequest,
            callback: NetworkClient.Callback
        ) {
            client.request(
                "datecs/readersoftware/update",
                requestBody.build(),
                callback
            )
        }

        /**
         * Network transitions set the variant and auth transitions set isAuthorized, and each
         * keeps the other part unchanged.
         */
        sealed class State(val isAuthorized: Boolean) {

            class HasInternetConnection(isAuthorized: Boolean) : State(isAuthorized)
            class HasNoInternetConnection(isAuthorized: Boolean) : State(isAuthorized)
        }
    }

    /**
     * Guarded by synchronized(this) in register and forget.
     */
    private val observers: MutableMap<String, ReaderStateObserver> =
        LinkedHashMap<String, ReaderStateObserver>()

    /**
     * Models other than DatecsV1, DatecsV2 and DatecsTouchV1 are ignored silently; registering the
     * same tag a second time throws AssertionError.
     */
    override fun register(tag: String, model: ReaderModel, reader: Reader) {
        if ((model != ReaderModel.DatecsV1) &&
            (model != ReaderModel.DatecsV2) &&
            (model != ReaderModel.DatecsTouchV1)) {
            return
        }
        synchronized(this) {
            if (observers.containsKey(tag)) {
                throw AssertionError("Reader with tag '$tag' already registered")
            }
            val observer =
                ReaderStateObserver(
                    tag,
                    reader,
                    storage,
                    network,
                    appInfo,
                    platformInfo,
                    locationInfo,
                    authState,
                    eventsLoop
                )
            observers[tag] = observer
            // The synchronized block returns the new observer, and register() is called on it
            // after the lock is released.
            observer
        }.register()
    }

    /**
     * remove returns null for an unknown tag, so forgetting an unregistered reader does nothing.
     */
    override fun forget(tag: String) {
        synchronized(this) {
            observers.remove(tag)
        }?.unregister()
    }
}
