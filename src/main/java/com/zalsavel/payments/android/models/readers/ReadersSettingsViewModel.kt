/*
 * Drives a card-reader settings screen by folding two streams into one screen State: intents from
 * the view and state updates from a ReaderSettings object made by the PairingManager. intent()
 * posts each intent onto eventsLoop, and the observer turns each ReaderSettings state into an
 * Action. Both end up in action(), which runs the reducer inside the state holder's update. Most
 * intents only forward a command to readerSettings and keep the current State; the new screen
 * State arrives later, when readerSettings reports back through the observer. mutate reacts to the
 * Initial→Loading and →Invalid transitions to attach the observer and start readerSettings, and
 * later to detach it and stop readerSettings, so the view must send Start before any reader data
 * flows.
 */
package com.zalsavel.payments.android.models.readers

import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.Log
import com.zalsavel.payments.android.models.ViewModel
import com.zalsavel.payments.android.readers.CardReaderState
import com.zalsavel.payments.android.readers.core.CardReaderInfo
import com.zalsavel.payments.android.readers.core.ReaderModel
import com.zalsavel.payments.android.readers.core.Requirement
import com.zalsavel.payments.android.readers.pairing.AvailableModel
import com.zalsavel.payments.android.readers.pairing.Device
import com.zalsavel.payments.android.readers.pairing.PairingManager
import com.zalsavel.payments.android.readers.pairing.ReaderBonder
import com.zalsavel.payments.android.readers.pairing.ReaderSettings

/**
 * The constructor is internal to the module, and eventsLoop defaults to EventsLoop.main; the same
 * loop is used to post intents and to register the observer.
 */
class ReadersSettingsViewModel internal constructor(
    private val pairingManager: PairingManager,
    private val eventsLoop: EventsLoop = EventsLoop.main) : ViewModel<ReadersSettingsViewModel.State, ReadersSettingsViewModel.ViewIntent> {

    /**
     * Created once per view model. Its observer and its Start/Stop commands are wired only through
     * mutate, so nothing reaches it until the Start intent moves the State to Loading.
     */
    private val readerSettings = pairingManager.createReaderSettings()
    /**
     * Maps every ReaderSettings state to an Action. Initial, Loading and LoadingModels all become
     * Action Loading, which the reducer ignores, so the screen keeps its previous State while
     * loading. CheckingBondStatus and Bonding both become Bonding.
     */
    private val readerSettingsObserver = object : StateObserver<ReaderSettings.State> {
        override fun onNext(state: ReaderSettings.State) {
            action(when (state) {
                is ReaderSettings.State.Initial -> Action.ReaderSettingsState.Loading
                is ReaderSettings.State.RequirementsDenied -> Action.ReaderSettingsState.RequirementsDenied(state.requirementsDenied)
                is ReaderSettings.State.Loading -> Action.ReaderSettingsState.Loading
                is ReaderSettings.State.Readers -> Action.ReaderSettingsState.Readers(state.readers)
                is ReaderSettings.State.LoadingModels -> Action.ReaderSettingsState.Loading
                is ReaderSettings.State.SelectModel -> Action.ReaderSettingsState.SelectModel(state.availableModels)
                is ReaderSettings.State.PowerOnReader -> Action.ReaderSettingsState.PowerOnReader(state.model)
                is ReaderSettings.State.StartPairingMode -> Action.ReaderSettingsState.StartPairingMode(state.model)
                is ReaderSettings.State.Scanning -> Action.ReaderSettingsState.Scanning(state.model, state.devices.filter { it.isPowerOn }, state.isModelAutoSelected)
                is ReaderSettings.State.CheckingBondStatus -> Action.ReaderSettingsState.Bonding(state.model, state.device)
                is ReaderSettings.State.Bonding -> Action.ReaderSettingsState.Bonding(state.model, state.device)
                is ReaderSettings.State.AdvertisingStopNeeded -> Action.ReaderSettingsState.AdvertisingStopNeeded(state.model, state.device)
                is ReaderSettings.State.ConfirmCode -> Action.ReaderSettingsState.ConfirmCode(state.code, state.model, state.device)
                is ReaderSettings.State.ConfirmCodeOnReader -> Action.ReaderSettingsState.ConfirmCodeOnReader(state.code, state.model, state.device)
                is ReaderSettings.State.FinalizingBonding -> Action.ReaderSettingsState.FinalizingBonding(state.model, state.device)
                is ReaderSettings.State.BondSuccess -> Action.ReaderSettingsState.BondSuccess(state.tag, state.info)
                is ReaderSettings.State.BondFailed -> Action.ReaderSettingsState.BondFailed(state.error, state.model, state.device)
                is ReaderSettings.State.Invalid -> Action.ReaderSettingsState.Invalid
                is ReaderSettings.State.Info -> Action.ReaderSettingsState.Info(state.model)
            })
        }
    }

    /**
     * Starts at Initial, and mutate is handed to the holder as its callback with the old and new
     * State.
     */
    private val _state = MutableState.create<State>(State.Initial, this::mutate)
    override val state: com.zalsavel.android.commons.state.State<State> = _state

    /**
     * Reduction is posted rather than run inline, so intent handling runs on eventsLoop instead of
     * the caller's thread.
     */
    override fun intent(intent: ViewIntent) {
        eventsLoop.post { action(Action.Intent(intent)) }
    }

    /**
     * Single entry point for intents and readerSettings updates. The new State is computed from
     * the old one inside update, and each transition is logged with both states and the action.
     */
    private fun action(action: Action) {
        _state.update { old ->
            reduce(old, action).also { new ->
                Log.readersSettingsViewModel.d("State: $old -> $new Action: $action")
            }
        }
    }

    /**
     * Splits actions into view intents and readerSettings reports; it is visible within the
     * module, unlike the overloads it calls.
     */
    internal fun reduce(current: State, action: Action): State {
        return when (action) {
            is Action.Intent -> reduce(current, action.intent)
            is Action.ReaderSettingsState -> reduce(current, action)
        }
    }

    /**
     * Each branch smart-casts intent to its subtype, so Kotlin overload resolution picks the
     * specific reduce overload below and not this one again.
     */
    private fun reduce(current: State, intent: ViewIntent): State {
        return when (intent) {
            is ViewIntent.Start -> reduce(current, intent)
            is ViewIntent.Stop -> reduce(current, intent)
            is ViewIntent.SelectReader -> reduce(current, intent)
            is ViewIntent.ForgetReader -> reduce(current, intent)
            is ViewIntent.ConnectReader -> reduce(current, intent)
            is ViewIntent.Return -> reduce(current, intent)
            is ViewIntent.Continue -> reduce(current, intent)
            is ViewIntent.SelectModel -> reduce(current, intent)
            is ViewIntent.BondDevice -> reduce(current, intent)
            is ViewIntent.ConfirmCode -> reduce(current, intent)
            is ViewIntent.Info -> reduce(current, intent)
        }
    }

    /**
     * Only Initial leads to Loading; that transition is what makes mutate attach the observer and
     * send Start. A repeated Start in any other State is ignored, so the observer is not added
     * twice, and once Invalid a Start no longer restarts anything.
     */
    private fun reduce(current: State, intent: ViewIntent.Start): State {
        return when (current) {
            is State.Initial -> State.Loading
            else -> current
        }
    }

    /**
     * Stop always gives Invalid. mutate acts only when the old State was not Invalid, so a second
     * Stop sends nothing more to readerSettings.
     */
    private fun reduce(current: State, intent: ViewIntent.Stop): State {
        return State.Invalid
    }

    /**
     * Works only on the reader list. For example, tag "A" in a list holding readers tagged A and B
     * gives ReaderSelected(A, list); an unknown tag or any other State leaves the State as it was.
     */
    private fun reduce(current: State, intent: ViewIntent.SelectReader): State {
        return when (current) {
            is State.Readers -> {
                // The full list is kept in ReaderSelected so that Return can rebuild the list
                // screen without asking readerSettings.
                current.readers.find { it.tag == intent.tag }?.let { new -> State.ReaderSelected(new, current.readers) } ?: current
            }
            else -> current
        }
    }
    /**
     * Sends Forget for the selected reader's tag and keeps the State. The updated list arrives
     * later as a Readers action, where the selection is dropped if that tag is gone.
     */
    private fun reduce(current: State, intent: ViewIntent.ForgetReader): State {
        when (current) {
            is State.ReaderSelected -> {
                readerSettings.action(ReaderSettings.Action.Forget(current.reader.tag))
            }
            else -> Unit
        }
        return current
    }

    /**
     * Connecting is offered only from the plain reader list; in every other State the intent has
     * no effect.
     */
    private fun reduce(current: State, intent: ViewIntent.ConnectReader): State {
        when (current) {
            is State.Readers -> readerSettings.action(ReaderSettings.Action.ConnectReader)
            else -> Unit
        }
        return current
    }

    /**
     * Going back from a selected reader is handled locally by restoring the list. In every other
     * State the Return is forwarded, and the State changes only when readerSettings reports a new
     * one.
     */
    private fun reduce(current: State, intent: ViewIntent.Return): State {
        return when (current) {
            is State.ReaderSelected -> State.Readers(current.readers)
            else -> current.also {
                readerSettings.action(ReaderSettings.Action.Return)
            }
        }
    }

    /**
     * Unlike the other forwarding intents, Continue is passed on in every State without a guard.
     */
    private fun reduce(current: State, intent: ViewIntent.Continue): State {
        readerSettings.action(ReaderSettings.Action.Continue)
        return current
    }

    /**
     * The chosen model is forwarded only while the model list is shown; the next State comes from
     * readerSettings.
     */
    private fun reduce(current: State, intent: ViewIntent.SelectModel): State {
        when (current) {
            is State.SelectModel -> readerSettings.action(ReaderSettings.Action.SelectModel(intent.model))
            else -> Unit
        }
        return current
    }

    /**
     * Bonding is requested by device address and only while scanning.
     */
    private fun reduce(current: State, intent: ViewIntent.BondDevice): State {
        when (current) {
            is State.Scanning -> readerSettings.action(ReaderSettings.Action.BondDevice(intent.address))
            else -> Unit
        }
        return current
    }

    /**
     * Confirmation is forwarded only while the code is shown on this screen (ConfirmCode), not
     * while it is shown on the reader (ConfirmCodeOnReader).
     */
    private fun reduce(current: State, intent: ViewIntent.ConfirmCode): State {
        when (current) {
            is State.ConfirmCode -> readerSettings.action(ReaderSettings.Action.ConfirmCode)
            else -> Unit
        }
        return current
    }

    /**
     * Info is forwarded only from Scanning; readerSettings answers with an Info state carrying the
     * model.
     */
    private fun reduce(current: State, intent: ViewIntent.Info): State {
        when (current) {
            is State.Scanning -> readerSettings.action(ReaderSettings.Action.Info)
            else -> Unit
        }
        return current
    }

    /**
     * Apart from Loading and the selected-reader case, each readerSettings report replaces the
     * current State outright, whatever it was.
     */
    private fun reduce(current: State, action: Action.ReaderSettingsState): State {
        return when (action) {
            is Action.ReaderSettingsState.Loading -> current
            is Action.ReaderSettingsState.RequirementsDenied -> State.RequirementsDenied(action.requirements)
            is Action.ReaderSettingsState.Readers -> {
                // Keeps a selection alive across list updates by matching tags. If A is selected
                // and the new list holds A' and B, the result is ReaderSelected(A', that list); if
                // the new list holds only B, it falls back to Readers.
                when (current) {
                    is State.ReaderSelected -> action.readers.find { it.tag == current.reader.tag }?.let { new -> State.ReaderSelected(new, action.readers) } ?: State.Readers(action.readers)
                    else -> State.Readers(action.readers)
                }
            }
            is Action.ReaderSettingsState.SelectModel -> State.SelectModel(action.availableModels)
            is Action.ReaderSettingsState.PowerOnReader -> State.ShowPowerOnInstructions(action.model)
            is Action.ReaderSettingsState.StartPairingMode -> State.ShowPairingModeInstructions(action.model)
            is Action.ReaderSettingsState.Scanning -> State.Scanning(action.model, action.devices, action.isModelAutoSelected)
            is Action.ReaderSettingsState.Bonding -> State.Bonding(action.model, action.device)
            is Action.ReaderSettingsState.AdvertisingStopNeeded -> State.AdvertisingStopNeeded(action.model, action.device)
            is Action.ReaderSettingsState.ConfirmCode -> State.ConfirmCode(toFormattedCode(action.code), action.model, action.device)
            is Action.ReaderSettingsState.ConfirmCodeOnReader -> State.ConfirmCodeOnReader(toFormattedCode(action.code), action.model, action.device)
            is Action.ReaderSettingsState.FinalizingBonding -> State.FinalizingBonding(action.model, action.device)
            is Action.ReaderSettingsState.BondSuccess -> State.BondSuccess(action.tag, action.info)
            is Action.ReaderSettingsState.BondFailed -> State.BondFailed(action.error, action.model, action.device)
            is Action.ReaderSettingsState.Invalid -> State.Invalid
            is Action.ReaderSettingsState.Info -> State.Info(action.model)
        }
    }

    // Starts observing the reader settings when loading begins and stops once the state becomes invalid
    internal fun mutate(old: State, new: State) {
        // Only two transitions trigger side effects; all other State changes pass through without
        // touching readerSettings.
        when {
            old is State.Initial && new is State.Loading -> {
                // The observer is attached before Start is sent, so states that readerSettings
                // reports in response to Start can reach it.
                readerSettings.state.addObserver(readerSettingsObserver, eventsLoop)
                readerSettings.action(ReaderSettings.Action.Start)
            }
            old !is State.Invalid && new is State.Invalid -> {
                // The observer is detached before Stop is sent, so states reported while stopping
                // do not reach the reducer and move the State away from Invalid.
                readerSettings.state.removeObserver(readerSettingsObserver)
                readerSettings.action(ReaderSettings.Action.Stop)
            }
        }
    }

    /**
     * Turns the numeric pairing code into display text. For example, 4217 is padded to "004217"
     * and split at index 3 into "004 217". A code longer than six digits is not padded; for
     * 1234567 the split index is 7 / 2 = 3, giving "123 4567".
     */
    private fun toFormattedCode(code: Int): String {
        val formatted = code.toString().padStart(6, '0').run {
            val firstHalfEndIndex = length / 2

            val firstHalf = substring(0, firstHalfEndIndex)
            val secondHalf = substring(firstHalfEndIndex, length)

            "$firstHalf $secondHalf"
        }
        return formatted
    }

    /**
     * toString gives only the class name, so log lines name each State without printing the lists
     * it carries.
     */
    sealed class State {
        override fun toString(): String = this::class.java.simpleName
        object Initial : com.zalsavel.payments.android.models.readers.ReadersSettingsViewModel.State()
        object Loading : com.zalsavel.payments.android.models.readers.ReadersSettingsViewModel.State()
        class RequirementsDenied(val requirements: List<Requirement>) : com.zalsavel.payments.android.models.readers.ReadersSettingsViewModel.State()
        class Readers(val readers: List<CardReaderState>) : com.zalsavel.payments.android.models.readers.ReadersSettingsViewModel.State()
        class ReaderSelected(val reader: CardReaderState, val readers: List<CardReaderState>) : com.zalsavel.payments.android.models.readers.ReadersSettingsViewModel.State() {
            /**
             * Logs only the selected reader's tag, not the whole list.
             */
            override fun toString(): String = "ReaderInfo[${reader.tag}]"
        }
        class SelectModel(val availableModels: List<AvailableModel>) : com.zalsavel.payments.android.models.readers.ReadersSettingsViewModel.State()
        class ShowPowerOnInstructions(val model: ReaderModel) : com.zalsavel.payments.android.models.readers.ReadersSettingsViewModel.State()
        class ShowPairingModeInstructions(val model: ReaderModel) : com.zalsavel.payments.android.models.readers.ReadersSettingsViewModel.State()
        /**
         * isModelAutoSelected is copied from readerSettings unchanged; devices holds only
         * powered-on devices.
         */
        class Scanning(val model: ReaderModel, val devices: List<Device>, val isModelAutoSelected: Boolean) : com.zalsavel.payments.android.models.readers.ReadersSettingsViewModel.State()
        class Bonding(val model: ReaderModel, val device: Device) : com.zalsavel.payments.android.models.readers.ReadersSettingsViewModel.State()
        class AdvertisingStopNeeded(val model: ReaderModel, val device: Device) : com.zalsavel.payments.android.models.readers.ReadersSettingsViewModel.State()
        /**
         * code is the already formatted text, not the number reported by readerSettings.
         */
        class ConfirmCode(val code: String, val model: ReaderModel, val device: Device) : com.zalsavel.payments.android.models.readers.ReadersSettingsViewModel.State()
        class ConfirmCodeOnReader(val code: String, val model: ReaderModel, val device: Device) : com.zalsavel.payments.android.models.readers.ReadersSettingsViewModel.State()
        class FinalizingBonding(val model: ReaderModel, val device: Device) : com.zalsavel.payments.android.models.readers.ReadersSettingsViewModel.State()
        class BondSuccess(val tag: String, val info: CardReaderInfo) : com.zalsavel.payments.android.models.readers.ReadersSettingsViewModel.State()
        class BondFailed(val error: ReaderBonder.Error, val model: ReaderModel, val device: Device) : com.zalsavel.payments.android.models.readers.ReadersSettingsViewModel.State() {
            // Adds the bonding error to the log text, since a failure is the case where the cause
            // matters.
            override fun toString(): String = "${super.toString()}[$error]"
        }
        class Info(val model: ReaderModel) : com.zalsavel.payments.android.models.readers.ReadersSettingsViewModel.State()
        object Invalid : com.zalsavel.payments.android.models.readers.ReadersSettingsViewModel.State()
    }

    /**
     * Requests from the view. Each one either changes the State locally (Start, Stop,
     * SelectReader, Return from a selected reader) or is forwarded to readerSettings when the
     * current State allows it.
     */
    sealed class ViewIntent {
        override fun toString(): String = this::class.java.simpleName
        object Start : com.zalsavel.payments.android.models.readers.ReadersSettingsViewModel.ViewIntent()
        object Stop : com.zalsavel.payments.android.models.readers.ReadersSettingsViewModel.ViewIntent()
        class SelectReader(val tag: String) : com.zalsavel.payments.android.models.readers.ReadersSettingsViewModel.ViewIntent() {
            override fun toString(): String = "${super.toString()}[$tag]"
        }

        /**
         * Needs no argument; the reader to forget is taken from the ReaderSelected State.
         */
        object ForgetReader : com.zalsavel.payments.android.models.readers.ReadersSettingsViewModel.ViewIntent()
        object ConnectReader : com.zalsavel.payments.android.models.readers.ReadersSettingsViewModel.ViewIntent()
        object Return : com.zalsavel.payments.android.models.readers.ReadersSettingsViewModel.ViewIntent()
        object Continue : com.zalsavel.payments.android.models.readers.ReadersSettingsViewModel.ViewIntent()
        class SelectModel(val model: ReaderModel) : com.zalsavel.payments.android.models.readers.ReadersSettingsViewModel.ViewIntent() {
            override fun toString(): String = "${super.toString()}[$model]"
        }
        /**
         * address is passed unchanged into ReaderSettings.Action.BondDevice.
         */
        class BondDevice(val address: String) : com.zalsavel.payments.android.models.readers.ReadersSettingsViewModel.ViewIntent() {
            override fun toString(): String = "${super.toString()}[$address]"
        }
        object ConfirmCode : com.zalsavel.payments.android.models.readers.ReadersSettingsViewModel.ViewIntent()
        object Info : com.zalsavel.payments.android.models.readers.ReadersSettingsViewModel.ViewIntent()
    }

    /**
     * Internal input to the reducer: Intent wraps a view intent, and ReaderSettingsState mirrors a
     * ReaderSettings state after the observer's mapping.
     */
    sealed class Action {
        override fun toString(): String = this::class.java.simpleName
        class Intent(val intent: ViewIntent) : Action() {
            override fun toString(): String = "${super.toString()}[$intent]"
        }
        sealed class ReaderSettingsState : Action() {
            /**
             * Stands for all of readerSettings' loading-like states; the reducer keeps the current
             * State for it.
             */
            object Loading : com.zalsavel.payments.android.models.readers.ReadersSettingsViewModel.Action.ReaderSettingsState()
            class RequirementsDenied(val requirements: List<Requirement>) : com.zalsavel.payments.android.models.readers.ReadersSettingsViewModel.Action.ReaderSettingsState()
            class Readers(val readers: List<CardReaderState>) : com.zalsavel.payments.android.models.readers.ReadersSettingsViewModel.Action.ReaderSettingsState()
            class SelectModel(val availableModels: List<AvailableModel>) : com.zalsavel.payments.android.models.readers.ReadersSettingsViewModel.Action.ReaderSettingsState()
            /**
             * Its log name matches the State it produces, ShowPowerOnInstructions, rather than its
             * own class name.
             */
            class PowerOnReader(val model: ReaderModel) : com.zalsavel.payments.android.models.readers.ReadersSettingsViewModel.Action.ReaderSettingsState() {
                override fun toString(): String = "ShowPowerOnInstructions"
            }
            /**
             * Likewise logged under the name of the State it produces,
             * ShowPairingModeInstructions.
             */
            class StartPairingMode(val model: ReaderModel) : com.zalsavel.payments.android.models.readers.ReadersSettingsViewModel.Action.ReaderSettingsState() {
                override fun toString(): String = "ShowPairingModeInstructions"
            }
            class Scanning(val model: ReaderModel, val devices: List<Device>, val isModelAutoSelected: Boolean) : com.zalsavel.payments.android.models.readers.ReadersSettingsViewModel.Action.ReaderSettingsState()
            class Bonding(val model: ReaderModel, val device: Device) : com.zalsavel.payments.android.models.readers.ReadersSettingsViewModel.Action.ReaderSettingsState()
            class AdvertisingStopNeeded(val model: ReaderModel, val device: Device) : com.zalsavel.payments.android.models.readers.ReadersSettingsViewModel.Action.ReaderSettingsState()
            /**
             * Carries the code as a raw Int; it is formatted with toFormattedCode only when
             * reduced into State.ConfirmCode.
             */
            class ConfirmCode(val code: Int, val model: ReaderModel, val device: Device) : com.zalsavel.payments.android.models.readers.ReadersSettingsViewModel.Action.ReaderSettingsState()
            class ConfirmCodeOnReader(val code: Int, val model: ReaderModel, val device: Device) : com.zalsavel.payments.android.models.readers.ReadersSettingsViewModel.Action.ReaderSettingsState()
            class FinalizingBonding(val model: ReaderModel, val device: Device) : com.zalsavel.payments.android.models.readers.ReadersSettingsViewModel.Action.ReaderSettingsState()
            /**
             * tag and info pass straight into State.BondSuccess.
             */
            class BondSuccess(val tag: String, val info: CardReaderInfo) : com.zalsavel.payments.android.models.readers.ReadersSettingsViewModel.Action.ReaderSettingsState()
            class BondFailed(val error: ReaderBonder.Error, val model: ReaderModel, val device: Device) : com.zalsavel.payments.android.models.readers.ReadersSettingsViewModel.Action.ReaderSettingsState() {
                override fun toString(): String = "${super.toString()}[$error]"
            }
            class Info(val model: ReaderModel) : com.zalsavel.payments.android.models.readers.ReadersSettingsViewModel.Action.ReaderSettingsState()
            /**
             * Produces State.Invalid; after a Stop the observer has been removed, so this path
             * applies only to an Invalid report that readerSettings sends while it is still being
             * observed.
             */
            object Invalid : com.zalsavel.payments.android.models.readers.ReadersSettingsViewModel.Action.ReaderSettingsState()
        }
    }
}
