/*
 * Drives a serial (SPP) link to a card reader over a Bluetooth peripheral as a reducer-based state
 * machine. Public commands become Actions posted to the event loop. `action` folds each Action
 * through `reduce` into `_state`, and `mutate`, given to the state as its callback with old and
 * new values, performs the I/O for each transition: it starts the worker thread, writes commands
 * and arms timeouts, posts follow-up Actions and closes streams. The worker thread opens the
 * characteristic, then feeds each response it reads directly to `action`. A request normally ends
 * by returning to Ready, so only one command is outstanding at a time.
 */
package com.zalsavel.payments.android.readers.vendors.datecs

import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.thread.MonitoredThreads
import com.zalsavel.android.commons.util.Log
import com.zalsavel.payments.android.bluetooth.CharacteristicValueWriter
import com.zalsavel.payments.android.bluetooth.Peripheral
import com.zalsavel.payments.android.bluetooth.StreamableCharacteristic
import com.zalsavel.payments.android.bluetooth.WritableCharacteristic
import com.zalsavel.payments.android.bluetooth.classic.DeviceIsNotBondedException
import com.zalsavel.payments.android.readers.manager.transport
import com.zalsavel.payments.android.readers.vendors.datecs.ReaderV1Transport.Command
import com.zalsavel.payments.android.readers.vendors.datecs.ReaderV1Transport.State
import com.zalsavel.payments.android.readers.vendors.datecs.crone.CroneCommand
import com.zalsavel.payments.android.readers.vendors.datecs.crone.CroneCommandReaderV1
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * `tag` names the logger and also keys the scheduled response timeout, so `loop.cancel(tag)` can
 * drop it. Each instance should therefore use its own tag.
 */
internal class ReaderV1TransportImpl(
    private val tag: String,
    private val loop: EventsLoop = EventsLoop.transport
) : ReaderV1Transport {
    private val logger = Log.datecsReaderV1Transport.get(tag)

    /**
     * The state starts Disconnected. `::mutate` receives each old and new state and is where all
     * side effects happen; `reduce` itself stays free of I/O.
     */
    private val _state = MutableState.create<State>(State.Disconnected, ::mutate)
    override val state: com.zalsavel.android.commons.state.State<State>
        get() = _state

    /**
     * The Command is only mapped and posted, so the transition runs later as a loop task rather
     * than on the caller's thread.
     */
    override fun command(command: Command) {
        logger.d("Command: ${command::class.java.simpleName}")
        fun command2Action(): Action {
            return when (command) {
                is Command.Connect -> Action.Connect(command.name, command.peripheral)
                is Command.Send -> Action.Request(command.command, command.hasResponse)
                is Command.Disconnect -> Action.Disconnect
            }
        }
        post(command2Action())
    }

    /**
     * This applies `reduce` inside `_state.update` and returns its Boolean. After Connected, the
     * worker treats false as the state not having taken the new connection. Unlike `post`, this
     * runs on the calling thread, which the worker relies on.
     */
    private fun action(actionObject: Action): Boolean {
        return _state.update { current ->
            reduce(current, actionObject).also {
                logger.d("State: $current -> $it Action: ${actionObject.toString()}")
            }
        }
    }

    /**
     * `mutate` always uses this, so each follow-up Action runs as its own loop task instead of
     * inside the transition that triggered it.
     */
    private fun post(actionObject: Action) {
        loop.post {
            action(actionObject)
        }
    }

    /**
     * The `when` over the sealed Action is exhaustive, so a new Action subtype will not compile
     * until it gets a branch and an overload here.
     */
    internal fun reduce(current: State, action: Action): State {
        return when (action) {
            is Action.Connect -> reduce(current, action)
            is Action.Connected -> reduce(current, action)
            is Action.Request -> reduce(current, action)
            is Action.Response -> reduce(current, action)
            is Action.ListenFor -> reduce(current, action)
            is Action.Ready -> reduce(current, action)
            is Action.RequestFail -> reduce(current, action)
            is Action.Timeout -> reduce(current, action)
            is Action.Disconnect -> reduce(current, action)
            is Action.Disconnected -> reduce(current, action)
            is Action.NotPaired -> reduce(current, action)
        }
    }

    /**
     * Connect is accepted only from Disconnected; repeats while connecting or connected are
     * ignored. This also keeps `mutate` from seeing the Connecting to Connecting transition it
     * rejects.
     */
    private fun reduce(current: State, action: Action.Connect): State {
        return if (current is State.Disconnected) {
            State.Connecting(action.name, action.peripheral)
        } else {
            current
        }
    }

    /**
     * If a Disconnect was applied while the worker was still opening streams, the state is no
     * longer Connecting. The unchanged state then makes the worker close the streams it just
     * opened.
     */
    private fun reduce(current: State, action: Action.Connected): State {
        return if (current is State.Connecting) {
            State.Ready(action.reader, action.writer)
        } else {
            current
        }
    }

    /**
     * A request is written only from Ready, or from an unsolicited Received. It is dropped
     * silently once disconnecting. From Connecting, Sent, Timeout, NotSent or Invalid it throws,
     * so callers must wait for Ready.
     */
    private fun reduce(current: State, action: Action.Request): State {
        return if (current is State.Ready) {
            State.Sent(current.reader, current.writer, action.command, action.waitForResponse)
        } else if (current is State.Received) {
            // Only an unsolicited response (sequence 0) with no pending command lets a new request go out
            if (current.command == null && current.response.sequence == 0.toShort()) {
                State.Sent(current.reader, current.writer, action.command, action.waitForResponse)
            } else {
                throw ProtocolError(current, action)
            }
        } else if (current is State.Disconnecting || current is State.Disconnected) {
            current
        } else {
            throw ProtocolError(current, action)
        }
    }

    /**
     * Example: Sent(cmd seq 5, wait) plus a response with seq 5 gives Received(cmd5, r5); `mutate`
     * cancels the timer and posts Ready(r5). A response with seq 0 instead gives Received(cmd5,
     * r0), and `mutate` posts ListenFor to wait again.
     */
    private fun reduce(current: State, action: Action.Response): State {
        return (current as? ReaderWriterHolder ?: throw AssertionError("Received command in unappropriated state")).run {
            logger.d("App <- Reader ${action.command}")
            if (current is State.Ready) {
                State.Received(current.reader, current.writer, null, action.command)
            } else {
                if (current is State.Received) {
                    // The earlier exchange already matched but its Ready is not applied yet, so
                    // the new response is treated as unsolicited and the pending command is
                    // cleared.
                    if (current.command != null && current.command.sequence == current.response.sequence) {
                        State.Received(current.reader, current.writer, null, action.command)
                    } else {
                        State.Received(current.reader, current.writer, current.command, action.command)
                    }
                } else if (current is State.Sent) {
                    // A fire-and-forget command is not kept, so `mutate` treats this response as
                    // unsolicited.
                    State.Received(current.reader, current.writer, if (current.waitForResponse) current.command else null, action.command)
                } else if (current is State.Timeout) {
                    // A late response after the timeout is ignored. The Ready(null) that `mutate`
                    // posted for Timeout returns the state to Ready.
                    current
                } else if (current is State.NotSent) {
                    // After a failed write, a seq 0 response is still delivered. A response
                    // carrying the failed command's sequence moves the state to Disconnecting, and
                    // any other sequence throws.
                    if (action.command.sequence == 0.toShort()) {
                        State.Received(current.reader, current.writer, null, action.command)
                    } else if (current.command.sequence == action.command.sequence) {
                        State.Disconnecting
                    } else {
                        throw ProtocolError(current, action)
                    }
                } else {
                    throw ProtocolError(current, action)
                }
            }
        }
    }

    /**
     * Received and Sent compare identity (===), so a stale Ready for an older command or response
     * object leaves the state unchanged. Timeout and NotSent accept any Ready, including the
     * Ready(null) posted for them.
     */
    private fun reduce(current: State, action: Action.Ready): State {
        if (current is State.Timeout) {
            return State.Ready(current.reader, current.writer)
        } else if (current is State.NotSent) {
            return State.Ready(current.reader, current.writer)
        } else if (current is State.Received) {
            if (action.command === current.response) {
                return State.Ready(current.reader, current.writer)
            }
            return current
        } else if (current is State.Sent) {
            if (action.command === current.command) {
                if (current.waitForResponse) {
                    // For a command awaiting a reply, `mutate` posts Ready only after the matching
                    // response, so a Ready naming the command while still Sent is rejected.
                    throw ProtocolError(current, action)
                }
                return State.Ready(current.reader, current.writer)
            }
            return current
        } else if (current is State.Ready || current is State.Disconnecting || current is State.Disconnected || current is State.Invalid) {
            return current
        }

        throw ProtocolError(current, action)
    }

    /**
     * ListenFor returns to Sent with the same command and `waitForResponse` true. Because the old
     * Received holds a non-null command, `mutate` does not write it again. If a newer response has
     * already replaced this one, nothing changes.
     */
    private fun reduce(current: State, action: Action.ListenFor): State {
        if (current is State.Received) {
            if (current.response === action.response) {
                return State.Sent(current.reader, current.writer, action.command, true)
            }
            return current
        } else if (current is State.Disconnecting || current is State.Disconnected || current is State.Invalid) {
            return current
        }

        throw ProtocolError(current, action)
    }

    /**
     * NotSent keeps the failed command so a later response can be matched against its sequence.
     * `mutate` then posts Ready(null).
     */
    private fun reduce(current: State, action: Action.RequestFail): State {
        if (current is State.Sent) {
            return State.NotSent(current.reader, current.writer, current.command)
        } else if (current is State.Disconnected || current is State.Disconnecting || current is State.Invalid) {
            return current
        }

        throw ProtocolError(current, action)
    }

    /**
     * A timer left from a command that already completed finds a different command, or no Sent
     * state, and changes nothing.
     */
    private fun reduce(current: State, action: Action.Timeout): State {
        if (current is State.Sent) {
            return if (current.command === action.command) {
                State.Timeout(current.reader, current.writer, current.command)
            } else {
                current
            }
        }

        return current
    }

    /**
     * Applied from any state. The worker always ends with this, so state returns to Disconnected
     * however the connection ended.
     */
    private fun reduce(current: State, action: Action.Disconnected): State {
        return State.Disconnected
    }

    /**
     * Disconnect is accepted from every other state, including Connecting and Invalid. `mutate`
     * closes streams only if the old state held them.
     */
    private fun reduce(current: State, action: Action.Disconnect): State {
        return if (current is State.Disconnecting || current == State.Disconnected) {
            current
        } else {
            State.Disconnecting
        }
    }

    /**
     * Pairing can fail only while connecting. Invalid lasts until the worker applies Disconnected.
     */
    private fun reduce(current: State, action: Action.NotPaired): State {
        if (current is State.Connecting) {
            return State.Invalid
        }

        throw ProtocolError(current, action)
    }

    private fun mutate(old: State, next: State) {
        if (next is State.Connecting) {
            if (old is State.Connecting) {
                throw AssertionError("The state transition is not allowed")
            }
            // The worker thread is named from the peripheral name and this instance's hash code.
            // It owns opening the streams and the blocking read loop.
            MonitoredThreads.thread(name = "${next.name}-${hashCode()}-worker") {
                doReadData(next.peripheral)
            }.start()
        } else if (next is State.Disconnecting || next is State.Disconnected) {
            if (old is ReaderWriterHolder) {
                old.run {
                    reader.close()
                    writer.close()
                }
            }
        } else if (next is State.Sent) {
            // Writing happens when coming from Ready or from a Received with no pending command.
            // A Sent reached from Received via ListenFor reuses the command that was already written.
            if (old is State.Ready || (old is State.Received && old.command == null)) {
                logger.d("App -> Reader ${next.command}")
                try {
                    next.command.write(next.writer)
                    if (next.waitForResponse) {
                        // The timeout task is keyed by `tag`, so the matching-response branch
                        // below can cancel it with `loop.cancel(tag)`.
                        loop.schedule(tag, 3, TimeUnit.SECONDS) {
                            post(Action.Timeout(next.command))
                        }
                    } else {
                        post(Action.Ready(next.command))
                    }
                } catch (ex: IOException) {
                    logger.e("Error sending data", ex)
                    post(Action.RequestFail)
                }
            }
        } else if (next is State.Received) {
            if (next.command == null) {
                post(Action.Ready(next.response))
            } else if (next.command.sequence == next.response.sequence) {
                // The sequences match, so the reply has arrived and the pending timeout is dropped
                // before returning to Ready.
                loop.cancel(tag)
                post(Action.Ready(next.response))
            } else {
                // The sequences differ, so this was an unsolicited response. Waiting resumes for
                // the pending command.
                post(Action.ListenFor(next.command, next.response))
            }
        } else if (next is State.Timeout || next is State.NotSent) {
            // Both failure states recover with Ready(null), which their reducers accept without an
            // identity check.
            post(Action.Ready(null))
        } else if (old is ReaderWriterHolder && next !is ReaderWriterHolder) {
            // Any other transition that drops the reader and writer would leave them open. Only
            // Disconnecting and Disconnected close them.
            throw AssertionError("Leaked connection. $old -> $next")
        }
    }

    /**
     * Runs on the worker thread. It looks up a service and a characteristic that both have
     * SPP_UUID. Streams open only if the characteristic is a StreamableCharacteristic; otherwise
     * both stay null and the thread goes straight to Disconnected.
     */
    private fun doReadData(peripheral: Peripheral) {
        logger.d("Starting reader thread")
        val (writer, reader) = run {
            var writer: CharacteristicValueWriter? = null
            var reader: CroneCommandReaderV1? = null
            try {
                val service = peripheral.run { services.firstOrNull { it.uuid == SPP_UUID } }
                val characteristic = service?.run { characteristics.firstOrNull { it.uuid == SPP_UUID } }
                if (service != null && characteristic != null && characteristic is StreamableCharacteristic) {
                    writer = (characteristic as WritableCharacteristic).newWriter()
                    reader = CroneCommandReaderV1((characteristic as StreamableCharacteristic).newReader())
                }
            } catch (ex: DeviceIsNotBondedException) {
                // Applied on this thread, turning Connecting into Invalid. Because the writer
                // stays null, Disconnected follows at the end of this method.
                action(Action.NotPaired)
            } catch (ex: IOException) {
                logger.e("Can't open SPP characteristic", ex)
                // If the writer opened but the reader failed, the writer is closed and nulled. A
                // non-null writer past this point always comes with a non-null reader.
                writer?.close()
                writer = null
            }
            writer to reader
        }

        if (writer != null) {
            logger.d("Connection to SPP is established")
            if (reader != null) {
                if (action(Action.Connected(reader, writer))) {
                    try {
                        // The sequence ends when `read` returns null. Each response goes through
                        // `action` on this thread, bypassing the loop, and an IOException also
                        // ends the reading.
                        generateSequence { reader.read() }
                            .map(Action::Response)
                            .forEach { action(it) }
                    } catch (ex: IOException) {
                        logger.e("Error reading data", ex)
                    }
                } else {
                    logger.d("Reader is in wrong state. Closing SPP")
                    reader.close()
                    writer.close()
                    // The state has already moved on without this connection, so Disconnected is
                    // applied here to finish the pending disconnect before returning.
                    action(Action.Disconnected)
                    return
                }
            }
        }

        action(Action.Disconnected)

        logger.d("Reader thread stopped")
    }

    /**
     * Because this extends AssertionError, `catch (ex: Exception)` does not catch it.
     */
    private class ProtocolError(current: State, action: Action) : AssertionError("Action ${action::class.java} is not supported in state $current")

    /**
     * The `toString` overrides keep state logs short: Connect shows only the peripheral address,
     * and Connected shows no stream details.
     */
    sealed class Action {
        internal class Connect(val name: String, val peripheral: Peripheral) : Action() {
            override fun toString(): String = "Connect(${peripheral.address})"
        }

        internal class Connected(val reader: CroneCommandReaderV1, val writer: CharacteristicValueWriter) : Action() {
            override fun toString(): String = "Connected"
        }

        internal class Request(val command: CroneCommand, val waitForResponse: Boolean) : Action() {
            override fun toString(): String = "Request($command)"
        }

        internal class Response(val command: CroneCommand) : Action() {
            override fun toString(): String = "Response($command)"
        }

        internal class Timeout(val command: CroneCommand) : Action() {
            override fun toString(): String = "Timeout($command)"
        }

        internal object RequestFail : Action() {
            override fun toString(): String = "RequestFail"
        }

        internal class ListenFor(val command: CroneCommand, val response: CroneCommand) : Action() {
            override fun toString(): String = "ListenFor($command, $response)"
        }

        /**
         * The command is null only for the recovery after Timeout or NotSent. Otherwise it holds
         * the exact object the reducers compare by identity.
         */
        internal class Ready(val command: CroneCommand?) : Action() {
            override fun toString(): String = "Ready($command)"
        }

        internal object Disconnect : Action() {
            override fun toString(): String = "Disconnect"
        }

        internal object Disconnected : Action() {
            override fun toString(): String = "Disconnected"
        }

        internal object NotPaired : Action() {
            override fun toString(): String = "NotPaired"
        }
    }
}
