/*
 * Tracks information about paired readers with a state machine. Public actions are posted to the
 * events loop, and internal actions come from two observers; all of them go through actionInternal
 * into a reduce overload chosen by the current state. MutableState gets mutate as its callback for
 * old and new states, and mutate adds or removes those observers and sends a forget request to the
 * readers manager. The normal path is Start, then CheckingRequirements, then a granted verdict to
 * Loading, then Empty, Readers or Forgetting. Stop, or a lost user profile, ends in Failed.
 */
package com.zalsavel.payments.android.readers.pairing

import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.Log
import com.zalsavel.payments.android.readers.core.RequirementsChecker
import com.zalsavel.payments.android.readers.manager.ReadersManager

/**
 * Starts in Initial unless another initial state is passed; subscribes to nothing until a
 * transition turns listening on in mutate.
 */
internal class ReadersInfoLoaderImpl(
    private val eventsLoop: EventsLoop,
    private val requirementsChecker: RequirementsChecker,
    private val readersManager: ReadersManager,
    initialState: ReadersInfoLoader.State = ReadersInfoLoader.State.Initial,
) : ReadersInfoLoader {

    /**
     * Converts readers manager states into internal actions. Paused and Loading both become
     * Loading, and unlisted states are ignored. It calls actionInternal directly, not action, so
     * the update is not posted to the events loop a second time; mutate registers it with
     * eventsLoop.
     */
    private val readersManageObserver = object : StateObserver<ReadersManager.State> {
        override fun onNext(readersState: ReadersManager.State) {
            when (readersState) {
                is ReadersManager.State.NoUserProfile -> actionInternal(ReadersInfoLoader.Action.Internal.NoUserProfile)
                is ReadersManager.State.Paused, is ReadersManager.State.Loading -> actionInternal(ReadersInfoLoader.Action.Internal.Loading)
                is ReadersManager.State.Empty -> actionInternal(ReadersInfoLoader.Action.Internal.Empty)
                is ReadersManager.State.HasReaders -> actionInternal(ReadersInfoLoader.Action.Internal.Readers(readersState.readers))
                else -> Unit
            }
        }
    }
    /**
     * Converts checker verdicts into internal actions and keeps the denied requirements list.
     * Other checker states are ignored.
     */
    private val requirementsCheckerObserver =
        object : StateObserver<RequirementsChecker.State> {
            override fun onNext(checkerState: RequirementsChecker.State) {
                when (checkerState) {
                    is RequirementsChecker.State.Granted -> actionInternal(ReadersInfoLoader.Action.Internal.RequirementsGranted)
                    is RequirementsChecker.State.Denied -> actionInternal(
                        ReadersInfoLoader.Action.Internal.RequirementsDenied(
                            checkerState.requirements
                        )
                    )
                    else -> Unit
                }
            }
        }

    override val state = MutableState.create(initialState, ::mutate)

    /**
     * Posting keeps every public action on the events loop, in the same place where the observers
     * deliver internal actions.
     */
    override fun action(action: ReadersInfoLoader.Action) = eventsLoop.post { actionInternal(action) }

    /**
     * Reduces the current state and logs the transition. An action that the current state rejects
     * throws InvalidActionError inside the update.
     */
    private fun actionInternal(action: ReadersInfoLoader.Action) = state.update {
        reduce(it, action).also { newState ->
            Log.readersInfoLoader.d("State: $it -> $newState. Action: $action")
        }
    }

    /**
     * The exhaustive when smart-casts the state, so each branch calls its own overload. A new
     * state needs a branch here and in both getListen functions.
     */
    private fun reduce(
        state: ReadersInfoLoader.State,
        action: ReadersInfoLoader.Action,
    ): ReadersInfoLoader.State = when (state) {
        is ReadersInfoLoader.State.Initial -> reduce(state, action)
        is ReadersInfoLoader.State.CheckingRequirements -> reduce(state, action)
        is ReadersInfoLoader.State.RequirementsDenied -> reduce(state, action)
        is ReadersInfoLoader.State.Loading -> reduce(state, action)
        is ReadersInfoLoader.State.Empty -> reduce(state, action)
        is ReadersInfoLoader.State.Readers -> reduce(state, action)
        is ReadersInfoLoader.State.Forgetting -> reduce(state, action)
        is ReadersInfoLoader.State.Failed -> reduce(state, action)
    }

    /**
     * Only Start or Stop are accepted before starting. For example, Forget in Initial throws.
     */
    private fun reduce(
        state: ReadersInfoLoader.State.Initial,
        action: ReadersInfoLoader.Action,
    ): ReadersInfoLoader.State = when (action) {
        is ReadersInfoLoader.Action.Start -> ReadersInfoLoader.State.CheckingRequirements
        is ReadersInfoLoader.Action.Stop -> ReadersInfoLoader.State.Failed(ReadersInfoLoader.Error.Cancelled)
        else -> throw InvalidActionError(state, action)
    }

    /**
     * Waits for the checker's verdict. Forget or an early readers report throws here.
     */
    private fun reduce(
        state: ReadersInfoLoader.State.CheckingRequirements,
        action: ReadersInfoLoader.Action,
    ): ReadersInfoLoader.State = when (action) {
        is ReadersInfoLoader.Action.Stop -> ReadersInfoLoader.State.Failed(ReadersInfoLoader.Error.Cancelled)
        is ReadersInfoLoader.Action.Internal.RequirementsGranted -> ReadersInfoLoader.State.Loading
        is ReadersInfoLoader.Action.Internal.RequirementsDenied -> ReadersInfoLoader.State.RequirementsDenied(
            action.requirements
        )
        else -> throw InvalidActionError(state, action)
    }

    /**
     * A later Granted resumes loading. A new Denied replaces the requirements list. Forget throws.
     */
    private fun reduce(
        state: ReadersInfoLoader.State.RequirementsDenied,
        action: ReadersInfoLoader.Action,
    ): ReadersInfoLoader.State = when (action) {
        is ReadersInfoLoader.Action.Stop -> ReadersInfoLoader.State.Failed(ReadersInfoLoader.Error.Cancelled)
        is ReadersInfoLoader.Action.Internal.RequirementsGranted -> ReadersInfoLoader.State.Loading
        is ReadersInfoLoader.Action.Internal.RequirementsDenied -> ReadersInfoLoader.State.RequirementsDenied(
            action.requirements
        )
        else -> throw InvalidActionError(state, action)
    }

    /**
     * Repeated Loading, Granted and Forget keep the same state, so Forget is dropped while
     * loading. Denied falls back to RequirementsDenied, which makes mutate detach the readers
     * manager observer.
     */
    private fun reduce(
        state: ReadersInfoLoader.State.Loading,
        action: ReadersInfoLoader.Action,
    ): ReadersInfoLoader.State = when (action) {
        is ReadersInfoLoader.Action.Stop -> ReadersInfoLoader.State.Failed(ReadersInfoLoader.Error.Cancelled)
        is ReadersInfoLoader.Action.Internal.Loading -> state
        is ReadersInfoLoader.Action.Forget -> state
        is ReadersInfoLoader.Action.Internal.Empty -> ReadersInfoLoader.State.Empty
        is ReadersInfoLoader.Action.Internal.NoUserProfile -> ReadersInfoLoader.State.Failed(ReadersInfoLoader.Error.NotAuthenticated)
        is ReadersInfoLoader.Action.Internal.Readers -> ReadersInfoLoader.State.Readers(action.readers)
        is ReadersInfoLoader.Action.Internal.RequirementsGranted -> state
        is ReadersInfoLoader.Action.Internal.RequirementsDenied -> ReadersInfoLoader.State.RequirementsDenied(action.requirements)
        else -> throw InvalidActionError(state, action)
    }

    /**
     * Apart from the state names, this matches Loading: an Internal.Loading report moves back to
     * Loading, and repeated Empty is kept.
     */
    private fun reduce(
        state: ReadersInfoLoader.State.Empty,
        action: ReadersInfoLoader.Action,
    ): ReadersInfoLoader.State = when (action) {
        is ReadersInfoLoader.Action.Stop -> ReadersInfoLoader.State.Failed(ReadersInfoLoader.Error.Cancelled)
        is ReadersInfoLoader.Action.Internal.Empty -> state
        is ReadersInfoLoader.Action.Forget -> state
        is ReadersInfoLoader.Action.Internal.Loading -> ReadersInfoLoader.State.Loading
        is ReadersInfoLoader.Action.Internal.NoUserProfile -> ReadersInfoLoader.State.Failed(ReadersInfoLoader.Error.NotAuthenticated)
        is ReadersInfoLoader.Action.Internal.Readers -> ReadersInfoLoader.State.Readers(action.readers)
        is ReadersInfoLoader.Action.Internal.RequirementsGranted -> state
        is ReadersInfoLoader.Action.Internal.RequirementsDenied -> ReadersInfoLoader.State.RequirementsDenied(action.requirements)
        else -> throw InvalidActionError(state, action)
    }

    private fun reduce(
        state: ReadersInfoLoader.State.Readers,
        action: ReadersInfoLoader.Action,
    ): ReadersInfoLoader.State = when (action) {
        // Only start forgetting when the tag belongs to one of the known readers
        is ReadersInfoLoader.Action.Forget -> if (state.readers.any { it.tag == action.tag }) {
            // Keeps the current list while the manager handles the removal, and carries the tag so
            // mutate can forward it.
            ReadersInfoLoader.State.Forgetting(action.tag, state.readers)
        } else {
            // For readers tagged A and B, Forget with tag C leaves Readers unchanged, so mutate
            // sends nothing to the manager.
            state
        }

        is ReadersInfoLoader.Action.Internal.Readers -> ReadersInfoLoader.State.Readers(action.readers)
        is ReadersInfoLoader.Action.Stop -> ReadersInfoLoader.State.Failed(ReadersInfoLoader.Error.Cancelled)
        is ReadersInfoLoader.Action.Internal.Empty -> ReadersInfoLoader.State.Empty
        is ReadersInfoLoader.Action.Internal.Loading -> ReadersInfoLoader.State.Loading
        is ReadersInfoLoader.Action.Internal.NoUserProfile -> ReadersInfoLoader.State.Failed(ReadersInfoLoader.Error.NotAuthenticated)
        is ReadersInfoLoader.Action.Internal.RequirementsGranted -> state
        is ReadersInfoLoader.Action.Internal.RequirementsDenied -> ReadersInfoLoader.State.RequirementsDenied(action.requirements)
        else -> throw InvalidActionError(state, action)
    }

    /**
     * Leaves Forgetting at the manager's next report. A second Forget, or Start, hits else and
     * throws.
     */
    private fun reduce(
        state: ReadersInfoLoader.State.Forgetting,
        action: ReadersInfoLoader.Action,
    ): ReadersInfoLoader.State = when (action) {
        is ReadersInfoLoader.Action.Internal.Empty -> ReadersInfoLoader.State.Empty
        is ReadersInfoLoader.Action.Internal.Loading -> ReadersInfoLoader.State.Loading
        is ReadersInfoLoader.Action.Internal.NoUserProfile -> ReadersInfoLoader.State.Failed(
            ReadersInfoLoader.Error.NotAuthenticated
        )
        is ReadersInfoLoader.Action.Internal.Readers -> ReadersInfoLoader.State.Readers(action.readers)
        is ReadersInfoLoader.Action.Stop -> ReadersInfoLoader.State.Failed(ReadersInfoLoader.Error.Cancelled)
        is ReadersInfoLoader.Action.Internal.RequirementsGranted -> state
        is ReadersInfoLoader.Action.Internal.RequirementsDenied -> ReadersInfoLoader.State.RequirementsDenied(action.requirements)
        else -> throw InvalidActionError(state, action)
    }

    /**
     * Failed is terminal: every action, Start included, returns the same state. Mutate has already
     * removed both observers.
     */
    private fun reduce(
        state: ReadersInfoLoader.State.Failed,
        action: ReadersInfoLoader.Action,
    ): ReadersInfoLoader.State = state

    /**
     * Observers change only when a listening flag flips. For example, CheckingRequirements to
     * Loading adds the manager observer and keeps the checker observer. Loading to Readers changes
     * nothing, because both flags stay true.
     */
    internal fun mutate(oldState: ReadersInfoLoader.State, newState: ReadersInfoLoader.State) {
        if (!getListenToReadersManager(oldState) && getListenToReadersManager(newState)) {
            readersManager.state.addObserver(readersManageObserver, eventsLoop)
        }
        if (getListenToReadersManager(oldState) && !getListenToReadersManager(newState)) {
            readersManager.state.removeObserver(readersManageObserver)
        }
        if (!getListenToRequirementChecker(oldState) && getListenToRequirementChecker(newState)) {
            requirementsChecker.state.addObserver(requirementsCheckerObserver, eventsLoop)
        }
        if (getListenToRequirementChecker(oldState) && !getListenToRequirementChecker(newState)) {
            requirementsChecker.state.removeObserver(requirementsCheckerObserver)
        }
        // The forget request is sent only on the Readers to Forgetting edge. Staying in Forgetting
        // does not send it again.
        if (oldState is ReadersInfoLoader.State.Readers && newState is ReadersInfoLoader.State.Forgetting) {
            readersManager.action(ReadersManager.Action.Forget(newState.tag))
        }
    }

    /**
     * The readers manager is observed only once requirements are granted: in Loading, Empty,
     * Readers and Forgetting.
     */
    private fun getListenToReadersManager(s: ReadersInfoLoader.State) = when (s) {
        is ReadersInfoLoader.State.Initial -> false
        is ReadersInfoLoader.State.CheckingRequirements -> false
        is ReadersInfoLoader.State.RequirementsDenied -> false
        is ReadersInfoLoader.State.Loading -> true
        is ReadersInfoLoader.State.Empty -> true
        is ReadersInfoLoader.State.Readers -> true
        is ReadersInfoLoader.State.Forgetting -> true
        is ReadersInfoLoader.State.Failed -> false
    }

    /**
     * The checker is observed in every state except Initial and Failed, so a later denial can
     * still interrupt loading.
     */
    private fun getListenToRequirementChecker(s: ReadersInfoLoader.State) = when (s) {
        is ReadersInfoLoader.State.Initial -> false
        is ReadersInfoLoader.State.CheckingRequirements -> true
        is ReadersInfoLoader.State.RequirementsDenied -> true
        is ReadersInfoLoader.State.Loading -> true
        is ReadersInfoLoader.State.Empty -> true
        is ReadersInfoLoader.State.Readers -> true
        is ReadersInfoLoader.State.Forgetting -> true
        is ReadersInfoLoader.State.Failed -> false
    }

    /**
     * Extends AssertionError, which is an Error, so a catch of Exception around update does not
     * catch it.
     */
    private class InvalidActionError(state: ReadersInfoLoader.State, action: ReadersInfoLoader.Action) :
        AssertionError("Invalid action $action in state $state")
}
