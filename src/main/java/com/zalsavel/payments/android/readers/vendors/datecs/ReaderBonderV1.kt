/*
 * Pairs a Datecs card reader as a small state machine: Bluetooth bonding, then connecting, then
 * fetching the reader's info, then handing the reader to the readers manager. Outside requests,
 * the bond result and reader state changes all become Action values that are reduced on the events
 * loop, one at a time. The reduce overloads only compute the next State. mutate then runs the side
 * effects for the states being entered or left, and publishes a simpler ReaderBonder.State. Done
 * and Failed are terminal.
 */
package com.zalsavel.payments.android.readers.vendors.datecs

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

internal class ReaderBonderV1(
    private val bluetooth: Bluetooth,
    private val manager: ReadersManager,
    private val eventsLoop: EventsLoop,
    initialState: State,
    private val monitoredThreads: MonitoredThreads
) : ReaderBonder {

    /**
     * Starts in Initial for the given peripheral and name, and runs on EventsLoop.readers. The
     * primary constructor lets a caller pick any starting State, loop and thread source.
     */
    constructor(
        bluetooth: Bluetooth,
        peripheral: Peripheral,
        name: String,
        manager: ReadersManager
    ) : this(bluetooth, manager, EventsLoop.readers, State.Initial(peripheral, name), MonitoredThreads)

    // States that hold a reader whose state is being observed
    private interface HasReader {
        val reader: DatecsReader
    }

    /**
     * Initial and Bonding keep the peripheral and name, which are needed to build the
     * DatecsReaderV1. From Connecting on, the tag is the peripheral's address. The toString
     * overrides feed the transition log in action().
     */
    sealed class State {

        class Initial(val peripheral: Peripheral, val name: String) : State() {
            override fun toString(): String = "Initial(${peripheral.address})"
        }

        class Bonding(val peripheral: Peripheral, val name: String) : State() {
            override fun toString(): String = "Bonding(${peripheral.address})"
        }

        class Connecting(val tag: String, override val reader: DatecsReader) : State(), HasReader {
            override fun toString(): String = "Connecting($tag)"
        }

        class FetchingInfo(val tag: String, override val reader: DatecsReader) : State(), HasReader {
            override fun toString(): String = "FetchingInfo($tag)"
        }

        /**
         * Holds a plain Reader and does not implement HasReader, so going from FetchingInfo to
         * Done removes the reader observer without disconnecting.
         */
        class Done(val tag: String, val reader: Reader, val info: CardReaderInfo) : State() {
            override fun toString(): String = "Done($tag)"
        }

        class Failed(val error: ReaderBonder.Error) : State() {
            override fun toString(): String = "Failed($error)"
        }
    }

    /**
     * Only ReaderBonderAction comes from outside. BondingResult comes from the bond thread, and
     * the other three come from readerStateObserver.
     */
    sealed class Action {

        class ReaderBonderAction(val action: ReaderBonder.Action) : Action() {
            override fun toString(): String = "ReaderAction[$action]"
        }

        class BondingResult(val result: BondResult) : Action() {
            override fun toString(): String = "BondingResult[$result]"
        }

        object Connected : Action() {
            override fun toString(): String = "Connected"
        }

        object ConnectionFailed : Action() {
            override fun toString(): String = "ConnectionFailed"
        }

        class ReaderInfo(val info: CardReaderInfo) : Action() {
            override fun toString(): String = "ReaderInfo[${info.name}]"
        }
    }

    /**
     * Thrown from inside _state.update when a state gets an action it does not handle, for example
     * Start while already Bonding.
     */
    private class UnsupportedActionError(current: State, action: Action) :
        AssertionError("Action $action is not supported in state $current")

    /**
     * Starts at Initial and changes only on the last line of mutate, after that transition's side
     * effects have run.
     */
    override val state: MutableState<ReaderBonder.State> = MutableState.create(ReaderBonder.State.Initial)

    /**
     * Registered with eventsLoop, so it calls the private action() directly instead of posting.
     * Unknown counts as a finished connection, and NotConfigured carries the info that ends
     * fetching. Any other reader state is ignored.
     */
    private val readerStateObserver = object : StateObserver<ReaderState> {
        override fun onNext(state: ReaderState) {
            when (state) {
                is DatecsReader.State.Unknown -> action(Action.Connected)
                is DatecsReader.State.NotConfigured -> action(Action.ReaderInfo(state.info))
                is DatecsReader.State.Disconnected, is DatecsReader.State.Invalid -> action(Action.ConnectionFailed)
            }
        }
    }

    /**
     * Receives mutate as its transition callback, so each reduced update runs the side effects for
     * that old→new pair.
     */
    private val _state = MutableState.create(initialState, ::mutate)

    /**
     * Posting means every reduction runs on the events loop, whatever thread calls in.
     */
    override fun action(action: ReaderBonder.Action) {
        post(Action.ReaderBonderAction(action))
    }

    private fun post(action: Action) {
        eventsLoop.post { action(action) }
    }

    /**
     * Builds the next state from the current one and logs the transition. An
     * UnsupportedActionError thrown by reduce leaves this method uncaught.
     */
    private fun action(action: Action) {
        _state.update { current ->
            reduce(current, action)
                .also { next -> Log.datecsV1Bonder.d("State: $current -> $next. Action: $action") }
        }
    }

    /**
     * The when covers every branch of the sealed State, so a new State needs a branch here and its
     * own overload.
     */
    internal fun reduce(
        current: State,
        action: Action
    ): State =
        when (current) {
            is State.Initial -> reduce(current, action)
            is State.Bonding -> reduce(current, action)
            is State.Connecting -> reduce(current, action)
            is State.FetchingInfo -> reduce(current, action)
            is State.Failed -> reduce(current, action)
            is State.Done -> reduce(current, action)
        }

    private fun reduce(
        current: State.Initial,
        action: Action
    ): State {
        // Initial accepts only Start, which begins bonding, or Stop, which cancels before anything
        // has begun.
        if (action !is Action.ReaderBonderAction) throw UnsupportedActionError(current, action)
        return when (action.action) {
            is ReaderBonder.Action.Start ->
                State.Bonding(current.peripheral, current.name)
            is ReaderBonder.Action.Stop ->
                State.Failed(ReaderBonder.Error.Cancelled)
            else ->
                throw UnsupportedActionError(current, action)
        }
    }

    private fun reduce(
        current: State.Bonding,
        action: Action
    ): State =
        when (action) {
            is Action.ReaderBonderAction ->
                if (action.action is ReaderBonder.Action.Stop) {
                    State.Failed(ReaderBonder.Error.Cancelled)
                } else {
                    throw UnsupportedActionError(current, action)
                }
            is Action.BondingResult ->
                if (action.result == BondResult.Failed) {
                    State.Failed(ReaderBonder.Error.Failed)
                } else {
                    State.Connecting(
                        current.peripheral.address,
                        DatecsReaderV1(current.peripheral, current.name)
                    )
                }
            else ->
                throw UnsupportedActionError(current, action)
        }

    private fun reduce(
        current: State.Connecting,
        action: Action
    ): State =
        when (action) {
            is Action.ReaderBonderAction ->
                if (action.action is ReaderBonder.Action.Stop) {
                    State.Failed(ReaderBonder.Error.Cancelled)
                } else {
                    throw UnsupportedActionError(current, action)
                }
            is Action.Connected ->
                State.FetchingInfo(current.tag, current.reader)
            is Action.ConnectionFailed ->
                State.Failed(ReaderBonder.Error.TransportError)
            else ->
                throw UnsupportedActionError(current, action)
        }

    private fun reduce(
        current: State.FetchingInfo,
        action: Action
    ): State =
        when (action) {
            is Action.ReaderBonderAction ->
                if (action.action is ReaderBonder.Action.Stop) {
                    State.Failed(ReaderBonder.Error.Cancelled)
                } else {
                    throw UnsupportedActionError(current, action)
                }
            is Action.ReaderInfo ->
                State.Done(current.tag, current.reader, action.info)
            is Action.ConnectionFailed ->
                State.Failed(ReaderBonder.Error.TransportError)
            else ->
                throw UnsupportedActionError(current, action)
        }

    /**
     * Terminal. A late bond result, reader update or Stop is absorbed here and does not throw.
     */
    private fun reduce(
        current: State.Failed,
        action: Action
    ): State = current

    private fun reduce(
        current: State.Done,
        action: Action
    ): State = current

    /**
     * Each block checks old against new, so it fires only when a state is first entered. An update
     * that stays within the same State type starts nothing again.
     */
    internal fun mutate(old: State, new: State) {
        if (old !is State.Bonding && new is State.Bonding) {
            // The bond runs on its own named thread because bondWith blocks until it gets a result
            // or times out.
            monitoredThreads.thread("reader-bonder-${new.peripheral.address}") {
                doBond(new.peripheral)
            }.start()
        }
        if (old !is State.Connecting && new is State.Connecting) {
            // The observer is added before Connect is sent so that it sees the connection's state
            // changes.
            new.reader.state.addObserver(readerStateObserver, eventsLoop)
            new.reader.command(ManagerReaderCommand.Connect)
        }
        if (old !is State.FetchingInfo && new is State.FetchingInfo) {
            new.reader.command(ManagerReaderCommand.GetInfo)
        }
        if (old !is State.Done && new is State.Done) {
            // Hands the tag, the info and the connected reader to the manager. Done never
            // disconnects the reader.
            manager.action(ReadersManager.Action.Save(new.tag, new.info, new.reader))
        }
        // Connecting to FetchingInfo keeps the observer, because both hold the same reader. It is
        // removed only when leaving for Done or Failed, and on Failed the reader is disconnected.
        if (old is HasReader && new !is HasReader) {
            old.reader.state.removeObserver(readerStateObserver)

            if (new is State.Failed) {
                old.reader.command(ManagerReaderCommand.Disconnect)
            }
        }
        // Bonding, Connecting and FetchingInfo all show as Connecting to callers.
        state.update { new.toReaderBonderState() }
    }

    private fun doBond(peripheral: Peripheral) {
        // Blocks this worker thread for at most 15 seconds.
        val result = bluetooth.bondWith(peripheral, 15L, TimeUnit.SECONDS)
        // Queues the result on the events loop through post(), so it is reduced there.
        post(Action.BondingResult(result))
    }

    /**
     * Maps the internal states onto the public ReaderBonder states. Done and Failed pass on their
     * tag, info or error.
     */
    private fun State.toReaderBonderState(): ReaderBonder.State =
        when (this) {
            is State.Initial -> ReaderBonder.State.Initial
            is State.Bonding -> ReaderBonder.State.Connecting
            is State.Connecting -> ReaderBonder.State.Connecting
            is State.FetchingInfo -> ReaderBonder.State.Connecting
            is State.Done -> ReaderBonder.State.Done(tag, info)
            is State.Failed -> ReaderBonder.State.Failed(error)
        }
}

/**
 * The logger behind the transition lines. It is created on first use.
 */
internal val Log.Companion.datecsV1Bonder by lazy {
    Log.get("DatecsV1Bonder")
}
