/*
 * Drives a connection to a Miura card reader over a Bluetooth serial characteristic as one state
 * machine. Public commands and internal events become Action values, each reduced against the
 * current MiuraTransport.State by the reduce overloads inside _state.update. mutate then runs the
 * side effects of each transition: it starts the reading thread, writes requests, arms or cancels
 * the response timeout, closes the streams and posts follow-up actions. Commands and follow-ups go
 * through the EventsLoop, while the reading thread calls action directly for each response it
 * decodes. Send is accepted only in Ready, and the machine returns to Ready after a response,
 * timeout, failed write or noResponse write.
 */
package com.zalsavel.payments.android.readers.vendors.miura

import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.thread.MonitoredThreads
import com.zalsavel.android.commons.util.Log
import com.zalsavel.payments.android.bluetooth.CharacteristicValueWriter
import com.zalsavel.payments.android.bluetooth.Peripheral
import com.zalsavel.payments.android.bluetooth.StreamableCharacteristic
import com.zalsavel.payments.android.bluetooth.WritableCharacteristic
import com.zalsavel.payments.android.bluetooth.classic.DeviceIsNotBondedException
import com.zalsavel.payments.android.readers.vendors.miura.command.MiuraContainerReader
import com.zalsavel.payments.android.readers.vendors.miura.command.RequestContainer
import com.zalsavel.payments.android.readers.vendors.miura.command.ResponseContainer
import java.io.IOException
import java.util.concurrent.TimeUnit

internal class MiuraTransportImpl(
    private val tag: String,
    private val loop: EventsLoop
) : MiuraTransport {

    private val logger = Log.miuraReaderTransport.get("[$tag]")

    /**
     * Starts Disconnected, and mutate is handed to MutableState as the callback that takes the old
     * and new state, so every side effect lives there rather than in the reducers.
     */
    private val _state = MutableState.create<MiuraTransport.State>(MiuraTransport.State.Disconnected, ::mutate)

    override val state: com.zalsavel.android.commons.state.State<MiuraTransport.State>
        get() = _state

    /**
     * Inputs to the reducer; toString is overridden so the transition log stays short and mostly
     * leaves out containers and peripherals.
     */
    sealed class Action {
        class Connect(val name: String, val peripheral: Peripheral) : Action() {
            override fun toString() = "Connect($name)"
        }

        class Connected(val reader: MiuraContainerReader, val writer: CharacteristicValueWriter) : Action() {
            override fun toString() = "Connected"
        }

        /**
         * noResponse marks a request that the write alone completes: mutate posts Ready(null) for
         * it instead of arming a timeout.
         */
        class Request(val container: RequestContainer, val noResponse: Boolean) : Action() {
            override fun toString() = "Request[$noResponse]"
        }

        class Response(val container: ResponseContainer) : Action() {
            override fun toString() = "Response"
        }

        /**
         * Carries the request the timer was armed for, so a late timer for an earlier request is
         * ignored by the identity check in its reducer.
         */
        class Timeout(val container: RequestContainer) : Action() {
            override fun toString() = "Timeout"
        }

        object RequestFail : Action() {
            override fun toString() = "RequestFail"
        }

        /**
         * Posted when an unsolicited response arrives while a request is still waiting, to put the
         * machine back in Sent for that same request.
         */
        class ListenFor(val container: RequestContainer, val response: ResponseContainer) : Action() {
            override fun toString() = "ListenFor"
        }

        /**
         * Null after a timeout, a failed write or a noResponse write; otherwise it is the response
         * just handled, which must be the same instance that Received holds for the state to
         * clear.
         */
        class Ready(val container: ResponseContainer?) : Action() {
            override fun toString() = "Ready"
        }

        object Disconnect : Action() {
            override fun toString() = "Disconnect"
        }

        object Disconnected : Action() {
            override fun toString() = "Disconnected"
        }

        object NotPaired : Action() {
            override fun toString() = "NotPaired"
        }
    }

    override fun command(command: MiuraTransport.Command) {
        logger.d("Command: ${command.javaClass.simpleName}")
        val action = when (command) {
            is MiuraTransport.Command.Connect -> Action.Connect(command.name, command.peripheral)
            is MiuraTransport.Command.Send -> Action.Request(command.container, command.noResponse)
            is MiuraTransport.Command.Disconnect -> Action.Disconnect
        }
        // Posting, rather than reducing here, runs the transition on the loop's thread whatever
        // thread called command.
        post(action)
    }

    private fun post(action: Action) {
        loop.post { this.action(action) }
    }

    /**
     * Runs one reduction at once on the calling thread and returns the result of
     * MutableState.update; doReadData treats false for Connected as the connection being refused.
     */
    private fun action(action: Action): Boolean {
        return _state.update {
            val state = reduce(it, action)
            logger.d("State: $it -> $state Action: $action")
            state
        }
    }

    /**
     * Dispatches to the overload for the action's runtime type; the when covers the sealed Action
     * exhaustively, so a new action type fails to compile until it has a branch here.
     */
    internal fun reduce(current: MiuraTransport.State, action: Action): MiuraTransport.State {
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

    private fun reduce(current: MiuraTransport.State, action: Action.Connect): MiuraTransport.State {
        // Only a fresh connection is started; a Connect in any other state, Invalid included, is
        // ignored.
        return if (current is MiuraTransport.State.Disconnected) {
            MiuraTransport.State.Connecting(action.name, action.peripheral)
        } else {
            current
        }
    }

    private fun reduce(current: MiuraTransport.State, action: Action.Connected): MiuraTransport.State {
        // A Connected from any state but Connecting is dropped, and doReadData then closes the
        // streams it opened.
        return if (current is MiuraTransport.State.Connecting) {
            MiuraTransport.State.Ready(action.reader, action.writer)
        } else {
            current
        }
    }

    private fun reduce(current: MiuraTransport.State, action: Action.Request): MiuraTransport.State {
        return when {
            current is MiuraTransport.State.Ready -> MiuraTransport.State.Sent(
                current.reader,
                current.writer,
                action.container,
                action.noResponse
            )
            // A Send while a request is outstanding or before the link is Ready throws; during or
            // after a disconnect it is silently dropped.
            current !is MiuraTransport.State.Disconnecting && current !is MiuraTransport.State.Disconnected -> throw InvalidTransitionError(current, action)
            else -> current
        }
    }

    private fun reduce(current: MiuraTransport.State, action: Action.Response): MiuraTransport.State {
        if (current !is ReaderWriterHolder) throw AssertionError("Received command in unappropriated state")

        logger.d("App <- Reader ${action.container}")

        return when {
            // Nothing was pending, so the response is recorded with no command, and mutate's Ready
            // post clears it straight away.
            current is MiuraTransport.State.Ready -> MiuraTransport.State.Received(
                current.reader,
                current.writer,
                null,
                action.container
            )
            current is MiuraTransport.State.Received -> {
                // The previous response answered the command and its Ready has not been reduced
                // yet, so this newer one is unrelated; if the previous one was unsolicited, the
                // command is still waiting and is kept.
                if (current.command != null && !current.response.isUnsolicited) {
                    MiuraTransport.State.Received(
                        current.reader,
                        current.writer,
                        null,
                        action.container
                    )
                } else {
                    MiuraTransport.State.Received(
                        current.reader,
                        current.writer,
                        current.command,
                        action.container
                    )
                }
            }
            current is MiuraTransport.State.Sent -> {
                // A noResponse request expects no reply, so whatever arrives is not matched to it.
                if (current.noResponse) {
                    MiuraTransport.State.Received(
                        current.reader,
                        current.writer,
                        null,
                        action.container
                    )
                } else {
                    MiuraTransport.State.Received(
                        current.reader,
                        current.writer,
                        current.command,
                        action.container
                    )
                }
            }
            // After a timeout, a late reply is dropped until the posted Ready(null) brings the
            // machine back to Ready.
            current is MiuraTransport.State.Timeout -> current
            // Only NotSent gets past this check; there an unsolicited message is still delivered,
            // while any other reply to a request whose write failed leads to Disconnecting.
            current !is MiuraTransport.State.NotSent -> throw InvalidTransitionError(current, action)
            action.container.isUnsolicited -> MiuraTransport.State.Received(current.reader, current.writer, null, action.container)
            else -> MiuraTransport.State.Disconnecting
        }
    }

    private fun reduce(current: MiuraTransport.State, action: Action.Ready): MiuraTransport.State {
        return when {
            current is MiuraTransport.State.Timeout -> MiuraTransport.State.Ready(current.reader, current.writer)
            current is MiuraTransport.State.NotSent -> MiuraTransport.State.Ready(current.reader, current.writer)
            // Identity, not equality, ties Ready to the response it was posted for: if another
            // response replaced it meanwhile, the stale Ready leaves the newer Received alone, and
            // that response's own Ready clears it.
            current is MiuraTransport.State.Received -> if (current.response === action.container) {
                MiuraTransport.State.Ready(current.reader, current.writer)
            } else {
                current
            }
            current is MiuraTransport.State.Sent -> {
                // Only the noResponse path posts Ready while in Sent, so reaching here with a
                // reply still expected breaks an invariant.
                if (!current.noResponse) throw AssertionError()
                MiuraTransport.State.Ready(current.reader, current.writer)
            }
            current !is MiuraTransport.State.Ready && current !is MiuraTransport.State.Disconnecting && current !is MiuraTransport.State.Disconnected && current !is MiuraTransport.State.Invalid -> throw InvalidTransitionError(
                current,
                action
            )
            else -> current
        }
    }

    private fun reduce(current: MiuraTransport.State, action: Action.ListenFor): MiuraTransport.State {
        return when {
            // Example: request A is Sent and unsolicited event E arrives, giving Received(A, E);
            // mutate posts ListenFor(A, E) and this returns Sent(A), so A is not resent and its
            // original 30-second timer keeps running.
            current is MiuraTransport.State.Received -> if (current.response === action.response) {
                MiuraTransport.State.Sent(current.reader, current.writer, action.container, false)
            } else {
                current
            }
            current !is MiuraTransport.State.Disconnecting && current !is MiuraTransport.State.Disconnected && current !is MiuraTransport.State.Invalid -> throw InvalidTransitionError(
                current,
                action
            )
            else -> current
        }
    }

    private fun reduce(current: MiuraTransport.State, action: Action.RequestFail): MiuraTransport.State {
        return when {
            // mutate posts Ready(null) for NotSent, which frees the link for the next request.
            current is MiuraTransport.State.Sent -> MiuraTransport.State.NotSent(
                current.reader,
                current.writer,
                current.command
            )
            current !is MiuraTransport.State.Disconnected && current !is MiuraTransport.State.Disconnecting && current !is MiuraTransport.State.Invalid -> throw InvalidTransitionError(
                current,
                action
            )
            else -> current
        }
    }

    private fun reduce(current: MiuraTransport.State, action: Action.Timeout): MiuraTransport.State {
        // Example: a timer armed for request A fires while request B is Sent; the Timeout carries
        // A, not B's instance, so the state is kept.
        return if (current is MiuraTransport.State.Sent && current.command === action.container) {
            MiuraTransport.State.Timeout(current.reader, current.writer, current.command)
        } else {
            current
        }
    }

    private fun reduce(current: MiuraTransport.State, action: Action.Disconnected): MiuraTransport.State {
        // Accepted from every state, since each path of the reading thread ends with it.
        return MiuraTransport.State.Disconnected
    }

    private fun reduce(current: MiuraTransport.State, action: Action.Disconnect): MiuraTransport.State {
        return if (current !is MiuraTransport.State.Disconnecting && current !is MiuraTransport.State.Disconnected) {
            MiuraTransport.State.Disconnecting
        } else {
            current
        }
    }

    private fun reduce(current: MiuraTransport.State, action: Action.NotPaired): MiuraTransport.State {
        // An unbonded device is reported only while connecting; Invalid then blocks new Connect
        // commands until the Disconnected that doReadData reduces right afterwards.
        if (current !is MiuraTransport.State.Connecting) throw InvalidTransitionError(current, action)
        return MiuraTransport.State.Invalid
    }

    /**
     * Runs after each accepted transition with the previous and new state; the branches are
     * checked in order and only the first match acts.
     */
    private fun mutate(old: MiuraTransport.State, newState: MiuraTransport.State) {
        when {
            newState is MiuraTransport.State.Connecting -> {
                if (old is MiuraTransport.State.Connecting) throw AssertionError("The state transition is not allowed")
                // Each connection gets its own reading thread, named after the connection name and
                // this instance's hash code.
                MonitoredThreads.thread("${newState.name}-${hashCode()}-worker") {
                    doReadData(newState.peripheral)
                }.start()
            }
            newState is MiuraTransport.State.Disconnecting || newState is MiuraTransport.State.Disconnected -> {
                // Streams are closed once, on the transition out of the state that held them.
                if (old is ReaderWriterHolder) {
                    old.reader.close()
                    old.writer.close()
                }
            }
            newState is MiuraTransport.State.Sent -> {
                // Only the Ready-to-Sent step writes; going from Received to Sent through
                // ListenFor resumes waiting without resending or re-arming the timer.
                if (old is MiuraTransport.State.Ready) {
                    logger.d("App -> Reader ${newState.command}")
                    try {
                        newState.command.write(newState.writer)
                        if (newState.noResponse) {
                            post(Action.Ready(null))
                        } else {
                            // The timer is keyed by tag so that a matching response can cancel it;
                            // if it still fires, the Timeout reducer discards it unless the same
                            // request is still Sent.
                            loop.schedule(tag, 30, TimeUnit.SECONDS) {
                                post(Action.Timeout(newState.command))
                            }
                        }
                    } catch (e: IOException) {
                        logger.e("Error sending data", e)
                        // Posted to the loop, like every follow-up here, so the next transition is
                        // reduced apart from the current one.
                        post(Action.RequestFail)
                    }
                }
            }
            newState is MiuraTransport.State.Received -> {
                when {
                    // With no command waiting, the response only passes through and is cleared.
                    newState.command == null -> post(Action.Ready(newState.response))
                    // An unsolicited message does not answer the pending request, so the timer
                    // stays armed and the machine goes back to waiting.
                    newState.response.isUnsolicited -> post(Action.ListenFor(newState.command, newState.response))
                    else -> {
                        loop.cancel(tag)
                        post(Action.Ready(newState.response))
                    }
                }
            }
            newState is MiuraTransport.State.Timeout || newState is MiuraTransport.State.NotSent -> {
                post(Action.Ready(null))
            }
            // Any other transition that would drop the streams without passing through a
            // disconnect state is rejected here.
            old is ReaderWriterHolder && newState !is ReaderWriterHolder -> {
                throw AssertionError("Leaked connection. $old -> $newState")
            }
        }
    }

    /**
     * Runs on the worker thread for the whole connection: it opens the streams, reports the
     * outcome, decodes responses until the stream ends, and every path finishes by reducing
     * Disconnected.
     */
    private fun doReadData(peripheral: Peripheral) {
        logger.d("Starting reader thread")
        var writer: CharacteristicValueWriter? = null
        var reader: MiuraContainerReader? = null
        try {
            val characteristic =
                peripheral.services.firstOrNull { it.uuid == SPP_UUID }?.characteristics?.firstOrNull { it.uuid == SPP_UUID }
            // If no matching characteristic is found, or it is not streamable, both stay null and
            // the thread goes straight to Disconnected.
            if (characteristic is StreamableCharacteristic) {
                logger.d("Connecting to SPP characteristic")
                writer = (characteristic as WritableCharacteristic).newWriter()

                reader = MiuraContainerReader.create(characteristic.newReader())
            }
        } catch (e: DeviceIsNotBondedException) {
            // Moves Connecting to Invalid; the Disconnected reduced at the end then returns the
            // machine to Disconnected.
            action(Action.NotPaired)
        } catch (e: IOException) {
            logger.e("Can't open SPP characteristic", e)
            // The writer may already be open when opening the reader fails, and it never reaches a
            // state that would close it, so it is closed here.
            writer?.close()
            writer = null
            reader = null

        }

        if (writer != null) {
            logger.d("Connection to SPP is established")

            if (reader != null) {
                // If the machine left Connecting meanwhile, for example after a Disconnect, the
                // streams were never handed over and are closed here.
                if (!action(Action.Connected(reader, writer))) {
                    logger.d("Reader is in wrong state. Closing SPP")
                    reader.close()
                    writer.close()
                    action(Action.Disconnected)
                    return
                }

                try {
                    // Reads responses until the reader returns null
                    generateSequence { reader.read() }
                        .map { Action.Response(it) }
                        .forEach {
                            // Reduced directly on this thread, so each response is applied before
                            // the next read begins.
                            action(it)
                        }
                } catch (e: IOException) {
                    logger.e("Error reading data", e)
                }
            }
        }

        // Reached when the stream ends, reading fails or opening failed; mutate closes the streams
        // if the previous state still held them.
        action(Action.Disconnected)

        logger.d("Reader thread stopped")
    }

    /**
     * Thrown by the reducers for an action the current state cannot accept, with both named in the
     * message.
     */
    private class InvalidTransitionError(current: MiuraTransport.State, action: Action) :
        AssertionError("Action ${action::class.java} is not supported in state $current")
}
