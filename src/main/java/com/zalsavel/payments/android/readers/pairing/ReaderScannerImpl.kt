/*
 * Runs a Bluetooth reader scan as a state machine. Each action is reduced against the current
 * state by the per-state reduce overloads, and mutate then starts or stops side effects depending
 * on which states were entered or left. Entering InitializingScanner starts a worker thread
 * running doScan, which feeds ScannerStarted, DeviceFound or DeviceLost, and finally
 * ScannerThreadStopped back through actionInternal. The requirements checker is observed only in
 * the states listed by listenToRequirementsChecker, and a 500 ms timeout runs only while in
 * VerifyingRequirements. Done and Failed are terminal: they return themselves for every action.
 */
package com.zalsavel.payments.android.readers.pairing

import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.thread.MonitoredThreads
import com.zalsavel.android.commons.util.Log
import com.zalsavel.payments.android.bluetooth.Bluetooth
import com.zalsavel.payments.android.bluetooth.ScanEventType
import com.zalsavel.payments.android.bluetooth.ScanResult
import com.zalsavel.payments.android.readers.core.RequirementsChecker
import com.zalsavel.payments.android.readers.manager.readers
import com.zalsavel.payments.android.readers.vendors.datecs.AdvertData
import java.io.IOException
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

internal class ReaderScannerImpl(
    private val requirementsChecker: RequirementsChecker,
    private val bluetooth: Bluetooth,
    private val configuration: ReaderScannerConfiguration,
    private val threadFactory: MonitoredThreads = MonitoredThreads,
    private val eventsLoop: EventsLoop = EventsLoop.readers,
    initialState: ReaderScanner.State = ReaderScanner.State.Initial
) : ReaderScanner {

    /**
     * Combines the reader model with this instance's hash code, so the value can differ between
     * scanners of the same model; it names the worker thread and the logger and is the key for
     * scheduling and cancelling the verification timeout.
     */
    private val tag: String = "${configuration.readerModel}-${hashCode()}"
    private val logger: Log = Log.readerScanner[tag]

    /**
     * Turns checker updates into internal actions, and any checker state other than Granted or
     * Denied is ignored. It is registered in mutate with the events loop passed to addObserver.
     */
    private val requirementsCheckerObserver = object : StateObserver<RequirementsChecker.State> {
        override fun onNext(value: RequirementsChecker.State) {
            if (value is RequirementsChecker.State.Granted) {
                actionInternal(ReaderScanner.Action.Internal.RequirementsGranted)
            } else if (value is RequirementsChecker.State.Denied) {
                actionInternal(ReaderScanner.Action.Internal.RequirementsDenied(value.requirements))
            }
        }
    }

    /**
     * mutate is passed to MutableState.create as a callback and receives the old and new state, so
     * every side effect hangs off a state transition rather than off the action itself.
     */
    override val state: MutableState<ReaderScanner.State> = MutableState.create(initialState, this::mutate)

    /**
     * Public callers only post; the reduction runs later on the events loop, not on the calling
     * thread.
     */
    override fun action(action: ReaderScanner.Action) {
        eventsLoop.post { actionInternal(action) }
    }

    /**
     * Returns the Boolean from state.update; doScan reads it after ScannerStarted to decide
     * whether to iterate scan events. An InvalidActionError thrown by reduce surfaces inside this
     * update.
     */
    private fun actionInternal(action: ReaderScanner.Action): Boolean {
        return state.update {
            val newState = reduce(it, action)
            logger.d("State: $it -> $newState. Action: $action")
            newState
        }
    }

    /**
     * The exhaustive when smart-casts the state, so each branch resolves to the overload for that
     * concrete type.
     */
    private fun reduce(state: ReaderScanner.State, action: ReaderScanner.Action): ReaderScanner.State {
        return when (state) {
            is ReaderScanner.State.Initial -> reduce(state, action)
            is ReaderScanner.State.CheckingRequirements -> reduce(state, action)
            is ReaderScanner.State.RequirementsDenied -> reduce(state, action)
            is ReaderScanner.State.InitializingScanner -> reduce(state, action)
            is ReaderScanner.State.Scanning -> reduce(state, action)
            is ReaderScanner.State.StoppingScanner -> reduce(state, action)
            is ReaderScanner.State.VerifyingRequirements -> reduce(state, action)
            is ReaderScanner.State.Done -> reduce(state, action)
            is ReaderScanner.State.Failed -> reduce(state, action)
        }
    }

    private fun reduce(
        state: ReaderScanner.State.Initial,
        action: ReaderScanner.Action
    ): ReaderScanner.State {
        // Only Start and Stop are accepted before starting; for example, a Select here throws
        // InvalidActionError.
        return when (action) {
            is ReaderScanner.Action.Start -> ReaderScanner.State.CheckingRequirements
            is ReaderScanner.Action.Stop -> ReaderScanner.State.Failed(ReaderScanner.Error.Cancelled)
            else -> throw InvalidActionError(state, action)
        }
    }

    private fun reduce(
        state: ReaderScanner.State.CheckingRequirements,
        action: ReaderScanner.Action
    ): ReaderScanner.State {
        return when (action) {
            is ReaderScanner.Action.Stop -> ReaderScanner.State.Failed(ReaderScanner.Error.Cancelled)
            is ReaderScanner.Action.Internal.RequirementsGranted -> ReaderScanner.State.InitializingScanner
            is ReaderScanner.Action.Internal.RequirementsDenied -> ReaderScanner.State.RequirementsDenied(action.requirements)
            else -> throw InvalidActionError(state, action)
        }
    }

    /**
     * Denial is not final: the checker is still observed in this state, so a later Granted moves
     * on to InitializingScanner.
     */
    private fun reduce(
        state: ReaderScanner.State.RequirementsDenied,
        action: ReaderScanner.Action
    ): ReaderScanner.State {
        return when (action) {
            is ReaderScanner.Action.Stop -> ReaderScanner.State.Failed(ReaderScanner.Error.Cancelled)
            is ReaderScanner.Action.Internal.RequirementsGranted -> ReaderScanner.State.InitializingScanner
            is ReaderScanner.Action.Internal.RequirementsDenied -> ReaderScanner.State.RequirementsDenied(action.requirements)
            else -> throw InvalidActionError(state, action)
        }
    }

    private fun reduce(
        state: ReaderScanner.State.InitializingScanner,
        action: ReaderScanner.Action
    ): ReaderScanner.State {
        // Stop and Denied go through StoppingScanner so the worker thread finishes before the
        // final state is reached. ScannerThreadStopped arriving before ScannerStarted means the
        // scan never started, and the result is decided by re-checking requirements.
        return when (action) {
            is ReaderScanner.Action.Stop -> ReaderScanner.State.StoppingScanner(
                ReaderScanner.State.Failed(
                    ReaderScanner.Error.Cancelled
                )
            )
            is ReaderScanner.Action.Internal.ScannerStarted -> ReaderScanner.State.Scanning(
                emptyList(),
                action.scanner
            )
            is ReaderScanner.Action.Internal.ScannerThreadStopped -> ReaderScanner.State.VerifyingRequirements
            is ReaderScanner.Action.Internal.RequirementsGranted -> state
            is ReaderScanner.Action.Internal.RequirementsDenied -> ReaderScanner.State.StoppingScanner(ReaderScanner.State.RequirementsDenied(action.requirements))
            else -> throw InvalidActionError(state, action)
        }
    }

    private fun reduce(
        state: ReaderScanner.State.Scanning,
        action: ReaderScanner.Action
    ): ReaderScanner.State {
        return when (action) {
            is ReaderScanner.Action.Stop -> ReaderScanner.State.StoppingScanner(
                ReaderScanner.State.Failed(
                    ReaderScanner.Error.Cancelled
                )
            )
            is ReaderScanner.Action.Select -> state.devices.find {
                // Devices are matched by address against action.tag; an unknown tag leaves the
                // state unchanged.
                it.address == action.tag
            }?.let {
                // Done is held back until the scanner thread reports that it has stopped.
                ReaderScanner.State.StoppingScanner(ReaderScanner.State.Done(it))
            } ?: state
            is ReaderScanner.Action.Internal.DeviceFound -> onDeviceFound(
                state,
                action.scanResult.toDevice(action.isPowerOn)
            )
            is ReaderScanner.Action.Internal.DeviceLost -> onDeviceLost(
                state,
                action.scanResult.toDevice(false)
            )
            is ReaderScanner.Action.Internal.ScannerThreadStopped -> ReaderScanner.State.VerifyingRequirements
            is ReaderScanner.Action.Internal.RequirementsGranted -> state
            is ReaderScanner.Action.Internal.RequirementsDenied -> ReaderScanner.State.StoppingScanner(ReaderScanner.State.RequirementsDenied(action.requirements))
            else -> throw InvalidActionError(state, action)
        }
    }

    private fun reduce(
        state: ReaderScanner.State.StoppingScanner,
        action: ReaderScanner.Action
    ): ReaderScanner.State {
        // Stop replaces a pending Done or RequirementsDenied with Cancelled but keeps an existing
        // Failed. Late events from the worker are absorbed, and only ScannerThreadStopped releases
        // the pending nextState.
        return when (action) {
            is ReaderScanner.Action.Stop -> if (state.nextState !is ReaderScanner.State.Failed) {
                ReaderScanner.State.StoppingScanner(
                    ReaderScanner.State.Failed(
                        ReaderScanner.Error.Cancelled
                    )
                )
            } else {
                state
            }
            is ReaderScanner.Action.Internal.ScannerThreadStopped -> state.nextState
            is ReaderScanner.Action.Internal.ScannerStarted -> state
            is ReaderScanner.Action.Internal.RequirementsGranted -> state
            is ReaderScanner.Action.Internal.RequirementsDenied -> state
            is ReaderScanner.Action.Internal.DeviceFound -> state
            is ReaderScanner.Action.Internal.DeviceLost -> state
            else -> throw InvalidActionError(state, action)
        }
    }

    private fun reduce(
        state: ReaderScanner.State.VerifyingRequirements,
        action: ReaderScanner.Action
    ): ReaderScanner.State {
        // Reached after the worker ended unexpectedly. Denied reports the missing requirements;
        // Granted keeps waiting, so if requirements stay granted the 500 ms timeout ends in
        // Failed(Failed).
        return when (action) {
            is ReaderScanner.Action.Stop -> ReaderScanner.State.Failed(ReaderScanner.Error.Cancelled)
            is ReaderScanner.Action.Internal.RequirementsVerificationTimeout -> ReaderScanner.State.Failed(
                ReaderScanner.Error.Failed
            )
            is ReaderScanner.Action.Internal.RequirementsGranted -> state
            is ReaderScanner.Action.Internal.RequirementsDenied -> ReaderScanner.State.RequirementsDenied(action.requirements)
            is ReaderScanner.Action.Internal.DeviceFound -> state
            is ReaderScanner.Action.Internal.DeviceLost -> state
            else -> throw InvalidActionError(state, action)
        }
    }

    /**
     * Terminal: every action returns this same state.
     */
    private fun reduce(
        state: ReaderScanner.State.Done,
        @Suppress("UNUSED_PARAMETER") action: ReaderScanner.Action
    ): ReaderScanner.State {
        return state
    }

    /**
     * Terminal: every action returns this same state.
     */
    private fun reduce(
        state: ReaderScanner.State.Failed,
        @Suppress("UNUSED_PARAMETER") action: ReaderScanner.Action
    ): ReaderScanner.State {
        return state
    }

    private fun onDeviceFound(
        state: ReaderScanner.State.Scanning,
        device: Device
    ): ReaderScanner.State.Scanning {
        // Works on a copy and keys entries by address. With devices [A on]: finding A on returns
        // the same state, finding A off replaces the entry in place, and finding B appends it.
        val devices = state.devices.toMutableList()
        val index = devices.indexOfFirst { it.address == device.address }
        if (index != -1) {
            if (devices[index].isPowerOn == device.isPowerOn) {
                return state
            } else {
                devices[index] = device
            }
        } else {
            devices.add(device)
        }
        return ReaderScanner.State.Scanning(devices, state.scanner)
    }

    private fun onDeviceLost(
        state: ReaderScanner.State.Scanning,
        device: Device
    ): ReaderScanner.State.Scanning {
        // An unchanged size means the address was absent, so the same instance is returned and the
        // list stays as it was.
        val devices = state.devices.filter { it.address != device.address }
        if (state.devices.size == devices.size) {
            return state
        }
        return ReaderScanner.State.Scanning(devices, state.scanner)
    }

    /**
     * Each check fires only on the transition into or out of a state, so repeated reductions to an
     * equal kind of state do not repeat side effects.
     */
    internal fun mutate(
        oldState: ReaderScanner.State,
        newState: ReaderScanner.State
    ) {
        // Returning the same InitializingScanner for Granted does not count as entering it, so no
        // second thread is started.
        if (oldState !is ReaderScanner.State.InitializingScanner && newState is ReaderScanner.State.InitializingScanner) {
            threadFactory.thread("readers-scanner-$tag", block = this::doScan).start()
        }

        if (oldState is ReaderScanner.State.Scanning && newState !is ReaderScanner.State.Scanning) {
            // Closes the scanner whenever Scanning is left, for example on Stop or Select; the use
            // block in doScan also closes it when the worker exits.
            oldState.scanner.close()
        }

        if (oldState !is ReaderScanner.State.VerifyingRequirements && newState is ReaderScanner.State.VerifyingRequirements) {
            // Keyed by tag, so the cancel below removes this timeout when the state changes before
            // 500 ms pass.
            eventsLoop.schedule(tag, 500, TimeUnit.MILLISECONDS) {
                actionInternal(ReaderScanner.Action.Internal.RequirementsVerificationTimeout)
            }
        }

        if (oldState is ReaderScanner.State.VerifyingRequirements && newState !is ReaderScanner.State.VerifyingRequirements) {
            eventsLoop.cancel(tag)
        }

        // StoppingScanner is not a listening state, so Scanning to StoppingScanner removes the
        // observer, and entering VerifyingRequirements afterwards adds it again.
        if (!listenToRequirementsChecker(oldState) && listenToRequirementsChecker(newState)) {
            requirementsChecker.state.addObserver(requirementsCheckerObserver, eventsLoop)
        }

        if (listenToRequirementsChecker(oldState) && !listenToRequirementsChecker(newState)) {
            requirementsChecker.state.removeObserver(requirementsCheckerObserver)
        }
    }

    /**
     * Runs on the worker thread. It calls actionInternal directly instead of posting, so its
     * reductions run on this thread.
     */
    private fun doScan() {
        logger.d("Starting scanner thread")
        try {
            bluetooth.scan(configuration.scannerSettings).use { scanner ->

                if (actionInternal(ReaderScanner.Action.Internal.ScannerStarted(scanner))) {

                    // generateSequence stops at the first null from scanner.next(), which ends the
                    // loop and lets use close the scanner.
                    return@use generateSequence {
                        scanner.next()
                    }.filter {
                        // Events for other models are dropped before they reach the state machine.
                        configuration.isDesiredModel(it.item)
                    }.map {
                        // Any event type other than DeviceFound is treated as DeviceLost.
                        if (it.type == ScanEventType.DeviceFound) {
                            ReaderScanner.Action.Internal.DeviceFound(
                                scanResult = it.item,
                                isPowerOn = configuration.isPowerOn(it.item)
                            )
                        } else {
                            ReaderScanner.Action.Internal.DeviceLost(it.item)
                        }
                    }.forEach {
                        actionInternal(it)
                    }
                }
            }
        } catch (e: SecurityException) {
            // Only these three exception types are caught and logged; any other exception still
            // runs the finally block before propagating.
            logger.e("Scanning error", e)
        } catch (e: IOException) {
            logger.e("Scanning error", e)
        } catch (e: TimeoutException) {
            logger.e("Scanning error", e)
        } finally {
            // Sent on every exit path, so StoppingScanner and InitializingScanner always receive
            // the signal that lets them move on.
            actionInternal(ReaderScanner.Action.Internal.ScannerThreadStopped)
            logger.d("Scanner thread stopped")
        }
    }

    /**
     * For example, the name "zalsaVel X" gives code "X". A null name gives an empty name and an
     * empty code.
     */
    private fun ScanResult.toDevice(isPowerOn: Boolean): Device = Device(
        name = name.orEmpty(),
        color = AdvertData.wrap(manufacturerData).color,
        code = name?.removePrefix("zalsaVel ").orEmpty(),
        address = address,
        rssi = rssi,
        isPowerOn = isPowerOn
    )

    /**
     * StoppingScanner and the terminal states do not observe the checker, so requirement changes
     * cannot override a stop that is already under way.
     */
    private fun listenToRequirementsChecker(state: ReaderScanner.State): Boolean {
        return when (state) {
            is ReaderScanner.State.Initial -> false
            is ReaderScanner.State.CheckingRequirements -> true
            is ReaderScanner.State.RequirementsDenied -> true
            is ReaderScanner.State.InitializingScanner -> true
            is ReaderScanner.State.Scanning -> true
            is ReaderScanner.State.StoppingScanner -> false
            is ReaderScanner.State.VerifyingRequirements -> true
            is ReaderScanner.State.Done -> false
            is ReaderScanner.State.Failed -> false
        }
    }

    /**
     * Thrown from reduce, inside state.update, on whichever thread sent the action.
     */
    private class InvalidActionError(state: ReaderScanner.State, action: ReaderScanner.Action) : AssertionError(
        "Invalid action $action in state $state"
    )
}
