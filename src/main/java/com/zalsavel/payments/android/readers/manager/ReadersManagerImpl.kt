/*
 * Keeps the card readers of the signed-in user in step with a state machine whose states run from
 * Initial through Paused, NoUserProfile and Loading to Empty or HasReaders. Every input, whether a
 * caller's action, a user-config change or a reader's connection change, becomes an Action posted
 * to the events loop and folded into a new state by the reduce overloads, picked by the current
 * state. The callback given to MutableState.create hands each old/new pair to mutate, which does
 * the side effects: it queries storage and posts RestoreReaders, attaches or detaches reader
 * observers, registers readers with every ReaderStateManager, updates storage, and publishes the
 * state to the available-readers holder.
 */
package com.zalsavel.payments.android.readers.manager

import com.zalsavel.android.auth.model.UserConfig
import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.Log
import com.zalsavel.payments.android.payment.TransactionsManager
import com.zalsavel.payments.android.readers.CardReaderState
import com.zalsavel.payments.android.readers.core.CardReaderInfo
import com.zalsavel.payments.android.readers.core.Reader
import com.zalsavel.payments.android.readers.core.ReaderStateManager
import com.zalsavel.payments.android.readers.pairing.PairingManager
import com.zalsavel.payments.android.readers.storage.ReadersStorage

internal class ReadersManagerImpl(
    private val stateManagers: List<ReaderStateManager>,
    override val transactionsManager: TransactionsManager,
    private val availableReadersHolder: AvailableReadersHolder,
    private val readersStorage: ReadersStorage,
    private val readersFactory: (tag: String, info: CardReaderInfo) -> Reader,
    private val readerObserversFactory: (tag: String, info: CardReaderInfo, reader: Reader) -> CardReaderStateObserver,
    pairingManagerFactory: (ReadersManager) -> PairingManager,
    userConfig: com.zalsavel.android.commons.state.State<UserConfig?>,
    private val eventsLoop: EventsLoop
) : ReadersManager {

    /**
     * Initial state is Initial. mutate may call action, which only posts to the events loop, so
     * the follow-up action runs after the current update has finished.
     */
    override val state: MutableState<ReadersManager.State> = MutableState.create(ReadersManager.State.Initial) { old, new ->
        mutate(
            old,
            new
        )
    }

    /**
     * The factory receives this while construction is still running, so the two observer fields
     * declared below are still null when it runs.
     */
    override val pairingManager = pairingManagerFactory(this)

    /**
     * One observer instance is shared by every reader observer; it is attached in mutateReaders
     * and detached in stopReaders or mutateReaders, so detaching it stops a reader's later states
     * from reaching the reducer.
     */
    private val readerConnectionObserver = object : StateObserver<CardReaderState> {
        override fun onNext(state: CardReaderState) {
            action(ReadersManager.Action.ReaderStateChanged(state))
        }
    }

    /**
     * Turns each user-config value, including null for no profile, into a ProfileStateChanged
     * action.
     */
    private val userConfigObserver = object : StateObserver<UserConfig?> {
        override fun onNext(state: UserConfig?) {
            action(ReadersManager.Action.ProfileStateChanged(state))
        }
    }

    init {
        userConfig.addObserver(userConfigObserver, eventsLoop)
    }

    /**
     * Callers on any thread are serialized here; the transition is computed inside state.update on
     * the events loop and logged with the action that caused it.
     */
    override fun action(action: ReadersManager.Action) {
        eventsLoop.post {
            state.update {
                reduce(it, action).also { new ->
                    Log.readersManager.d("State: $it -> $new Action: $action")
                }
            }
        }
    }

    // region Reactor
    internal fun reduce(current: ReadersManager.State, action: ReadersManager.Action): ReadersManager.State {
        // The when has no else branch, so these six cases must cover every State subtype.
        return when (current) {
            is ReadersManager.State.Initial -> reduce(current, action)
            is ReadersManager.State.Paused -> reduce(current, action)
            is ReadersManager.State.NoUserProfile -> reduce(current, action)
            is ReadersManager.State.Loading -> reduce(current, action)
            is ReadersManager.State.Empty -> reduce(current, action)
            is ReadersManager.State.HasReaders -> reduce(current, action)
        }
    }

    /**
     * Start before any profile goes to NoUserProfile, while a profile that arrives first goes to
     * Paused; either way, Loading follows once both have been seen.
     */
    private fun reduce(current: ReadersManager.State.Initial, action: ReadersManager.Action): ReadersManager.State {
        return when (action) {
            is ReadersManager.Action.Start -> ReadersManager.State.NoUserProfile
            is ReadersManager.Action.ProfileStateChanged -> action.user?.let { ReadersManager.State.Paused(it) } ?: current
            else -> current
        }
    }

    /**
     * A non-null profile starts loading at once, since Start has already been received.
     */
    private fun reduce(current: ReadersManager.State.NoUserProfile, action: ReadersManager.Action): ReadersManager.State {
        return when (action) {
            is ReadersManager.Action.Stop -> ReadersManager.State.Initial
            is ReadersManager.Action.ProfileStateChanged -> action.user?.let { ReadersManager.State.Loading(it) } ?: current
            else -> current
        }
    }

    /**
     * A new profile replaces the paused user, and a null profile drops back to Initial, which then
     * waits for Start again.
     */
    private fun reduce(current: ReadersManager.State.Paused, action: ReadersManager.Action): ReadersManager.State {
        return when (action) {
            is ReadersManager.Action.Start -> ReadersManager.State.Loading(current.user)
            is ReadersManager.Action.ProfileStateChanged -> action.user?.let { ReadersManager.State.Paused(it) } ?: ReadersManager.State.Initial
            else -> current
        }
    }

    /**
     * Save is not accepted while loading and throws InvalidActionError, as does any other action
     * not listed.
     */
    private fun reduce(current: ReadersManager.State.Loading, action: ReadersManager.Action): ReadersManager.State {
        return when (action) {
            is ReadersManager.Action.Stop -> ReadersManager.State.Paused(current.user)
            is ReadersManager.Action.ProfileStateChanged -> {
                when (val user = action.user) {
                    null -> ReadersManager.State.NoUserProfile
                    else -> {
                        // Configs are compared by their two hashes, not by identity, so a new
                        // config object with the same hashes keeps this Loading and no second
                        // storage query is made.
                        if (!isHashEquals(user, current.user)) {
                            ReadersManager.State.Loading(user)
                        } else {
                            current
                        }
                    }
                }
            }
            is ReadersManager.Action.RestoreReaders -> {
                // RestoreReaders carries the config it was queried for; if the user changed in the
                // meantime the result is dropped, because the newer Loading has already posted its
                // own query.
                if (!isHashEquals(action.user, current.user)) {
                    current
                } else {
                    // Only stored readers whose model matches one of the user's supported readers
                    // survive, and each one starts Disconnected; for example, with supported
                    // readers A and B, a stored reader of model C is dropped.
                    val readers = action.readers
                        .filter { (_, info) ->
                            current.user.transactionConfig.supportedReaders.any(info.model::hasIdentifier)
                        }.map { (tag, info) -> CardReaderState.Disconnected(tag, info) }

                    when {
                        readers.isEmpty() -> ReadersManager.State.Empty(current.user)
                        else -> {
                            // A Reader and its observer are built for each restored tag here, but
                            // they are only subscribed and registered later, in mutateReaders.
                            val observers = readers.associate {
                                it.tag to readerObserversFactory(it.tag, it.info, readersFactory(it.tag, it.info))
                            }
                            ReadersManager.State.HasReaders(current.user, readers, observers)
                        }
                    }
                }
            }
            is ReadersManager.Action.Start, is ReadersManager.Action.ReaderStateChanged, is ReadersManager.Action.Forget -> current
            else -> throw InvalidActionError(current, action)
        }
    }

    /**
     * This compares userUUID rather than the hashes: the same user with a changed config stays
     * Empty with the new config, and only a different user triggers a reload.
     */
    private fun reduce(current: ReadersManager.State.Empty, action: ReadersManager.Action): ReadersManager.State {
        return when (action) {
            is ReadersManager.Action.Stop -> ReadersManager.State.Paused(current.user)
            is ReadersManager.Action.ProfileStateChanged -> action.user?.let { if (it.userInfo.userUUID != current.user.userInfo.userUUID) ReadersManager.State.Loading(it) else ReadersManager.State.Empty(it) } ?: ReadersManager.State.NoUserProfile
            is ReadersManager.Action.Start -> current
            is ReadersManager.Action.ReaderStateChanged -> current
            is ReadersManager.Action.Forget -> current
            is ReadersManager.Action.Save -> {
                // A saved reader uses the Reader carried by the action instead of readersFactory.
                val readerState = CardReaderState.Disconnected(action.tag, action.info)

                ReadersManager.State.HasReaders(
                    current.user,
                    listOf(readerState),
                    mapOf(
                        action.tag to readerObserversFactory(readerState.tag, readerState.info, action.reader)
                    )
                )
            }
            else -> throw InvalidActionError(current, action)
        }
    }

    /**
     * Same-user profile updates keep the existing readers and observers and only swap in the new
     * config.
     */
    private fun reduce(current: ReadersManager.State.HasReaders, action: ReadersManager.Action): ReadersManager.State {
        return when (action) {
            is ReadersManager.Action.Stop -> ReadersManager.State.Paused(current.user)
            is ReadersManager.Action.ProfileStateChanged -> {
                when (val user = action.user) {
                    null -> ReadersManager.State.NoUserProfile
                    else -> {
                        if (user.userInfo.userUUID != current.user.userInfo.userUUID) {
                            ReadersManager.State.Loading(user)
                        } else {
                            ReadersManager.State.HasReaders(user, current.readers, current.observers)
                        }
                    }
                }
            }
            is ReadersManager.Action.Start -> current
            is ReadersManager.Action.Save -> {
                // A tag that already has an observer is ignored, so saving the same reader twice
                // changes nothing.
                if (current.observers.containsKey(action.tag))
                    current
                else {
                    val readerState = CardReaderState.Disconnected(action.tag, action.info)
                    val observer = readerObserversFactory(readerState.tag, readerState.info, action.reader)
                    ReadersManager.State.HasReaders(
                        current.user,
                        current.readers + readerState,
                        current.observers + (action.tag to observer)
                    )
                }
            }
            is ReadersManager.Action.Forget -> {
                val state = current.readers.firstOrNull { it.tag == action.tag }
                // An unknown tag or an integrated reader leaves the state unchanged; an integrated
                // reader cannot be forgotten.
                if (state != null && !state.info.capabilities.isIntegratedReader) {
                    val observers = current.observers.filterKeys { it != action.tag }
                    val readers = current.readers.filterNot { it.tag == action.tag }

                    // Removing the last observer switches to Empty, and mutate then disables the
                    // removed reader in storage.
                    if (observers.isEmpty()) {
                        ReadersManager.State.Empty(current.user)
                    } else {
                        ReadersManager.State.HasReaders(current.user, readers, observers)
                    }
                } else {
                    current
                }
            }
            is ReadersManager.Action.ReaderStateChanged -> {
                var readers = updateStates(current.readers, action.state)
                var observers = current.observers
                // A non-integrated reader that reports Disconnected with disabled set is removed
                // entirely, just as Forget would remove it.
                if (action.state is CardReaderState.Disconnected && action.state.disabled && !action.state.info.capabilities.isIntegratedReader) {
                    observers = current.observers.filterKeys { it != action.state.tag }
                    readers = current.readers.filterNot { it.tag == action.state.tag }
                }

                // Emptiness is judged by the observer map, not by the readers list.
                if (observers.isEmpty()) {
                    ReadersManager.State.Empty(current.user)
                } else {
                    ReadersManager.State.HasReaders(current.user, readers, observers)
                }

            }
            else -> throw InvalidActionError(current, action)
        }
    }
    // endregion

    // region Mutator
    @Suppress("NON_EXHAUSTIVE_WHEN")
    // endregion
    internal fun mutate(old: ReadersManager.State, state: ReadersManager.State) {
        when (state) {
            is ReadersManager.State.Loading -> {
                // reduce keeps the existing Loading when the hashes match, so a new Loading with
                // equal hashes fails this check.
                if (old is ReadersManager.State.Loading && isHashEquals(state.user, old.user)) throw AssertionError("Transition should never happen")

                // Switching users tears down the old readers through stopReaders, which leaves
                // their storage entries untouched.
                if (old is ReadersManager.State.HasReaders) {
                    stopReaders(old.readers, old.observers)
                }

                // The query result is tagged with the user it was made for, which the Loading
                // reducer checks against the current user.
                action(ReadersManager.Action.RestoreReaders(readersStorage.query(), state.user))
            }
            is ReadersManager.State.HasReaders -> {
                // Entering HasReaders from Empty or Loading treats every reader as new, so each
                // one is written to storage, observed and registered.
                when (old) {
                    is ReadersManager.State.HasReaders -> {
                        mutateReaders(old.readers, state.readers, old.observers, state.observers)
                    }
                    is ReadersManager.State.Empty -> {
                            mutateReaders(emptyList(), state.readers, emptyMap(), state.observers)
                    }
                    is ReadersManager.State.Loading -> {
                        mutateReaders(emptyList(), state.readers, emptyMap(), state.observers)
                    }
                    else -> Unit
                }
            }
            is ReadersManager.State.Empty -> {
                // Leaving HasReaders for Empty treats every old reader as removed, so each one is
                // disabled in storage.
                if (old is ReadersManager.State.HasReaders) {
                    mutateReaders(old.readers, emptyList(), old.observers, emptyMap())
                }
            }

            else -> Unit
        }

        // Pausing, stopping or losing the profile stops the readers without disabling them in
        // storage, so the next Loading can restore them.
        if (state is ReadersManager.State.Initial
            || state is ReadersManager.State.NoUserProfile
            || state is ReadersManager.State.Paused
        ) {
            if (old is ReadersManager.State.HasReaders) {
                stopReaders(old.readers, old.observers)
            }
        }

        // This runs for every transition, after the reader side effects.
        availableReadersHolder.map(state)
    }

    /**
     * getValue throws if a reader tag has no observer. For each reader the order is: forget it in
     * every state manager, detach the shared observer, then destroy.
     */
    private fun stopReaders(
        states: List<CardReaderState>,
        observers: Map<String, CardReaderStateObserver>
    ) {
        states
            .asSequence()
            .map { it.tag }
            .map { tag -> tag to observers.getValue(tag) }
            .forEach { (tag, observer) ->
                stateManagers.forEach { it.forget(tag) }
                observer.state.removeObserver(readerConnectionObserver)
                observer.action(CardReaderStateObserver.Action.Destroy)
            }
    }

    /**
     * Readers are diffed by tag only; with old tags [a, b] and new tags [b, c], a is disabled and
     * c is enabled, while b is left alone even if its info changed.
     */
    private fun mutateReaders(
        oldStates: List<CardReaderState>,
        newStates: List<CardReaderState>,
        oldObservers: Map<String, CardReaderStateObserver>,
        newObservers: Map<String, CardReaderStateObserver>
    ) {
        val disabledReaders = oldStates
            .asSequence()
            .filterNot { state -> newStates.any { it.tag == state.tag } }

        val enabledReaders = newStates
            .asSequence()
            .filterNot { state -> oldStates.any { it.tag == state.tag } }

        disabledReaders
            .forEach { state ->
                readersStorage.disable(state.tag)
                stateManagers.forEach { it.forget(state.tag) }
                (oldObservers[state.tag] ?: throw AssertionError()).let {
                    it.state.removeObserver(readerConnectionObserver)
                    it.action(CardReaderStateObserver.Action.Destroy)
                }
            }

        // Restored readers are also written back with replace, so their storage entries are
        // rewritten with the current info.
        enabledReaders
            .forEach { state ->
                readersStorage.replace(state.tag, state.info)
                // A new reader without an observer is stored but neither observed nor registered.
                newObservers[state.tag]?.let { observer ->
                    observer.state.addObserver(readerConnectionObserver, eventsLoop)
                    stateManagers.forEach { manager ->
                        manager.register(state.tag, state.info.model, observer.reader)
                    }
                }
            }
    }

    // region Utils
    private fun updateStates(
        states: List<CardReaderState>,
        state: CardReaderState
    ): List<CardReaderState> {
        // The old entry for the tag is removed and the new state is appended at the end, so [a, b,
        // c] updated at b becomes [a, c, b]; an unknown tag is simply appended.
        val updatedStates = states.asSequence().filterNot { it.tag == state.tag }

        val keep = state !is CardReaderState.Disconnected // Did not disconnect
            || !state.disabled // Did not transition to disabled state
            || state.info.capabilities.isIntegratedReader // Has an integrated reader

        // Only a disconnected, disabled, non-integrated reader is dropped; every other state is
        // kept.
        return (if (keep) updatedStates + state else updatedStates).toList()
    }

    /**
     * Two configs match when both userInfoHash and transactionConfigHash are equal; only the
     * Loading paths use this, while Empty and HasReaders compare userUUID.
     */
    private fun isHashEquals(a: UserConfig, b: UserConfig): Boolean =
        a.userInfoHash == b.userInfoHash && a.transactionConfigHash == b.transactionConfigHash
    // endregion
}
