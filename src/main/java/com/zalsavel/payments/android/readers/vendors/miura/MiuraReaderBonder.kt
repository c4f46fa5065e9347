/*
 * Pairs a Miura card reader over Bluetooth and then connects to it, tracked as a private state
 * machine that is mirrored into the public ReaderBonder.State. Inputs are public bonder actions,
 * the bond result from a worker thread, and the reader's own state changes. Each is wrapped as a
 * MiuraBonderAction, and the public action and bond-result paths are posted to the events loop.
 * reduce picks the next state from the current state and the action, and mutate runs the side
 * effects of entering that state: starting the bond thread, sending Connect or GetInfo, or saving
 * through the manager. Failed and Done ignore every later action.
 */
package com.zalsavel.payments.android.readers.vendors.miura

import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.thread.MonitoredThreads
import com.zalsavel.android.commons.util.Log
import com.zalsavel.payments.android.bluetooth.Bluetooth
import com.zalsavel.payments.android.bluetooth.BondResult
import com.zalsavel.payments.android.bluetooth.Peripheral
import com.zalsavel.payments.android.readers.core.CardReaderInfo
import com.zalsavel.payments.android.readers.core.Reader
import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.manager.ManagerReaderCommand
import com.zalsavel.payments.android.readers.manager.ReadersManager
import com.zalsavel.payments.android.readers.manager.readers
import com.zalsavel.payments.android.readers.pairing.ReaderBonder
import java.util.concurrent.TimeUnit

/**
 * Upper bound for ReConnecting.attempt. The counter starts at 2 on the first disconnect and rises
 * by one on each further disconnect, so attempts 2 through 25 each send Connect, and a disconnect
 * at attempt 25 ends in Failed(TransportError).
 */
private const val MAX_ATTEMPTS = 25

/**
 * Logger shared by every bonder instance, created on first use; action uses it to log each
 * transition.
 */
val Log.Companion.miuraBonder: Log by lazy {
    Log["MiuraBonder"]
}

internal class MiuraReaderBonder(
    private val bluetooth: Bluetooth,
    peripheral: Peripheral,
    name: String,
    private val manager: ReadersManager,
    private val readersFactory: (Peripheral, name: String) -> MiuraReader,
    private val eventsLoop: EventsLoop,
    private val monitoredThreads: MonitoredThreads
) :
    ReaderBonder {

    /**
     * Convenience constructor that uses MiuraReader as the reader factory, the readers events loop
     * and the MonitoredThreads object, leaving the primary constructor open for substitutes.
     */
    constructor(bluetooth: Bluetooth, peripheral: Peripheral, name: String, manager: ReadersManager) : this(
        bluetooth,
        peripheral,
        name,
        manager,
        MiuraReader,
        EventsLoop.readers,
        MonitoredThreads
    )

    /**
     * Internal steps of pairing. Each state carries what mutate needs on entry. From Connecting
     * onward the states hold the created reader, and Connected, FetchingInfo and Done carry a tag
     * copied from the peripheral address.
     */
    sealed class MiuraBonderState {
        class Initial(val peripheral: Peripheral, val name: String) : MiuraBonderState() {
            override fun toString() = "Initial[${peripheral.address}, $name]"
        }

        class Bonding(val peripheral: Peripheral, val name: String) : MiuraBonderState() {
            override fun toString() = "Bonding[${peripheral.address}, $name]"
        }

        class AdvertisingStopNeeded(val peripheral: Peripheral, val name: String) : MiuraBonderState() {
            override fun toString() = "AdvertisingStopNeeded[${peripheral.address}, $name]"
        }

        class Connecting(val peripheral: Peripheral, override val reader: Reader, val name: String) : MiuraBonderState(), StateWithReader {
            override fun toString() = "Connecting[${peripheral.address}, $name]"
        }

        // attempt is compared with MAX_ATTEMPTS and must differ between consecutive ReConnecting
        // states, or mutate throws.
        class ReConnecting(val peripheral: Peripheral, override val reader: Reader, val name: String, val attempt: Int) : MiuraBonderState(), StateWithReader {
            override fun toString() = "ReConnecting[${peripheral.address}, $name, $attempt]"
        }

        // tag is set from peripheral.address by the Connecting and ReConnecting reducers and is
        // later passed to ReadersManager.Action.Save.
        class Connected(val tag: String, override val reader: Reader, val name: String) : MiuraBonderState(), StateWithReader {
            override fun toString() = "Connected[$tag, $name]"
        }

        class FetchingInfo(val tag: String, override val reader: Reader, val name: String) : MiuraBonderState(), StateWithReader {
            override fun toString() = "FetchingInfo[$tag, $name]"
        }

        class Done(val tag: String, val reader: Reader, val info: CardReaderInfo) : MiuraBonderState() {
            override fun toString() = "Done[$tag, ${info.name}]"
        }

        class Failed(val error: ReaderBonder.Error) : MiuraBonderState() {
            override fun toString(): String {
                return "Failed($error)"
            }
        }
    }

    /**
     * Marks the states that own a live reader, so mutate can disconnect and unobserve it on
     * failure without matching each state.
     */
    interface StateWithReader {
        val reader: Reader
    }

    /**
     * Everything reduce can receive: actions wrapped from the public API, the bond result, and
     * events translated from reader states.
     */
    sealed class MiuraBonderAction {

        class ReaderBonderAction(val action: ReaderBonder.Action) : MiuraBonderAction() {
            override fun toString() = "ReaderAction[$action]"
        }

        class BondingResult(val result: BondResult) : MiuraBonderAction() {
            override fun toString() = "BondingResult[$result]"
        }

        /**
         * Produced when the reader reports MiuraReader.State.UnknownHardware.
         */
        object ReaderConnected : MiuraBonderAction() {
            override fun toString() = "ReaderConnected"
        }

        object ReaderDisconnected : MiuraBonderAction() {
            override fun toString() = "ReaderDisconnected"
        }

        object ReaderUnknown : MiuraBonderAction() {
            override fun toString() = "ReaderUnknown"
        }

        /**
         * Produced when the reader reports NoKeyInjected, carrying the reader info that ends up in
         * Done.
         */
        class BondingDone(val info: CardReaderInfo) : MiuraBonderAction() {
            override fun toString() = "BondingDone[${info.name}]"
        }
    }

    /**
     * Public view of progress, written only at the end of mutate.
     */
    override val state: MutableState<ReaderBonder.State> = MutableState.create(ReaderBonder.State.Initial)

    /**
     * Translates reader states into bonder actions. It is attached in the Connecting branch of
     * mutate and removed on Done or on Failed. Reader states not listed here are ignored.
     */
    private val readerStateObserver = object : StateObserver<ReaderState> {
        override fun onNext(state: ReaderState) {
            when (state) {
                is MiuraReader.State.UnknownHardware -> action(MiuraBonderAction.ReaderConnected)
                is MiuraReader.State.Unknown -> action(MiuraBonderAction.ReaderUnknown)
                is MiuraReader.State.NoKeyInjected -> action(MiuraBonderAction.BondingDone(state.info))
                is ReaderState.Disconnected -> action(MiuraBonderAction.ReaderDisconnected)
                else -> {
                }
            }
        }
    }

    /**
     * Public entry point. It posts instead of reducing here, so the reduction runs through the
     * events loop whatever thread calls this.
     */
    override fun action(action: ReaderBonder.Action) {
        post(MiuraBonderAction.ReaderBonderAction(action))
    }

    /**
     * Internal state; mutate is passed as the change callback and receives the old and new state.
     */
    private val _state: MutableState<MiuraBonderState> = MutableState.create(
        MiuraBonderState.Initial(peripheral, name),
        ::mutate
    )

    /**
     * Applies the side effects of entering state b, then updates the public state. The
     * AssertionError checks reject re-entering Bonding or Connecting, which would start a second
     * bond thread or send Connect and register the observer a second time.
     */
    internal fun mutate(current: MiuraBonderState, b: MiuraBonderState) {
        when {
            b is MiuraBonderState.Bonding -> {
                if (current is MiuraBonderState.Bonding) {
                    throw AssertionError()
                }
                // Bonding blocks for up to 15 seconds, so it runs on its own thread. The result is
                // routed back through post, which puts it onto the events loop.
                monitoredThreads.thread("reader-bonder-" + b.peripheral.address) { doBond(b.peripheral) }.start()
            }
            b is MiuraBonderState.Connecting -> {
                if (current is MiuraBonderState.Connecting) {
                    throw AssertionError()
                }
                // The observer is registered before Connect is sent, so reader states produced by
                // the connection reach this bonder.
                b.reader.state.addObserver(readerStateObserver, eventsLoop)
                b.reader.command(ManagerReaderCommand.Connect)
            }
            b is MiuraBonderState.ReConnecting -> {
                // Moving from one ReConnecting to the next is expected only with a new attempt
                // number; the same number means a duplicate transition.
                if (current is MiuraBonderState.ReConnecting && current.attempt == b.attempt) {
                    throw AssertionError()
                }
                b.reader.command(ManagerReaderCommand.Connect)
            }
            // The reply comes back through the observer as NoKeyInjected, which becomes
            // BondingDone.
            b is MiuraBonderState.FetchingInfo -> {
                b.reader.command(ManagerReaderCommand.GetInfo)
            }
            // The observer is removed before the reader is handed to the manager, so later reader
            // states no longer feed this bonder.
            b is MiuraBonderState.Done -> {
                b.reader.state.removeObserver(readerStateObserver)
                manager.action(ReadersManager.Action.Save(b.tag, b.info, b.reader))
            }
            // Only states that hold a reader need cleanup. Failing from Initial, Bonding or
            // AdvertisingStopNeeded has no reader to disconnect.
            b is MiuraBonderState.Failed && current is StateWithReader -> {
                current.reader.command(ManagerReaderCommand.Disconnect)
                current.reader.state.removeObserver(readerStateObserver)
            }
        }
        // Runs for every transition, including ones with no side effect above.
        state.update { b.toReaderBonderState() }
    }

    /**
     * Runs on the thread started for Bonding and blocks for up to 15 seconds; the result is posted
     * back to the events loop as a BondingResult.
     */
    private fun doBond(peripheral: Peripheral) {
        val result = bluetooth.bondWith(peripheral, 15, TimeUnit.SECONDS)
        post(MiuraBonderAction.BondingResult(result))
    }

    private fun post(action: MiuraBonderAction) {
        eventsLoop.post { action(action) }
    }

    /**
     * Reduces inside _state.update, so the new state goes straight to mutate. An
     * UnsupportedActionException from reduce propagates out of this call.
     */
    private fun action(action: MiuraBonderAction) {
        _state.update { current ->
            reduce(current, action).apply {
                Log.miuraBonder.d("State: $current -> $this. Action: $action")
            }
        }
    }

    /**
     * Dispatches to the per-state reducer. The when is exhaustive over the sealed class, so adding
     * a state forces a branch here.
     */
    internal fun reduce(current: MiuraBonderState, action: MiuraBonderAction): MiuraBonderState {
        return when (current) {
            is MiuraBonderState.Initial -> current.reduce(action)
            is MiuraBonderState.Bonding -> current.reduce(action)
            is MiuraBonderState.AdvertisingStopNeeded -> current.reduce(action)
            is MiuraBonderState.Connecting -> current.reduce(action)
            is MiuraBonderState.ReConnecting -> current.reduce(action)
            is MiuraBonderState.Connected -> current.reduce(action)
            is MiuraBonderState.FetchingInfo -> current.reduce(action)
            is MiuraBonderState.Failed -> current.reduce(action)
            is MiuraBonderState.Done -> current.reduce(action)
        }
    }

    /**
     * Start begins bonding, and Stop before Start fails at once as Cancelled. A BondingResult here
     * leaves the state unchanged.
     */
    private fun MiuraBonderState.Initial.reduce(action: MiuraBonderAction): MiuraBonderState {
        return when (action) {
            is MiuraBonderAction.ReaderBonderAction -> when (action.action) {
                is ReaderBonder.Action.Start -> MiuraBonderState.Bonding(peripheral, name)
                is ReaderBonder.Action.Stop -> MiuraBonderState.Failed(ReaderBonder.Error.Cancelled)
                else -> throw UnsupportedActionException(this, action)
            }
            is MiuraBonderAction.BondingResult -> this
            else -> throw UnsupportedActionException(this, action)
        }
    }

    /**
     * Bonded creates the reader and connects at once. AlreadyBonded instead waits in
     * AdvertisingStopNeeded for ContinueBonding from outside. The when on the result has no else,
     * so it covers every BondResult value.
     */
    private fun MiuraBonderState.Bonding.reduce(action: MiuraBonderAction): MiuraBonderState {
        return when (action) {
            is MiuraBonderAction.ReaderBonderAction -> when (action.action) {
                is ReaderBonder.Action.Stop -> MiuraBonderState.Failed(ReaderBonder.Error.Cancelled)
                else -> throw UnsupportedActionException(this, action)
            }
            is MiuraBonderAction.BondingResult -> when (action.result) {
                BondResult.Failed -> MiuraBonderState.Failed(ReaderBonder.Error.Failed)
                BondResult.AlreadyBonded -> MiuraBonderState.AdvertisingStopNeeded(peripheral, name)
                BondResult.Bonded -> {
                    val reader = readersFactory(peripheral, name)
                    MiuraBonderState.Connecting(peripheral, reader, name)
                }
            }
            else -> throw UnsupportedActionException(this, action)
        }
    }

    /**
     * The reader is only created once ContinueBonding arrives; until then only Stop is accepted.
     */
    private fun MiuraBonderState.AdvertisingStopNeeded.reduce(action: MiuraBonderAction): MiuraBonderState {
        return when (action) {
            is MiuraBonderAction.ReaderBonderAction -> when (action.action) {
                is ReaderBonder.Action.Stop -> MiuraBonderState.Failed(ReaderBonder.Error.Cancelled)
                is ReaderBonder.Action.ContinueBonding -> {
                    val reader = readersFactory(peripheral, name)
                    MiuraBonderState.Connecting(peripheral, reader, name)
                }
                else -> throw UnsupportedActionException(this, action)
            }
            else -> throw UnsupportedActionException(this, action)
        }
    }

    /**
     * A disconnect during the first connection attempt is retried rather than failed, so with
     * MAX_ATTEMPTS at 25 a reader gets up to 24 retries. UnknownHardware from the reader arrives
     * here as ReaderConnected.
     */
    private fun MiuraBonderState.Connecting.reduce(action: MiuraBonderAction): MiuraBonderState {
        return when (action) {
            is MiuraBonderAction.ReaderBonderAction -> when (action.action) {
                is ReaderBonder.Action.Stop -> MiuraBonderState.Failed(ReaderBonder.Error.Cancelled)
                else -> throw UnsupportedActionException(this, action)
            }
            is MiuraBonderAction.ReaderDisconnected -> MiuraBonderState.ReConnecting(peripheral, reader, name, 2)
            is MiuraBonderAction.ReaderConnected -> MiuraBonderState.Connected(peripheral.address, reader, name)
            else -> throw UnsupportedActionException(this, action)
        }
    }

    /**
     * For example, a disconnect at attempt 24 gives ReConnecting with attempt 25 and another
     * Connect, while a disconnect at attempt 25 gives Failed(TransportError).
     */
    private fun MiuraBonderState.ReConnecting.reduce(action: MiuraBonderAction): MiuraBonderState {
        return when (action) {
            is MiuraBonderAction.ReaderBonderAction -> when (action.action) {
                is ReaderBonder.Action.Stop -> MiuraBonderState.Failed(ReaderBonder.Error.Cancelled)
                else -> throw UnsupportedActionException(this, action)
            }
            // Keeps reconnecting until the attempt limit is reached
            is MiuraBonderAction.ReaderDisconnected -> if (attempt < MAX_ATTEMPTS) {
                MiuraBonderState.ReConnecting(peripheral, reader, name, attempt + 1)
            } else {
                MiuraBonderState.Failed(ReaderBonder.Error.TransportError)
            }
            is MiuraBonderAction.ReaderConnected -> MiuraBonderState.Connected(peripheral.address, reader, name)
            else -> throw UnsupportedActionException(this, action)
        }
    }

    /**
     * Unlike the connecting states, a disconnect here fails at once with no retry. ReaderUnknown
     * moves on to fetching the reader info.
     */
    private fun MiuraBonderState.Connected.reduce(action: MiuraBonderAction): MiuraBonderState {
        return when (action) {
            is MiuraBonderAction.ReaderBonderAction -> when (action.action) {
                is ReaderBonder.Action.Stop -> MiuraBonderState.Failed(ReaderBonder.Error.Cancelled)
                else -> throw UnsupportedActionException(this, action)
            }
            is MiuraBonderAction.ReaderDisconnected -> MiuraBonderState.Failed(ReaderBonder.Error.TransportError)
            is MiuraBonderAction.ReaderUnknown -> MiuraBonderState.FetchingInfo(tag, reader, name)
            else -> throw UnsupportedActionException(this, action)
        }
    }

    /**
     * Any disconnect while waiting for the info fails as a transport error; BondingDone carries
     * the info into Done.
     */
    private fun MiuraBonderState.FetchingInfo.reduce(action: MiuraBonderAction): MiuraBonderState {
        return when (action) {
            is MiuraBonderAction.ReaderBonderAction -> when (action.action) {
                is ReaderBonder.Action.Stop -> MiuraBonderState.Failed(ReaderBonder.Error.Cancelled)
                else -> throw UnsupportedActionException(this, action)
            }
            is MiuraBonderAction.ReaderDisconnected -> MiuraBonderState.Failed(ReaderBonder.Error.TransportError)
            is MiuraBonderAction.BondingDone -> MiuraBonderState.Done(tag, reader, action.info)
            else -> throw UnsupportedActionException(this, action)
        }
    }

    /**
     * Terminal: late bond results, Stop or reader events leave Failed unchanged instead of
     * throwing.
     */
    private fun MiuraBonderState.Failed.reduce(action: MiuraBonderAction): MiuraBonderState {
        return this
    }

    /**
     * Terminal like Failed, so actions that arrive after saving have no effect.
     */
    private fun MiuraBonderState.Done.reduce(action: MiuraBonderAction): MiuraBonderState {
        return this
    }

    /**
     * Bonding, Connecting, ReConnecting, Connected and FetchingInfo all show as the one public
     * Connecting state. Only Done and Failed pass data outward: the tag and info, or the error.
     */
    private fun MiuraBonderState.toReaderBonderState(): ReaderBonder.State {
        return when (this) {
            is MiuraBonderState.Initial -> ReaderBonder.State.Initial
            is MiuraBonderState.AdvertisingStopNeeded -> ReaderBonder.State.AdvertisingStopNeeded
            is MiuraBonderState.Bonding,
            is MiuraBonderState.Connecting,
            is MiuraBonderState.ReConnecting,
            is MiuraBonderState.Connected,
            is MiuraBonderState.FetchingInfo -> ReaderBonder.State.Connecting
            is MiuraBonderState.Done -> ReaderBonder.State.Done(tag, info)
            is MiuraBonderState.Failed -> ReaderBonder.State.Failed(error)
        }
    }

    /**
     * Thrown for any state and action pair that the reducers do not handle. As an AssertionError
     * it is an Error, so handlers that catch only Exception do not stop it.
     */
    private class UnsupportedActionException(
        current: MiuraBonderState,
        action: MiuraBonderAction
    ) :
        AssertionError("Action $action is not supported in state $current")
}
