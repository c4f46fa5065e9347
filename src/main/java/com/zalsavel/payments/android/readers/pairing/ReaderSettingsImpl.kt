/*
 * Runs the reader pairing flow as one state machine. Calls from outside and reports from helpers
 * both become ReaderSettings.Action values, and reduce maps the current ReaderSettings.State to
 * the next one. Each state carries the helper it needs: a readers loader, a model picker, a
 * scanner or a bonder. mutate compares the old and new state and stops helpers that disappear and
 * starts ones that appear. Helper observers are registered on eventsLoop and feed reports back
 * through actionInternal. The flow goes from loading saved readers to model choice, optional
 * power-on and pairing-mode screens, scanning, a bond-status check and bonding, and ends in
 * success, failure or the absorbing Invalid state.
 */
package com.zalsavel.payments.android.readers.pairing

import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.Log
import com.zalsavel.payments.android.readers.core.ReaderModel
import com.zalsavel.payments.android.readers.manager.ReadersManager
import java.util.UUID

/**
 * Helpers are supplied as factories, so each state that needs one can get a new instance.
 * readersManager is the one helper passed in as an instance, and this class only observes it; it
 * never starts or stops it.
 */
internal class ReaderSettingsImpl(
    id: UUID,
    private val readersManager: ReadersManager,
    private val reporter: ReaderConnectorAnalyticsReporter,
    private val readersInfoLoaderFactory: () -> ReadersInfoLoader,
    private val readerModelPickerFactory: () -> ReaderModelPicker,
    private val readerScannerFactory: (model: ReaderModel) -> ReaderScanner,
    private val readerBonderFactory: (model: ReaderModel, device: Device) -> ReaderBonder,
    private val eventsLoop: EventsLoop,
) : ReaderSettings {

    /**
     * The log tag comes from this instance's id, so log lines from different instances can be told
     * apart.
     */
    private val logger = Log.readerSettings.get(id.toString())

    /**
     * Starts in Initial. this::mutate is handed to MutableState.create, and its (old, new)
     * signature lets it compare the helpers held by the two states.
     */
    override val state = MutableState.create<ReaderSettings.State>(ReaderSettings.State.Initial, this::mutate)

    /**
     * There is one observer object per helper kind. They are held in fields so that the same
     * object given to addObserver can later be given to removeObserver.
     */
    private val readersInfoObserver: StateObserver<ReadersInfoLoader.State> = ReadersLoaderObserver()
    private val readerModelPickerObserver: StateObserver<ReaderModelPicker.State> = ReaderModelPickerObserver()
    private val readersScannerObserver: StateObserver<ReaderScanner.State> = ReaderScannerObserver()
    private val readerBonderObserver: StateObserver<ReaderBonder.State> = ReaderBonderObserver()
    private val readersManagerObserver: StateObserver<ReadersManager.State> = ReadersManagerObserver()

    /**
     * The action is only posted here, so reduce runs later on eventsLoop and not on the caller's
     * thread. That is the same loop the helper observers are registered with.
     */
    override fun action(action: ReaderSettings.Action) {
        eventsLoop.post { actionInternal(action) }
    }

    /**
     * Runs the reducer inside state.update and logs every transition. Some reducers also send
     * actions to helpers as a side effect while they compute the next state.
     */
    private fun actionInternal(action: ReaderSettings.Action) {
        state.update { current ->
            val next = reduce(current, action)
            logger.d("State: $current -> $next. Action: $action")
            next
        }
    }

    /**
     * Dispatches on the concrete state type, and each branch calls the private overload that
     * matches the smart-cast type. A new State subtype needs a branch here and its own overload.
     * RequirementsDenied calls back into this method with the state it wraps.
     */
    internal fun reduce(current: ReaderSettings.State, action: ReaderSettings.Action): ReaderSettings.State {
        return when (current) {
            is ReaderSettings.State.Initial -> reduce(current, action)
            is ReaderSettings.State.RequirementsDenied -> reduce(current, action)
            is ReaderSettings.State.Loading -> reduce(current, action)
            is ReaderSettings.State.Readers -> reduce(current, action)
            is ReaderSettings.State.LoadingModels -> reduce(current, action)
            is ReaderSettings.State.SelectModel -> reduce(current, action)
            is ReaderSettings.State.Scanning -> reduce(current, action)
            is ReaderSettings.State.CheckingBondStatus -> reduce(current, action)
            is ReaderSettings.State.Bonding -> reduce(current, action)
            is ReaderSettings.State.AdvertisingStopNeeded -> reduce(current, action)
            is ReaderSettings.State.ConfirmCode -> reduce(current, action)
            is ReaderSettings.State.ConfirmCodeOnReader -> reduce(current, action)
            is ReaderSettings.State.FinalizingBonding -> reduce(current, action)
            is ReaderSettings.State.BondSuccess -> reduce(current, action)
            is ReaderSettings.State.BondFailed -> reduce(current, action)
            is ReaderSettings.State.PowerOnReader -> reduce(current, action)
            is ReaderSettings.State.Invalid -> reduce(current, action)
            is ReaderSettings.State.Info -> reduce(current, action)
            is ReaderSettings.State.StartPairingMode -> reduce(current, action)
        }
    }

    /**
     * Start is the only action that moves Initial to a working state. It builds the first readers
     * loader with invalidateIfEmpty false, and mutate then observes and starts that loader. Stop
     * and Return end in Invalid, and any other action is ignored.
     */
    private fun reduce(current: ReaderSettings.State.Initial, action: ReaderSettings.Action): ReaderSettings.State {
        return when (action) {
            is ReaderSettings.Action.Start -> {
                ReaderSettings.State.Loading(
                    invalidateIfEmpty = false,
                    readersInfoLoader = readersInfoLoaderFactory(),
                )
            }
            is ReaderSettings.Action.Stop,
            is ReaderSettings.Action.Return,
            -> ReaderSettings.State.Invalid
            else -> current
        }
    }

    /**
     * Loading waits on the loader. The loader's passing states (Initial, CheckingRequirements,
     * Loading, Forgetting) keep the current state, and only a denial, a result or a failure moves
     * on. User actions other than Stop and Return are ignored.
     */
    private fun reduce(current: ReaderSettings.State.Loading, action: ReaderSettings.Action): ReaderSettings.State {
        return when (action) {
            is ReaderSettings.Action.Stop,
            is ReaderSettings.Action.Return,
            -> ReaderSettings.State.Invalid
            is ReaderSettings.Action.ReadersInfoLoaderStateChanged -> {
                when (val state = action.state) {
                    is ReadersInfoLoader.State.Initial -> current
                    is ReadersInfoLoader.State.CheckingRequirements -> current
                    is ReadersInfoLoader.State.RequirementsDenied -> {
                        // Wraps the current Loading state instead of replacing it. The loader
                        // stays reachable through the new state, so mutate neither stops nor
                        // restarts it while requirements are denied.
                        ReaderSettings.State.RequirementsDenied(
                            requirementsDenied = state.requirements,
                            nextState = current
                        )
                    }
                    is ReadersInfoLoader.State.Loading -> current
                    is ReadersInfoLoader.State.Empty -> {
                        // Every Loading built in this class sets invalidateIfEmpty false. An empty
                        // reader list therefore goes to model selection with a new picker; with
                        // true the flow would end in Invalid.
                        if (current.invalidateIfEmpty) {
                            ReaderSettings.State.Invalid
                        } else {
                            ReaderSettings.State.LoadingModels(
                                readerModelPicker = readerModelPickerFactory()
                            )
                        }
                    }
                    is ReadersInfoLoader.State.Readers -> {
                        // The same loader instance is carried over. mutate sees it in both states
                        // and leaves it running, so later reports such as forget results still
                        // arrive.
                        ReaderSettings.State.Readers(
                            readers = state.readers,
                            readersInfoLoader = current.readersInfoLoader
                        )
                    }
                    is ReadersInfoLoader.State.Forgetting -> current
                    is ReadersInfoLoader.State.Failed -> ReaderSettings.State.Invalid
                }
            }
            else -> current
        }
    }

    /**
     * Stop ends the flow directly. Every other action goes to the wrapped state, so helpers inside
     * it keep working while the denial screen shows. The wrapper is left as soon as the wrapped
     * state returns anything other than a new denial, including when it returns itself unchanged.
     */
    private fun reduce(
        current: ReaderSettings.State.RequirementsDenied,
        action: ReaderSettings.Action
    ): ReaderSettings.State {
        return if (action is ReaderSettings.Action.Stop) {
            ReaderSettings.State.Invalid
        } else {
            val nextState = reduce(current.nextState, action)
            if (nextState is ReaderSettings.State.RequirementsDenied) {
                // A denial with the same requirements (equal size and all contained) returns this
                // exact object. A different set replaces the list but keeps the original wrapped
                // state. Example: denied [A, B], then [B, A], keeps current; denied [A] gives a
                // new RequirementsDenied holding [A] that wraps the same nextState.
                if (nextState.requirementsDenied.size == current.requirementsDenied.size && nextState.requirementsDenied.containsAll(
                        current.requirementsDenied
                    )
                ) {
                    current
                } else {
                    ReaderSettings.State.RequirementsDenied(
                        requirementsDenied = nextState.requirementsDenied,
                        nextState = current.nextState
                    )
                }
            } else {
                nextState
            }
        }
    }

    /**
     * Shows saved readers and keeps the loader attached, so forget results and reloads keep
     * updating this state.
     */
    private fun reduce(current: ReaderSettings.State.Readers, action: ReaderSettings.Action): ReaderSettings.State {
        return when (action) {
            is ReaderSettings.Action.Stop,
            is ReaderSettings.Action.Return,
            -> ReaderSettings.State.Invalid
            is ReaderSettings.Action.Forget -> {
                // Forget is passed to the loader and the screen stays as it is. The result comes
                // back as ReadersInfoLoaderStateChanged, where an Empty list moves on to model
                // selection.
                current.readersInfoLoader.action(ReadersInfoLoader.Action.Forget(action.tag))
                return current
            }
            is ReaderSettings.Action.ConnectReader -> {
                // LoadingModels carries no loader, so mutate stops and unobserves it and starts
                // the new picker.
                ReaderSettings.State.LoadingModels(
                    readerModelPicker = readerModelPickerFactory()
                )
            }
            is ReaderSettings.Action.ReadersInfoLoaderStateChanged -> {
                // Loader reports are handled as in Loading. The one difference is that Empty
                // always goes to model selection, because this state has no invalidateIfEmpty
                // flag.
                when (val state = action.state) {
                    is ReadersInfoLoader.State.Initial -> current
                    is ReadersInfoLoader.State.CheckingRequirements -> current
                    is ReadersInfoLoader.State.RequirementsDenied -> {
                        ReaderSettings.State.RequirementsDenied(
                            requirementsDenied = state.requirements,
                            nextState = current
                        )
                    }
                    is ReadersInfoLoader.State.Loading -> current
                    is ReadersInfoLoader.State.Empty -> {
                        ReaderSettings.State.LoadingModels(
                            readerModelPicker = readerModelPickerFactory()
                        )
                    }
                    is ReadersInfoLoader.State.Readers -> {
                        ReaderSettings.State.Readers(
                            readers = state.readers,
                            readersInfoLoader = current.readersInfoLoader
                        )
                    }
                    is ReadersInfoLoader.State.Forgetting -> current
                    is ReadersInfoLoader.State.Failed -> ReaderSettings.State.Invalid
                }
            }
            else -> current
        }
    }

    /**
     * Waits for the picker that mutate started. The picker may report Done without a SelectModel
     * step. Either way, state.selectionSkipped is copied into isModelAutoSelected, which later
     * decides where Return and Info lead.
     */
    private fun reduce(current: ReaderSettings.State.LoadingModels, action: ReaderSettings.Action): ReaderSettings.State {
        return when (action) {
            is ReaderSettings.Action.Stop,
            is ReaderSettings.Action.Return,
            -> ReaderSettings.State.Invalid
            is ReaderSettings.Action.ReaderModelPickerStateChanged -> {
                when (val state = action.state) {
                    is ReaderModelPicker.State.Initial -> current
                    is ReaderModelPicker.State.Loading -> current
                    is ReaderModelPicker.State.SelectModel -> {
                        ReaderSettings.State.SelectModel(
                            availableModels = state.availableModels,
                            readerModelPicker = current.readerModelPicker
                        )
                    }
                    is ReaderModelPicker.State.Done -> {
                        // Models that need setup go to the power-on screen first. Other models go
                        // straight to scanning with an empty device list and a new scanner.
                        // isSetupRequired throws AssertionError for DatecsTouchV1, so that model
                        // reaching this point throws out of state.update.
                        if (state.model.isSetupRequired) {
                            ReaderSettings.State.PowerOnReader(
                                model = state.model,
                                isModelAutoSelected = state.selectionSkipped
                            )
                        } else {
                            ReaderSettings.State.Scanning(
                                model = state.model,
                                devices = emptyList(),
                                isModelAutoSelected = state.selectionSkipped,
                                readerScanner = readerScannerFactory(state.model)
                            )
                        }
                    }
                    is ReaderModelPicker.State.Failed -> ReaderSettings.State.Invalid
                }
            }
            else -> current
        }
    }

    /**
     * Handles the same picker reports as LoadingModels, plus the user's choice. The choice goes to
     * the picker as Select, and the screen waits for the picker's Done report.
     */
    private fun reduce(current: ReaderSettings.State.SelectModel, action: ReaderSettings.Action): ReaderSettings.State {
        return when (action) {
            is ReaderSettings.Action.Stop,
            is ReaderSettings.Action.Return,
            -> ReaderSettings.State.Invalid
            is ReaderSettings.Action.SelectModel -> {
                current.readerModelPicker.action(ReaderModelPicker.Action.Select(action.model))
                current
            }
            is ReaderSettings.Action.ReaderModelPickerStateChanged -> {
                when (val state = action.state) {
                    is ReaderModelPicker.State.Initial -> current
                    is ReaderModelPicker.State.Loading -> current
                    is ReaderModelPicker.State.SelectModel -> {
                        // A refreshed model list keeps the same picker, so mutate does not restart
                        // it.
                        ReaderSettings.State.SelectModel(
                            availableModels = state.availableModels,
                            readerModelPicker = current.readerModelPicker
                        )
                    }
                    is ReaderModelPicker.State.Done -> {
                        if (state.model.isSetupRequired) {
                            ReaderSettings.State.PowerOnReader(
                                model = state.model,
                                isModelAutoSelected = state.selectionSkipped
                            )
                        } else {
                            ReaderSettings.State.Scanning(
                                model = state.model,
                                devices = emptyList(),
                                isModelAutoSelected = state.selectionSkipped,
                                readerScanner = readerScannerFactory(state.model)
                            )
                        }
                    }
                    is ReaderModelPicker.State.Failed -> ReaderSettings.State.Invalid
                }
            }
            else -> current
        }
    }

    /**
     * With a model the user picked, Return goes back to model loading with a new picker; with an
     * auto-selected model it ends in Invalid. Continue moves to the pairing-mode screen, and
     * neither state holds a helper.
     */
    private fun reduce(current: ReaderSettings.State.PowerOnReader, action: ReaderSettings.Action): ReaderSettings.State {
        return when (action) {
            is ReaderSettings.Action.Stop -> ReaderSettings.State.Invalid
            is ReaderSettings.Action.Return -> {
                if (current.isModelAutoSelected) {
                    ReaderSettings.State.Invalid
                } else {
                    ReaderSettings.State.LoadingModels(readerModelPickerFactory())
                }
            }
            is ReaderSettings.Action.Continue -> {
                ReaderSettings.State.StartPairingMode(
                    model = current.model,
                    isModelAutoSelected = current.isModelAutoSelected
                )
            }
            else -> current
        }
    }

    /**
     * Neither this state nor PowerOnReader holds a helper, so moving between them starts nothing.
     * Continue builds the scanner, and mutate then starts it.
     */
    private fun reduce(current: ReaderSettings.State.StartPairingMode, action: ReaderSettings.Action): ReaderSettings.State {
        return when (action) {
            is ReaderSettings.Action.Stop -> ReaderSettings.State.Invalid
            is ReaderSettings.Action.Return -> {
                ReaderSettings.State.PowerOnReader(
                    model = current.model,
                    isModelAutoSelected = current.isModelAutoSelected
                )
            }
            is ReaderSettings.Action.Continue -> {
                ReaderSettings.State.Scanning(
                    model = current.model,
                    devices = emptyList(),
                    isModelAutoSelected = current.isModelAutoSelected,
                    readerScanner = readerScannerFactory(current.model)
                )
            }
            else -> current
        }
    }

    /**
     * Return goes back along the path that led here. User actions that are not handled keep the
     * current state; scanner reports drive the rest.
     */
    private fun reduce(current: ReaderSettings.State.Scanning, action: ReaderSettings.Action): ReaderSettings.State {
        return when (action) {
            is ReaderSettings.Action.Stop -> ReaderSettings.State.Invalid
            is ReaderSettings.Action.Return -> {
                // Example: Miura leads to StartPairingMode. DatecsV2 that was auto-selected leads
                // to Invalid. DatecsV2 picked by the user leads to a fresh Loading of saved
                // readers, not to model selection.
                if (current.model.isSetupRequired) {
                    ReaderSettings.State.StartPairingMode(
                        model = current.model,
                        isModelAutoSelected = current.isModelAutoSelected
                    )
                } else {
                    if (current.isModelAutoSelected) {
                        ReaderSettings.State.Invalid
                    } else {
                        ReaderSettings.State.Loading(
                            invalidateIfEmpty = false,
                            readersInfoLoader = readersInfoLoaderFactory(),
                        )
                    }
                }
            }
            is ReaderSettings.Action.BondDevice -> {
                // Picking a device only asks the scanner to select that address. The state changes
                // when the scanner reports Done.
                current.readerScanner.action(ReaderScanner.Action.Select(action.address))
                current
            }
            is ReaderSettings.Action.ReaderScannerStateChanged -> {
                when (val state = action.state) {
                    is ReaderScanner.State.Initial -> current
                    is ReaderScanner.State.CheckingRequirements -> current
                    is ReaderScanner.State.RequirementsDenied -> {
                        // A scanner denial wraps this Scanning state, so the same scanner stays
                        // observed and is not stopped.
                        ReaderSettings.State.RequirementsDenied(
                            requirementsDenied = state.requirements,
                            nextState = current
                        )
                    }
                    is ReaderScanner.State.InitializingScanner -> current
                    is ReaderScanner.State.Scanning -> {
                        // Device list updates keep the same scanner instance. mutateReaderScanner
                        // compares by identity, so these updates do not restart scanning.
                        ReaderSettings.State.Scanning(
                            model = current.model,
                            devices = state.devices,
                            isModelAutoSelected = current.isModelAutoSelected,
                            readerScanner = current.readerScanner
                        )
                    }
                    is ReaderScanner.State.StoppingScanner -> current
                    is ReaderScanner.State.VerifyingRequirements -> current
                    is ReaderScanner.State.Done -> {
                        // CheckingBondStatus carries no scanner, so mutate stops the scanner and
                        // starts observing readersManager instead.
                        ReaderSettings.State.CheckingBondStatus(
                            model = current.model,
                            device = state.device,
                            isModelAutoSelected = current.isModelAutoSelected
                        )
                    }
                    is ReaderScanner.State.Failed -> {
                        // On failure a new scanner replaces the old one inside another Scanning
                        // state. The identity check in mutateReaderScanner stops the old instance
                        // and starts the new one, even though both states hold a scanner.
                        ReaderSettings.State.Scanning(
                            model = current.model,
                            devices = emptyList(),
                            isModelAutoSelected = current.isModelAutoSelected,
                            readerScanner = readerScannerFactory(current.model)
                        )
                    }
                }
            }
            is ReaderSettings.Action.Info -> {
                // With an auto-selected model, Info opens the info screen, which drops the
                // scanner. Otherwise it opens model selection with an empty list and a new picker,
                // and the picker's SelectModel reports then fill in the list.
                if (current.isModelAutoSelected) {
                    ReaderSettings.State.Info(
                        model = current.model,
                        isModelAutoSelected = current.isModelAutoSelected
                    )
                } else {
                    ReaderSettings.State.SelectModel(
                        availableModels = emptyList(),
                        readerModelPicker = readerModelPickerFactory()
                    )
                }
            }
            else -> current
        }
    }

    /**
     * Entering this state makes mutate observe readersManager, and the manager's state decides
     * whether the device is already bonded. Return drops the check and scans again with a new
     * scanner.
     */
    private fun reduce(
        current: ReaderSettings.State.CheckingBondStatus,
        action: ReaderSettings.Action
    ): ReaderSettings.State {
        return when (action) {
            is ReaderSettings.Action.Stop -> ReaderSettings.State.Invalid
            is ReaderSettings.Action.Return -> {
                ReaderSettings.State.Scanning(
                    model = current.model,
                    devices = emptyList(),
                    isModelAutoSelected = current.isModelAutoSelected,
                    readerScanner = readerScannerFactory(current.model)
                )
            }
            is ReaderSettings.Action.ReadersManagerStateChanged -> {
                // HasReaders and Empty are handled; any other manager state ends the flow in
                // Invalid.
                when (val state = action.state) {
                    is ReadersManager.State.HasReaders -> {
                        // A stored reader whose tag equals the device address counts as already
                        // bonded, and the bonder is skipped. Example: address X with stored tags
                        // [Y, X] goes to BondSuccess with X's info; tags [Y] go to Bonding.
                        val bond = state.readers.find { it.tag == current.device.address }
                        if (bond != null) {
                            ReaderSettings.State.BondSuccess(
                                tag = bond.tag,
                                info = bond.info
                            )
                        } else {
                            // A new bonder is built for this model and device. The previous state
                            // held no bonder, so mutate starts this one.
                            ReaderSettings.State.Bonding(
                                model = current.model,
                                device = current.device,
                                isModelAutoSelected = current.isModelAutoSelected,
                                readerBonder = readerBonderFactory(current.model, current.device)
                            )
                        }
                    }
                    is ReadersManager.State.Empty -> {
                        ReaderSettings.State.Bonding(
                            model = current.model,
                            device = current.device,
                            isModelAutoSelected = current.isModelAutoSelected,
                            readerBonder = readerBonderFactory(current.model, current.device)
                        )
                    }
                    else -> ReaderSettings.State.Invalid
                }
            }
            else -> current
        }
    }

    /**
     * Every bonder-driven state sends bonder reports to onBondingOngoing and keeps the same
     * bonder. Return from any of them drops the bonder, so mutate stops it, and scanning restarts
     * with a new scanner.
     */
    private fun reduce(current: ReaderSettings.State.Bonding, action: ReaderSettings.Action): ReaderSettings.State {
        return when (action) {
            is ReaderSettings.Action.Stop -> ReaderSettings.State.Invalid
            is ReaderSettings.Action.Return -> {
                ReaderSettings.State.Scanning(
                    model = current.model,
                    devices = emptyList(),
                    isModelAutoSelected = current.isModelAutoSelected,
                    readerScanner = readerScannerFactory(current.model)
                )
            }
            is ReaderSettings.Action.ReaderBonderStateChanged -> {
                onBondingOngoing(current = current, model = current.model, device = current.device, readerBonder = current.readerBonder, isModelAutoSelected = current.isModelAutoSelected, state = action.state)
            }
            else -> current
        }
    }

    private fun reduce(
        current: ReaderSettings.State.AdvertisingStopNeeded,
        action: ReaderSettings.Action,
    ): ReaderSettings.State {
        return when (action) {
            is ReaderSettings.Action.Stop -> ReaderSettings.State.Invalid
            is ReaderSettings.Action.Return -> {
                ReaderSettings.State.Scanning(
                    model = current.model,
                    devices = emptyList(),
                    isModelAutoSelected = current.isModelAutoSelected,
                    readerScanner = readerScannerFactory(current.model)
                )
            }
            is ReaderSettings.Action.Continue -> {
                // Continue is passed to the bonder as ContinueBonding. The screen stays until the
                // bonder reports its next state.
                current.readerBonder.action(ReaderBonder.Action.ContinueBonding)
                return current
            }
            is ReaderSettings.Action.ReaderBonderStateChanged -> {
                onBondingOngoing(current = current, model = current.model, device = current.device, readerBonder = current.readerBonder, isModelAutoSelected = current.isModelAutoSelected, state = action.state)
            }
            else -> current
        }
    }

    /**
     * Holds the code to show. The user's confirmation is passed to the bonder instead of changing
     * the state here.
     */
    private fun reduce(current: ReaderSettings.State.ConfirmCode, action: ReaderSettings.Action): ReaderSettings.State {
        return when (action) {
            is ReaderSettings.Action.Stop -> ReaderSettings.State.Invalid
            is ReaderSettings.Action.Return -> {
                ReaderSettings.State.Scanning(
                    model = current.model,
                    devices = emptyList(),
                    isModelAutoSelected = current.isModelAutoSelected,
                    readerScanner = readerScannerFactory(current.model)
                )
            }
            is ReaderSettings.Action.ConfirmCode -> {
                current.readerBonder.action(ReaderBonder.Action.ConfirmCode)
                current
            }
            is ReaderSettings.Action.ReaderBonderStateChanged -> {
                onBondingOngoing(current = current, model = current.model, device = current.device, readerBonder = current.readerBonder, isModelAutoSelected = current.isModelAutoSelected, state = action.state)
            }
            else -> current
        }
    }

    /**
     * The code is confirmed on the reader itself. No user action besides Stop and Return is
     * handled, and progress comes only from bonder reports.
     */
    private fun reduce(current: ReaderSettings.State.ConfirmCodeOnReader, action: ReaderSettings.Action): ReaderSettings.State {
        return when (action) {
            is ReaderSettings.Action.Stop -> ReaderSettings.State.Invalid
            is ReaderSettings.Action.Return -> {
                ReaderSettings.State.Scanning(
                    model = current.model,
                    devices = emptyList(),
                    isModelAutoSelected = current.isModelAutoSelected,
                    readerScanner = readerScannerFactory(current.model)
                )
            }
            is ReaderSettings.Action.ReaderBonderStateChanged -> {
                onBondingOngoing(current = current, model = current.model, device = current.device, readerBonder = current.readerBonder, isModelAutoSelected = current.isModelAutoSelected, state = action.state)
            }
            else -> current
        }
    }

    /**
     * Waits for the bonder to move on, for example to Done or Failed. Only Stop and Return are
     * accepted from the user.
     */
    private fun reduce(current: ReaderSettings.State.FinalizingBonding, action: ReaderSettings.Action): ReaderSettings.State {
        return when (action) {
            is ReaderSettings.Action.Stop -> ReaderSettings.State.Invalid
            is ReaderSettings.Action.Return -> {
                ReaderSettings.State.Scanning(
                    model = current.model,
                    devices = emptyList(),
                    isModelAutoSelected = current.isModelAutoSelected,
                    readerScanner = readerScannerFactory(current.model)
                )
            }
            is ReaderSettings.Action.ReaderBonderStateChanged -> {
                onBondingOngoing(current = current, model = current.model, device = current.device, readerBonder = current.readerBonder, isModelAutoSelected = current.isModelAutoSelected, state = action.state)
            }
            else -> current
        }
    }

    /**
     * Holds no helper. Return and Continue both reload the saved readers with a new loader that
     * has invalidateIfEmpty false.
     */
    private fun reduce(
        current: ReaderSettings.State.BondSuccess,
        action: ReaderSettings.Action
    ): ReaderSettings.State {
        return when (action) {
            is ReaderSettings.Action.Stop -> ReaderSettings.State.Invalid
            is ReaderSettings.Action.Return ->
                ReaderSettings.State.Loading(
                    invalidateIfEmpty = false,
                    readersInfoLoader = readersInfoLoaderFactory(),
                )
            is ReaderSettings.Action.Continue ->
                ReaderSettings.State.Loading(
                    invalidateIfEmpty = false,
                    readersInfoLoader = readersInfoLoaderFactory(),
                )
            else -> current
        }
    }

    /**
     * Keeps the model and device but no bonder. Return and Continue both restart scanning for the
     * same model with a new scanner.
     */
    private fun reduce(current: ReaderSettings.State.BondFailed, action: ReaderSettings.Action): ReaderSettings.State {
        return when (action) {
            is ReaderSettings.Action.Stop -> ReaderSettings.State.Invalid
            is ReaderSettings.Action.Return -> ReaderSettings.State.Scanning(
                model = current.model,
                devices = emptyList(),
                isModelAutoSelected = current.isModelAutoSelected,
                readerScanner = readerScannerFactory(current.model)
            )
            is ReaderSettings.Action.Continue -> ReaderSettings.State.Scanning(
                model = current.model,
                devices = emptyList(),
                isModelAutoSelected = current.isModelAutoSelected,
                readerScanner = readerScannerFactory(current.model)
            )
            else -> current
        }
    }

    /**
     * Holds no scanner, so both ways out build and start a new one for the same model.
     */
    private fun reduce(current: ReaderSettings.State.Info, action: ReaderSettings.Action): ReaderSettings.State {
        return when (action) {
            is ReaderSettings.Action.Stop -> ReaderSettings.State.Invalid
            is ReaderSettings.Action.Return -> {
                ReaderSettings.State.Scanning(
                    model = current.model,
                    devices = emptyList(),
                    isModelAutoSelected = current.isModelAutoSelected,
                    readerScanner = readerScannerFactory(current.model)
                )
            }
            is ReaderSettings.Action.Continue -> {
                ReaderSettings.State.Scanning(
                    model = current.model,
                    devices = emptyList(),
                    isModelAutoSelected = current.isModelAutoSelected,
                    readerScanner = readerScannerFactory(current.model)
                )
            }
            else -> current
        }
    }

    /**
     * Invalid absorbs every action. It carries no helper, so the mutate pass that enters it stops
     * and unobserves whatever the previous state held, including a helper inside a
     * RequirementsDenied wrapper.
     */
    private fun reduce(current: ReaderSettings.State.Invalid, action: ReaderSettings.Action): ReaderSettings.State {
        return current
    }

    /**
     * Maps a bonder report to the matching bonding state and passes the same bonder to every state
     * that holds one. mutateReaderBonder then sees a bonder on both sides and leaves it running.
     * BondSuccess and BondFailed carry no bonder, so mutate stops it there. Bonder states not
     * listed return current unchanged.
     */
    private fun onBondingOngoing(
        current: ReaderSettings.State,
        model: ReaderModel,
        device: Device,
        readerBonder: ReaderBonder,
        isModelAutoSelected: Boolean,
        state: ReaderBonder.State,
    ): ReaderSettings.State {
        return when (state) {
            is ReaderBonder.State.Connecting -> {
                ReaderSettings.State.Bonding(
                    model = model,
                    device = device,
                    readerBonder = readerBonder,
                    isModelAutoSelected = isModelAutoSelected
                )
            }
            is ReaderBonder.State.ConfirmCode -> {
                ReaderSettings.State.ConfirmCode(
                    code = state.code,
                    readerBonder = readerBonder,
                    model = model,
                    device = device,
                    isModelAutoSelected = isModelAutoSelected
                )
            }
            is ReaderBonder.State.ConfirmCodeOnReader -> {
                ReaderSettings.State.ConfirmCodeOnReader(
                    code = state.code,
                    readerBonder = readerBonder,
                    model = model,
                    device = device,
                    isModelAutoSelected = isModelAutoSelected
                )
            }
            is ReaderBonder.State.AdvertisingStopNeeded -> {
                ReaderSettings.State.AdvertisingStopNeeded(
                    model = model,
                    device = device,
                    readerBonder = readerBonder,
                    isModelAutoSelected = isModelAutoSelected
                )
            }
            is ReaderBonder.State.Finalizing -> {
                ReaderSettings.State.FinalizingBonding(
                    model = model,
                    device = device,
                    readerBonder = readerBonder,
                    isModelAutoSelected = isModelAutoSelected
                )
            }
            is ReaderBonder.State.Done -> {
                // Builds the same BondSuccess shape that CheckingBondStatus builds for a reader
                // that is already stored.
                ReaderSettings.State.BondSuccess(
                    tag = state.tag,
                    info = state.info
                )
            }
            is ReaderBonder.State.Failed -> {
                ReaderSettings.State.BondFailed(
                    error = state.error,
                    model = model,
                    device = device,
                    isModelAutoSelected = isModelAutoSelected
                )
            }
            else -> current
        }
    }

    /**
     * Receives the previous and next state. For each helper kind it takes the instance from both
     * states, stops the one that left and starts the one that arrived. The order is fixed: loader,
     * picker, scanner, bonder, manager, then the reporter gets the transition. Example: Scanning
     * to CheckingBondStatus stops the scanner, then observes readersManager.
     */
    internal fun mutate(old: ReaderSettings.State, newState: ReaderSettings.State) {
        mutateReadersInfoLoader(old.readersInfoLoaderOrNull(), newState.readersInfoLoaderOrNull())
        mutateReaderModelPicker(old.readerModelPickerOrNull(), newState.readerModelPickerOrNull())
        mutateReaderScanner(old.readerScannerOrNull(), newState.readerScannerOrNull())
        mutateReaderBonder(old.readerBonderOrNull(), newState.readerBonderOrNull())
        mutateReadersManager(old.readersManagerOrNull(), newState.readersManagerOrNull())

        reporter.report(old, newState)
    }

    /**
     * Acts only when a loader appears or disappears. The observer is removed before Stop, so
     * reports the loader sends while stopping do not reach the reducer. Readers to Loading with a
     * new loader never happens directly, because the paths back to Loading pass through states
     * without a loader.
     */
    private fun mutateReadersInfoLoader(old: ReadersInfoLoader?, loader: ReadersInfoLoader?) {
        if (old != null && loader == null) {
            old.state.removeObserver(readersInfoObserver)
            old.action(ReadersInfoLoader.Action.Stop)
        }
        if (old == null && loader != null) {
            loader.state.addObserver(readersInfoObserver, eventsLoop)
            loader.action(ReadersInfoLoader.Action.Start)
        }
    }

    /**
     * Uses the same rule for the picker. LoadingModels to SelectModel keeps the same instance, so
     * nothing is restarted.
     */
    private fun mutateReaderModelPicker(old: ReaderModelPicker?, picker: ReaderModelPicker?) {
        if (old != null && picker == null) {
            old.state.removeObserver(readerModelPickerObserver)
            old.action(ReaderModelPicker.Action.Stop)
        }
        if (old == null && picker != null) {
            picker.state.addObserver(readerModelPickerObserver, eventsLoop)
            picker.action(ReaderModelPicker.Action.Start)
        }
    }

    /**
     * The scanner is compared by identity because scanner failure goes from Scanning to Scanning
     * with a new scanner. Example: old A and new B means A is unobserved and stopped, then B is
     * observed and started; old A and new A means nothing happens.
     */
    private fun mutateReaderScanner(old: ReaderScanner?, scanner: ReaderScanner?) {
        if (old != null && (scanner == null || old !== scanner)) {
            old.state.removeObserver(readersScannerObserver)
            old.action(ReaderScanner.Action.Stop)
        }
        if (scanner != null && (old == null || old !== scanner)) {
            scanner.state.addObserver(readersScannerObserver, eventsLoop)
            scanner.action(ReaderScanner.Action.Start)
        }
    }

    /**
     * One bonder instance moves through Bonding, AdvertisingStopNeeded, ConfirmCode,
     * ConfirmCodeOnReader and FinalizingBonding. It is started when entering any of these from a
     * state without a bonder, and stopped when leaving to one without.
     */
    private fun mutateReaderBonder(old: ReaderBonder?, bonder: ReaderBonder?) {
        if (old != null && bonder == null) {
            old.state.removeObserver(readerBonderObserver)
            old.action(ReaderBonder.Action.Stop)
        }
        if (old == null && bonder != null) {
            bonder.state.addObserver(readerBonderObserver, eventsLoop)
            bonder.action(ReaderBonder.Action.Start)
        }
    }

    /**
     * The manager is only observed here, never started or stopped. Observation lasts while the
     * state yields a manager, which is CheckingBondStatus.
     */
    private fun mutateReadersManager(old: ReadersManager?, manager: ReadersManager?) {
        if (old != null && manager == null) {
            old.state.removeObserver(readersManagerObserver)
        }
        if (old == null && manager != null) {
            manager.state.addObserver(readersManagerObserver, eventsLoop)
        }
    }

    /**
     * Helper lookup used by mutate. RequirementsDenied reports the helper of the state it wraps,
     * so entering or leaving the wrapper leaves that helper untouched.
     */
    private fun ReaderSettings.State.readersInfoLoaderOrNull(): ReadersInfoLoader? {
        return when (this) {
            is ReaderSettings.State.RequirementsDenied -> nextState.readersInfoLoaderOrNull()
            is ReaderSettings.State.Loading -> readersInfoLoader
            is ReaderSettings.State.Readers -> readersInfoLoader
            else -> null
        }
    }

    private fun ReaderSettings.State.readerModelPickerOrNull(): ReaderModelPicker? {
        return when (this) {
            is ReaderSettings.State.RequirementsDenied -> nextState.readerModelPickerOrNull()
            is ReaderSettings.State.LoadingModels -> readerModelPicker
            is ReaderSettings.State.SelectModel -> readerModelPicker
            else -> null
        }
    }

    /**
     * A scanner is found only in Scanning, either directly or inside a RequirementsDenied wrapper.
     */
    private fun ReaderSettings.State.readerScannerOrNull(): ReaderScanner? {
        return when (this) {
            is ReaderSettings.State.RequirementsDenied -> nextState.readerScannerOrNull()
            is ReaderSettings.State.Scanning -> readerScanner
            else -> null
        }
    }

    /**
     * All five bonding states expose the same readerBonder field, so moving among them keeps the
     * bonder alive.
     */
    private fun ReaderSettings.State.readerBonderOrNull(): ReaderBonder? {
        return when (this) {
            is ReaderSettings.State.RequirementsDenied -> nextState.readerBonderOrNull()
            is ReaderSettings.State.Bonding -> readerBonder
            is ReaderSettings.State.AdvertisingStopNeeded -> readerBonder
            is ReaderSettings.State.ConfirmCode -> readerBonder
            is ReaderSettings.State.ConfirmCodeOnReader -> readerBonder
            is ReaderSettings.State.FinalizingBonding -> readerBonder
            else -> null
        }
    }

    /**
     * Returns the injected readersManager instead of a field of the state. A RequirementsDenied
     * wrapper is not looked into here.
     */
    private fun ReaderSettings.State.readersManagerOrNull(): ReadersManager? {
        return when (this) {
            is ReaderSettings.State.CheckingBondStatus -> readersManager
            else -> null
        }
    }

    /**
     * Decides whether the power-on and pairing-mode screens come before scanning. It is evaluated
     * on the picker's Done report and on Return from Scanning; for DatecsTouchV1 it throws
     * AssertionError.
     */
    private val ReaderModel.isSetupRequired: Boolean
        get() = when (this) {
            ReaderModel.DatecsV1,
            ReaderModel.Miura,
            ReaderModel.MiuraContactless,
            -> true
            ReaderModel.DatecsV2 -> false
            ReaderModel.DatecsTouchV1 -> throw AssertionError()
        }

    /**
     * Each observer turns a helper report into an Action and passes it to actionInternal directly,
     * without posting again. The mutate helpers register them with eventsLoop.
     */
    private inner class ReadersLoaderObserver : StateObserver<ReadersInfoLoader.State> {
        override fun onNext(state: ReadersInfoLoader.State) {
            actionInternal(ReaderSettings.Action.ReadersInfoLoaderStateChanged(state))
        }
    }

    private inner class ReaderModelPickerObserver : StateObserver<ReaderModelPicker.State> {
        override fun onNext(state: ReaderModelPicker.State) {
            actionInternal(ReaderSettings.Action.ReaderModelPickerStateChanged(state))
        }
    }

    private inner class ReaderScannerObserver : StateObserver<ReaderScanner.State> {
        override fun onNext(state: ReaderScanner.State) {
            actionInternal(ReaderSettings.Action.ReaderScannerStateChanged(state))
        }
    }

    private inner class ReaderBonderObserver : StateObserver<ReaderBonder.State> {
        override fun onNext(state: ReaderBonder.State) {
            actionInternal(ReaderSettings.Action.ReaderBonderStateChanged(state))
        }
    }

    /**
     * Manager reports go through the reducer like any other action. Only CheckingBondStatus reacts
     * to them; other states let ReadersManagerStateChanged fall into their else branches.
     */
    private inner class ReadersManagerObserver : StateObserver<ReadersManager.State> {
        override fun onNext(state: ReadersManager.State) {
            actionInternal(ReaderSettings.Action.ReadersManagerStateChanged(state))
        }
    }

}
