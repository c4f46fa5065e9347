/*
 * Defines the contract of a card-reader pairing flow run as a state machine: callers watch `state`
 * and push every input through `action`. User intents and notifications from helper components
 * share the one `Action` hierarchy. The notifications wrap the state of the reader-info loader,
 * model picker, scanner, bonder or readers manager. Each `State` exposes public data for display
 * and keeps the helper that owns the running step in an internal field, so the implementation can
 * reach that helper when the next action arrives. The companion `create` assembles an
 * implementation from its dependencies and helper factories.
 */
package com.zalsavel.payments.android.readers.pairing

import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.payments.android.analytics.Analytics
import com.zalsavel.payments.android.readers.CardReaderState
import com.zalsavel.payments.android.readers.core.CardReaderInfo
import com.zalsavel.payments.android.readers.core.ReaderModel
import com.zalsavel.payments.android.readers.core.Requirement
import com.zalsavel.payments.android.readers.manager.ReadersManager
import java.util.UUID

interface ReaderSettings {

    /**
     * The nested `State` class shadows the commons `State` type inside this interface, so the
     * observable's own type has to be written fully qualified.
     */
    val state: com.zalsavel.android.commons.state.State<State>;

    /**
     * Single entry point for all input, whether a user intent or one of the `*StateChanged`
     * notifications below.
     */
    fun action(action: Action);

    /**
     * Every action overrides `toString` with a short readable name for logging; actions that carry
     * data embed it in brackets.
     */
    sealed class Action {
        object Start : Action() {
            override fun toString(): String = "Start";
        }

        object Stop : Action() {
            override fun toString(): String = "Stop";
        }

        object Return : Action() {
            override fun toString(): String = "Return";
        }

        object Continue : Action() {
            override fun toString(): String = "Continue";
        }

        /**
         * Prints the model through its own `toString`, giving "SelectModel[<model>]".
         */
        class SelectModel(val model: ReaderModel) : Action() {
            override fun toString(): String = "SelectModel[$model]";
        }

        /**
         * The device to bond is identified by a plain address string.
         */
        class BondDevice(val address: String) : Action() {
            override fun toString(): String = "BondDevice[$address]";
        }

        object ConfirmCode : Action() {
            override fun toString(): String = "ConfirmCode";
        }

        /**
         * The reader to forget is named by a tag, the same kind of value `BondSuccess.tag`
         * carries.
         */
        class Forget(val tag: String) : Action() {
            override fun toString(): String = "Forget[$tag]";
        }

        object ConnectReader : Action() {
            override fun toString(): String = "ConnectReader";
        }

        object Info : Action() {
            override fun toString(): String = "Info";
        }

        /**
         * Internal, so only code in this module can build it, while the other `*StateChanged`
         * actions are public.
         */
        internal class ReadersInfoLoaderStateChanged(val state: ReadersInfoLoader.State) : Action() {
            override fun toString(): String = "ReadersInfoLoaderStateChanged[${state.javaClass.simpleName}]";
        }

        /**
         * The `*StateChanged` actions log only the simple class name of the wrapped state, not its
         * contents.
         */
        class ReaderModelPickerStateChanged(val state: ReaderModelPicker.State) : Action() {
            override fun toString(): String = "ReaderModelPickerStateChanged[${state.javaClass.simpleName}]";
        }

        class ReaderScannerStateChanged(val state: ReaderScanner.State) : Action() {
            override fun toString(): String = "ReaderScannerStateChanged[${state.javaClass.simpleName}]";
        }

        class ReaderBonderStateChanged(val state: ReaderBonder.State) : Action() {
            override fun toString(): String = "ReaderBonderStateChanged[${state.javaClass.simpleName}]";
        }

        class ReadersManagerStateChanged(val state: ReadersManager.State) : Action() {
            override fun toString(): String = "ReadersManagerStateChanged[${state.javaClass.simpleName}]";
        }
    }

    /**
     * Public fields are for the UI; loaders, pickers, scanners and bonders stay internal so
     * outside code can read the step but not drive its helper.
     */
    sealed class State {
        object Initial : State() {
            override fun toString(): String = "Initial";
        }

        /**
         * Carries, besides the denied requirements, an internal `nextState`, so the state that was
         * about to be entered is not lost.
         */
        class RequirementsDenied(val requirementsDenied: List<Requirement>, internal val nextState: State) : State() {
            override fun toString(): String = "RequirementsDenied";
        }

        /**
         * Loading and Readers both hold a `ReadersInfoLoader`, so the loader can travel from
         * loading into the reader list.
         */
        class Loading internal constructor(internal val invalidateIfEmpty: Boolean, internal val readersInfoLoader: ReadersInfoLoader) : State() {
            override fun toString(): String = "Loading";
        }

        class Readers internal constructor(val readers: List<CardReaderState>, internal val readersInfoLoader: ReadersInfoLoader) : State() {
            override fun toString(): String = "Readers";
        }

        class LoadingModels internal constructor(internal val readerModelPicker: ReaderModelPicker) : State() {
            override fun toString(): String = "LoadingModels";
        }

        class SelectModel internal constructor(val availableModels: List<AvailableModel>, internal val readerModelPicker: ReaderModelPicker) : State() {
            override fun toString(): String = "SelectModel";
        }

        /**
         * From here through `BondFailed`, each state keeps `isModelAutoSelected`, so the flag
         * survives the whole path from power-on to the bonding result.
         */
        class PowerOnReader internal constructor(val model: ReaderModel, internal val isModelAutoSelected: Boolean) : State() {
            /**
             * The logged name differs from the class name, so logs show "ShowPowerOnInstructions"
             * for this state.
             */
            override fun toString(): String = "ShowPowerOnInstructions";
        }

        class StartPairingMode internal constructor(val model: ReaderModel, internal val isModelAutoSelected: Boolean) : State() {
            override fun toString(): String = "StartPairingMode";
        }


        class Scanning internal constructor(val model: ReaderModel, val devices: List<Device>, val isModelAutoSelected: Boolean, internal val readerScanner: ReaderScanner) : State() {
            override fun toString(): String = "Scanning";
        }

        class Info internal constructor(val model: ReaderModel, internal val isModelAutoSelected: Boolean) : State() {
            override fun toString(): String = "Info";
        }

        class CheckingBondStatus internal constructor(val model: ReaderModel, val device: Device, internal val isModelAutoSelected: Boolean) : State() {
            override fun toString(): String = "CheckingBondStatus";
        }

        /**
         * Bonding, AdvertisingStopNeeded, both confirm-code states and FinalizingBonding each hold
         * a `ReaderBonder` field, which lets one bonder be carried through every bonding step.
         */
        class Bonding internal constructor(val model: ReaderModel, val device: Device, internal val isModelAutoSelected: Boolean, internal val readerBonder: ReaderBonder) : State() {
            override fun toString(): String = "Bonding";
        }

        class AdvertisingStopNeeded internal constructor(val model: ReaderModel, val device: Device, internal val isModelAutoSelected: Boolean, internal val readerBonder: ReaderBonder) : State() {
            override fun toString(): String = "AdvertisingStopNeeded";
        }

        /**
         * `code` is an `Int`, so any leading zeros a UI shows have to come from its own
         * formatting.
         */
        class ConfirmCode internal constructor(val code: Int, val model: ReaderModel, val device: Device, internal val isModelAutoSelected: Boolean, internal val readerBonder: ReaderBonder) : State() {
            override fun toString(): String = "ConfirmCode";
        }

        class ConfirmCodeOnReader internal constructor(val code: Int, val model: ReaderModel, val device: Device, internal val isModelAutoSelected: Boolean, internal val readerBonder: ReaderBonder) : State() {
            override fun toString(): String = "ConfirmCodeOnReader";
        }

        class FinalizingBonding internal constructor(val model: ReaderModel, val device: Device, internal val isModelAutoSelected: Boolean, internal val readerBonder: ReaderBonder) : State() {
            override fun toString(): String = "FinalizingBonding";
        }

        /**
         * Keeps only the reader tag and its info; model, device, bonder and the auto-selection
         * flag are not carried.
         */
        class BondSuccess internal constructor(val tag: String, val info: CardReaderInfo) : State() {
            override fun toString(): String = "BondSuccess";
        }

        /**
         * Drops the bonder but keeps model, device and the flag. The log name includes the error,
         * as "BondFailed[<error>]".
         */
        class BondFailed internal constructor(val error: ReaderBonder.Error, val model: ReaderModel, val device: Device, internal val isModelAutoSelected: Boolean) : State() {
            override fun toString(): String = "BondFailed[$error]";
        }

        object Invalid : State() {
            override fun toString(): String = "Invalid";
        }
    }

    companion object {
        /**
         * Wraps `analytics` in a `ReaderConnectorAnalyticsReporter` tied to the same `id`. Helpers
         * arrive as factories, so the implementation can build one on demand: a scanner for a
         * given model and a bonder for a given model and device.
         */
        internal fun create(id: UUID, readersManager: ReadersManager, analytics: Analytics, readersInfoLoaderFactory: () -> ReadersInfoLoader, readerModelPickerFactory: () -> ReaderModelPicker, readerScannerFactory: (ReaderModel) -> ReaderScanner, readerBonderFactory: (ReaderModel, Device) -> ReaderBonder, eventsLoop: EventsLoop): ReaderSettings = ReaderSettingsImpl(id, readersManager, ReaderConnectorAnalyticsReporter(id, analytics), readersInfoLoaderFactory, readerModelPickerFactory, readerScannerFactory, readerBonderFactory, eventsLoop);
    }
}
