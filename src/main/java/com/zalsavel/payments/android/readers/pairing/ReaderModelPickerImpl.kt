/*
 * Runs reader-model selection as a state machine whose transitions run on one events loop.
 * External actions are posted to that loop, while user-config and scanner callbacks feed internal
 * actions straight into the reducer. Each reduce overload handles one state, and Done and Failed
 * ignore every further action. Side effects happen only in mutate: it subscribes to user config
 * while in Loading or SelectModel, and runs the scanner only while in SelectModel. Offered models
 * carry device lists that are kept when the supported-model list is refreshed and replaced when
 * the scanner reports detections.
 */
package com.zalsavel.payments.android.readers.pairing

import com.zalsavel.android.auth.model.TransactionConfig
import com.zalsavel.android.auth.model.UserConfig
import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.state.State
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.Log
import com.zalsavel.payments.android.readers.core.ReaderModel

/**
 * supportedModelsProvider turns the user's transaction config into the models to offer. An empty
 * result fails the picker with NoAvailableModel when it arrives in Loading or SelectModel.
 */
internal class ReaderModelPickerImpl(
    private val supportedModelsProvider: (TransactionConfig?) -> List<ReaderModel>,
    private val userConfig: State<UserConfig?>,
    private val eventsLoop: EventsLoop,
    private val scanner: ReaderModelPickerScanner,
    initialState: ReaderModelPicker.State = ReaderModelPicker.State.Initial
) : ReaderModelPicker {
    // -----------------------------------------------------------------------------------------------------------------
    // Initial observers
    // -----------------------------------------------------------------------------------------------------------------

    private val userConfigObserver = object : StateObserver<UserConfig?> {
        // Turns each user-config emission into an internal action. A null config means
        // NotAuthenticated, an empty provider result means NoAvailableModel, and otherwise the
        // list becomes the offered models.
        override fun onNext(state: UserConfig?) {
            if (state != null) {
                val availableModels = supportedModelsProvider(state.transactionConfig)
                if (availableModels.isNotEmpty()) {
                    actionInternal(ReaderModelPicker.Action.Internal.AvailableModels(availableModels))
                } else {
                    actionInternal(ReaderModelPicker.Action.Internal.NoAvailableModels)
                }
            } else {
                actionInternal(ReaderModelPicker.Action.Internal.NoUserConfig)
            }
        }
    }

    private val scannerObserver = object : StateObserver<ReaderModelPickerScanner.State> {
        override fun onNext(state: ReaderModelPickerScanner.State) {
            // Only Scanning states carry a model and its devices, so Initial scanner states
            // produce no action.
            if (state is ReaderModelPickerScanner.State.Scanning) {
                actionInternal(ReaderModelPicker.Action.Internal.Detected(state.model, state.detected))
            }
        }
    }

    // -----------------------------------------------------------------------------------------------------------------
    // ReaderModelPicker
    // -----------------------------------------------------------------------------------------------------------------

    override val state = MutableState.create(initialState, this::mutate)

    // -----------------------------------------------------------------------------------------------------------------
    // Implementation
    // -----------------------------------------------------------------------------------------------------------------

    override fun action(action: ReaderModelPicker.Action) =
        eventsLoop.post { actionInternal(action) }

    /**
     * Applies reduce through state.update without posting. The action method reaches it through
     * eventsLoop.post, and both observers are registered with eventsLoop. An InvalidActionError
     * thrown by reduce propagates out of this update.
     */
    private fun actionInternal(action: ReaderModelPicker.Action) = state.update {
        reduce(it, action).also { next ->
            Log.readerModelPicker.d("State: $it -> $next. Action: $action")
        }
    }

    /**
     * Dispatches to the overload for the current state's exact subtype.
     */
    private fun reduce(state: ReaderModelPicker.State, action: ReaderModelPicker.Action): ReaderModelPicker.State = when (state) {
        is ReaderModelPicker.State.Initial -> reduce(state, action)
        is ReaderModelPicker.State.Loading -> reduce(state, action)
        is ReaderModelPicker.State.SelectModel -> reduce(state, action)
        is ReaderModelPicker.State.Done -> reduce(state, action)
        is ReaderModelPicker.State.Failed -> reduce(state, action)
    }

    /**
     * Only Start and Stop are valid before loading. Stop fails with Cancelled without ever
     * observing user config, and any other action, including internal ones, throws.
     */
    private fun reduce(state: ReaderModelPicker.State.Initial, action: ReaderModelPicker.Action): ReaderModelPicker.State = when (action) {
        is ReaderModelPicker.Action.Start -> ReaderModelPicker.State.Loading
        is ReaderModelPicker.Action.Stop -> ReaderModelPicker.State.Failed(ReaderModelPicker.Error.Cancelled)
        else -> throw InvalidActionError(state, action)
    }

    private fun reduce(state: ReaderModelPicker.State.Loading, action: ReaderModelPicker.Action): ReaderModelPicker.State = when (action) {
        is ReaderModelPicker.Action.Stop -> ReaderModelPicker.State.Failed(ReaderModelPicker.Error.Cancelled)
        is ReaderModelPicker.Action.Internal.NoUserConfig -> ReaderModelPicker.State.Failed(ReaderModelPicker.Error.NotAuthenticated)
        is ReaderModelPicker.Action.Internal.NoAvailableModels -> ReaderModelPicker.State.Failed(ReaderModelPicker.Error.NoAvailableModel)
        is ReaderModelPicker.Action.Internal.AvailableModels -> when (action.availableModels.size == 1) {
            true -> ReaderModelPicker.State.Done(action.availableModels.first(), true)
            false -> ReaderModelPicker.State.SelectModel(action.availableModels.toAvailableModels())
        }
        else -> throw InvalidActionError(state, action)
    }

    /**
     * Select finishes with the given model and false, unlike the automatic pick made in Loading.
     * Start in this state throws.
     */
    private fun reduce(state: ReaderModelPicker.State.SelectModel, action: ReaderModelPicker.Action): ReaderModelPicker.State = when (action) {
        is ReaderModelPicker.Action.Stop -> ReaderModelPicker.State.Failed(ReaderModelPicker.Error.Cancelled)
        is ReaderModelPicker.Action.Select -> ReaderModelPicker.State.Done(action.model, false)
        is ReaderModelPicker.Action.Internal.AvailableModels -> ReaderModelPicker.State.SelectModel(action.availableModels.toAvailableModels(state.availableModels))
        is ReaderModelPicker.Action.Internal.NoUserConfig -> ReaderModelPicker.State.Failed(ReaderModelPicker.Error.NotAuthenticated)
        is ReaderModelPicker.Action.Internal.NoAvailableModels -> ReaderModelPicker.State.Failed(ReaderModelPicker.Error.NoAvailableModel)
        is ReaderModelPicker.Action.Internal.Detected -> ReaderModelPicker.State.SelectModel(state.availableModels.toAvailableModels(action.readerModel, action.detected))
        else -> throw InvalidActionError(state, action)
    }

    /**
     * Done and Failed are terminal: every action, Start included, returns the same state, so
     * mutate sees no transition out of them.
     */
    private fun reduce(state: ReaderModelPicker.State.Done, action: ReaderModelPicker.Action): ReaderModelPicker.State = state

    private fun reduce(state: ReaderModelPicker.State.Failed, action: ReaderModelPicker.Action): ReaderModelPicker.State = state

    /**
     * Passed to MutableState.create as the change callback with the previous and next state. It
     * reacts only to edges, so repeated SelectModel updates neither re-add observers nor restart
     * the scanner.
     */
    private fun mutate(old: ReaderModelPicker.State, state: ReaderModelPicker.State) {
        if (!old.getListenToUserConfig() && state.getListenToUserConfig()) {
            // Entering Loading from Initial is what starts the flow of user-config actions;
            // staying between Loading and SelectModel keeps one subscription.
            userConfig.addObserver(userConfigObserver, eventsLoop)
        }
        if (old.getListenToUserConfig() && !state.getListenToUserConfig()) {
            userConfig.removeObserver(userConfigObserver)
        }

        if (old !is ReaderModelPicker.State.SelectModel && state is ReaderModelPicker.State.SelectModel) {
            scanner.state.addObserver(scannerObserver, eventsLoop)
            // Scanning starts with the first offered model. SelectModel is entered from Loading
            // only with two or more models, because a one-model list goes straight to Done.
            scanner.start(state.availableModels.first().readerModel)
        }
        // Leaving SelectModel by Select, Stop or a failure detaches the scanner observer first and
        // then stops the scanner.
        if (old is ReaderModelPicker.State.SelectModel && state !is ReaderModelPicker.State.SelectModel) {
            scanner.state.removeObserver(scannerObserver)
            scanner.stop()
        }
    }

    // -----------------------------------------------------------------------------------------------------------------
    // Utils
    // -----------------------------------------------------------------------------------------------------------------

    private fun ReaderModelPicker.State.getListenToUserConfig(): Boolean = when (this) {
        is ReaderModelPicker.State.Initial -> false
        is ReaderModelPicker.State.Loading -> true
        is ReaderModelPicker.State.SelectModel -> true
        is ReaderModelPicker.State.Done -> false
        is ReaderModelPicker.State.Failed -> false
    }

    /**
     * Fresh entries start with no detected devices.
     */
    private fun List<ReaderModel>.toAvailableModels() = map { AvailableModel(it, emptyList()) }

    /**
     * Looks up each new model in the current entries by equality; a model with no earlier entry
     * gets an empty device list.
     */
    private fun List<ReaderModel>.toAvailableModels(current: List<AvailableModel>) = map {
        AvailableModel(it, current.firstOrNull { available -> available.readerModel == it }?.detected.orEmpty())
    }

    /**
     * Matches entries by readerModel equality; when no entry matches, every element is kept as it
     * was.
     */
    private fun List<AvailableModel>.toAvailableModels(readerModel: ReaderModel, detected: List<Device>) = map {
        when (it.readerModel == readerModel) {
            true -> AvailableModel(it.readerModel, detected)
            false -> it
        }
    }

    // -----------------------------------------------------------------------------------------------------------------
    // Error
    // -----------------------------------------------------------------------------------------------------------------

    private class InvalidActionError(state: ReaderModelPicker.State, action: ReaderModelPicker.Action) : AssertionError("Invalid action $action in state $state")
}
