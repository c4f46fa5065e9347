/*
 * Runs the connection to a Datecs Touch V1 pinpad as a state machine: each Action is folded into
 * the current state by reduce, and the mutate callback performs the side effects of each new
 * state. These include starting the reader thread, writing commands, arming timeouts and closing
 * the socket. Public commands and follow-up actions are posted to the events loop. The reader
 * thread applies Connected, Response and Disconnected directly through action. Follow-up actions
 * such as Ready, ListenFor, Timeout and RequestFail are posted back, so a request moves through
 * Sent, Received and then Ready on later loop turns.
 */
package com.zalsavel.payments.android.readers.vendors.datecs.touchv1

import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.thread.MonitoredThreads
import com.zalsavel.android.commons.util.Log
import com.zalsavel.payments.android.bluetooth.CharacteristicValueWriter
import com.zalsavel.payments.android.readers.manager.transport
import com.zalsavel.payments.android.readers.vendors.datecs.crone.CroneCommand
import java.io.IOException
import java.util.concurrent.TimeUnit

internal class ReaderTouchV1TransportImpl(
    private val loop: EventsLoop = EventsLoop.transport,
    private val manager: PinpadManagerWrapper
) : ReaderTouchV1Transport {
    private val logger = Log.datecsReaderTouchV1Transport

    /**
     * Starts in Disconnected and routes state changes through mutate, so every transition produced
     * by reduce gets its side effects there.
     */
    private val _state = MutableState.create<ReaderTouchV1Transport.State>(ReaderTouchV1Transport.State.Disconnected,
        ::mutate)

    override val state: com.zalsavel.android.commons.state.State<ReaderTouchV1Transport.State>
        get() = _state

    /**
     * Commands are not applied at once; they are queued on the loop, so callers never run reduce
     * or mutate on their own thread.
     */
    override fun command(command: ReaderTouchV1Transport.Command) {
        logger.d("Command: $command")
        when (command) {
            is ReaderTouchV1Transport.Command.Connect -> Action.Connect
            is ReaderTouchV1Transport.Command.Send -> Action.Request(command.command, command.hasResponse)
            is ReaderTouchV1Transport.Command.Disconnect -> Action.Disconnect
        }.also(::post)
    }

    /**
     * The value of the update call is returned, which lets doReadData tell whether its Connected
     * action was accepted.
     */
    private fun action(event: Action) = _state.update {
        reduce(it, event).also { state2 -> logger.d("State: $it -> $state2 Action: $event") }
    }

    private fun post(event: Action) = loop.post { action(event) }

    sealed class Action {

        object Connect : Action() {
            override fun toString(): String {
                return "Connect"
            }
        }

        class Connected(val socket: PinpadSocket) : Action() {
            override fun toString(): String {
                return "Connected"
            }
        }

        /**
         * waitForResponse selects whether a successful write arms a response timeout or goes
         * straight back to Ready.
         */
        class Request(val command: CroneCommand, val waitForResponse: Boolean) : Action() {
            override fun toString(): String {
                return "Request($command, $waitForResponse)"
            }
        }

        class Response(val command: CroneCommand) : Action() {
            override fun toString(): String {
                return "Response($command)"
            }
        }

        class Timeout(val command: CroneCommand) : Action() {
            override fun toString(): String {
                return "Timeout($command)"
            }
        }

        object RequestFail : Action() {
            override fun toString(): String {
                return "RequestFail"
            }
        }

        /**
         * Carries the exact response instance so the reducer can ignore a ListenFor that arrives
         * after the state has moved on.
         */
        class ListenFor(val command: CroneCommand, val response: CroneCommand) : Action() {
            override fun toString(): String {
                return "ListenFor($command, $response)"
            }
        }

        /**
         * A null command is used after Timeout and NotSent, where there is no response to match.
         */
        class Ready(val command: CroneCommand?) : Action() {
            override fun toString(): String {
                return "Ready($command)"
            }
        }

        object Disconnect : Action() {
            override fun toString(): String {
                return "Disconnect"
            }
        }

        object Disconnected : Action() {
            override fun toString(): String {
                return "Disconnected"
            }
        }

        object NotPaired : Action() {
            override fun toString(): String {
                return "NotPaired"
            }
        }
    }

    /**
     * Dispatches on the action type so each transition table below only handles one action; the
     * reducer throws UnsupportedActionError for pairs it forbids.
     */
    internal fun reduce(current: ReaderTouchV1Transport.State, action: Action): ReaderTouchV1Transport.State {
        return when (action) {
            is Action.Connect -> current.reduce(action)
            is Action.Connected -> current.reduce(action)
            is Action.Request -> current.reduce(action)
            is Action.Response -> current.reduce(action)
            is Action.ListenFor -> current.reduce(action)
            is Action.Ready -> current.reduce(action)
            is Action.RequestFail -> current.reduce(action)
            is Action.Timeout -> current.reduce(action)
            is Action.Disconnect -> current.reduce(action)
            is Action.Disconnected -> current.reduce(action)
            is Action.NotPaired -> current.reduce(action)
        }
    }

    private fun ReaderTouchV1Transport.State.reduce(action: Action.Connect): ReaderTouchV1Transport.State {
        return when (this) {
            is ReaderTouchV1Transport.State.Disconnected -> ReaderTouchV1Transport.State.Connecting
            else -> this
        }
    }

    /**
     * A Connected that arrives after the state left Connecting leaves the state unchanged, and
     * doReadData then closes the socket itself.
     */
    private fun ReaderTouchV1Transport.State.reduce(action: Action.Connected): ReaderTouchV1Transport.State {
        return when (this) {
            is ReaderTouchV1Transport.State.Connecting -> ReaderTouchV1Transport.State.Ready(action.socket)
            else -> this
        }
    }

    private fun ReaderTouchV1Transport.State.reduce(action: Action.Request): ReaderTouchV1Transport.State {
        return when (this) {
            is ReaderTouchV1Transport.State.Ready -> ReaderTouchV1Transport.State.Sent(socket, action.command, action.waitForResponse)
            is ReaderTouchV1Transport.State.Received -> {
                // A Received with no pending command and sequence 0 may take a new request. For
                // example, Received(socket, null, response seq 0) plus Request(cmd) becomes
                // Sent(cmd), and mutate writes it because old.command is null.
                if (command == null && response.sequence == 0.toShort()) {
                    ReaderTouchV1Transport.State.Sent(socket, action.command, action.waitForResponse)
                } else {
                    throw UnsupportedActionError(this, action)
                }
            }
            is ReaderTouchV1Transport.State.Disconnecting, is ReaderTouchV1Transport.State.Disconnected -> this
            else -> throw UnsupportedActionError(this, action)
        }
    }

    private fun ReaderTouchV1Transport.State.reduce(action: Action.Response): ReaderTouchV1Transport.State {
        // Responses only come from the reader thread after Connected, so a state without a socket
        // here is treated as an internal error.
        if (this !is HasPinpadSocket) {
            throw AssertionError("Received command in unappropriated state")
        }
        logger.d("App <- Reader ${action.command}")
        // From Ready, a response nobody asked for becomes Received with no pending command, and
        // mutate then returns to Ready.
        return when (this) {
            is ReaderTouchV1Transport.State.Ready -> ReaderTouchV1Transport.State.Received(socket,
                null,
                action.command)
            is ReaderTouchV1Transport.State.Received -> {
                // If the previous response already carried the pending command's sequence, that
                // command is answered, so the new response is not tied to it. Otherwise the
                // command stays pending.
                if (this.command?.sequence == this.response.sequence) {
                    ReaderTouchV1Transport.State.Received(socket,
                        null,
                        action.command)
                } else {
                    ReaderTouchV1Transport.State.Received(socket,
                        this.command,
                        action.command)
                }
            }
            is ReaderTouchV1Transport.State.Sent -> ReaderTouchV1Transport.State.Received(socket,
                if (waitForResponse) command else null,
                action.command)
            is ReaderTouchV1Transport.State.Timeout -> this
            is ReaderTouchV1Transport.State.NotSent -> {
                // After a failed write, a sequence 0 response is still accepted as unsolicited. A
                // response carrying the failed command's sequence means the reader got a command
                // the app thinks failed, so the connection is dropped.
                when {
                    action.command.sequence == 0.toShort() -> ReaderTouchV1Transport.State.Received(socket,
                        null,
                        action.command)
                    this.command.sequence == action.command.sequence -> {
                        ReaderTouchV1Transport.State.Disconnecting
                    }
                    else -> throw UnsupportedActionError(this, action)
                }
            }
            else -> throw UnsupportedActionError(this, action)
        }
    }

    /**
     * Ready is matched by identity (===), so a Ready posted for an earlier response or command is
     * ignored once the state has moved on.
     */
    private fun ReaderTouchV1Transport.State.reduce(action: Action.Ready): ReaderTouchV1Transport.State {
        return when (this) {
            is ReaderTouchV1Transport.State.Timeout -> ReaderTouchV1Transport.State.Ready(socket)
            is ReaderTouchV1Transport.State.NotSent -> ReaderTouchV1Transport.State.Ready(socket)
            is ReaderTouchV1Transport.State.Received -> {
                when {
                    action.command === response -> ReaderTouchV1Transport.State.Ready(socket)
                    else -> this
                }
            }
            is ReaderTouchV1Transport.State.Sent -> {
                when {
                    // A Ready for this command only comes from mutate when no response is awaited,
                    // so receiving it while waitForResponse is true is a broken invariant.
                    action.command === command -> {
                        if (this.waitForResponse) {
                            throw UnsupportedActionError(this, action)
                        }
                        ReaderTouchV1Transport.State.Ready(socket)
                    }
                    else -> this
                }
            }
            is ReaderTouchV1Transport.State.Ready, is ReaderTouchV1Transport.State.Disconnecting, is ReaderTouchV1Transport.State.Disconnected, is ReaderTouchV1Transport.State.Invalid -> this
            else -> throw UnsupportedActionError(this, action)
        }
    }

    /**
     * Only a Received holding the same response instance is turned back into Sent; any other state
     * has already handled that response.
     */
    private fun ReaderTouchV1Transport.State.reduce(action: Action.ListenFor): ReaderTouchV1Transport.State {
        return when (this) {
            is ReaderTouchV1Transport.State.Received -> {
                when {
                    // The response did not match the pending command, so the command goes back to
                    // Sent waiting for a reply, without writing it again, because mutate does not
                    // write when coming from a Received that holds a pending command.
                    response === action.response -> ReaderTouchV1Transport.State.Sent(socket,
                        action.command,
                        true)
                    else -> this
                }
            }
            is ReaderTouchV1Transport.State.Disconnecting, is ReaderTouchV1Transport.State.Disconnected, is ReaderTouchV1Transport.State.Invalid -> this
            else -> throw UnsupportedActionError(this, action)
        }
    }

    /**
     * A failed write leaves NotSent, whose mutate branch posts Ready(null) to return to Ready.
     */
    private fun ReaderTouchV1Transport.State.reduce(action: Action.RequestFail): ReaderTouchV1Transport.State {
        return when (this) {
            is ReaderTouchV1Transport.State.Sent -> ReaderTouchV1Transport.State.NotSent(socket, command)
            is ReaderTouchV1Transport.State.Disconnected, is ReaderTouchV1Transport.State.Disconnecting, is ReaderTouchV1Transport.State.Invalid -> this
            else -> throw UnsupportedActionError(this, action)
        }
    }

    private fun ReaderTouchV1Transport.State.reduce(action: Action.Timeout): ReaderTouchV1Transport.State {
        return when (this) {
            is ReaderTouchV1Transport.State.Sent -> when {
                // Identity matching drops a timeout scheduled for an older command that was
                // already answered.
                command === action.command -> ReaderTouchV1Transport.State.Timeout(socket, command)
                else -> this
            }
            else -> this
        }
    }

    /**
     * Accepted from any state, because the reader thread always ends with this action; mutate
     * closes any socket the old state held.
     */
    private fun ReaderTouchV1Transport.State.reduce(action: Action.Disconnected): ReaderTouchV1Transport.State {
        return ReaderTouchV1Transport.State.Disconnected
    }

    /**
     * Moving to Disconnecting lets mutate close the socket, which ends the reader loop with an
     * IOException or the end of the sequence, and then Disconnected follows.
     */
    private fun ReaderTouchV1Transport.State.reduce(action: Action.Disconnect): ReaderTouchV1Transport.State {
        return when (this) {
            is ReaderTouchV1Transport.State.Disconnecting, is ReaderTouchV1Transport.State.Disconnected -> this
            else -> ReaderTouchV1Transport.State.Disconnecting
        }
    }

    /**
     * Only a connection attempt can end in Invalid; in any other state the action is rejected by
     * throwing.
     */
    private fun ReaderTouchV1Transport.State.reduce(action: Action.NotPaired): ReaderTouchV1Transport.State {
        when (this) {
            is ReaderTouchV1Transport.State.Connecting -> ReaderTouchV1Transport.State.Invalid
            else -> throw UnsupportedActionError(this, action)
        }
        return ReaderTouchV1Transport.State.Invalid
    }

    /**
     * Called by the state holder with the old and new states; actions it posts run on a later loop
     * turn, after this transition is complete.
     */
    private fun mutate(old: ReaderTouchV1Transport.State, newState: ReaderTouchV1Transport.State) {
        when (newState) {
            is ReaderTouchV1Transport.State.Connecting -> {
                if (old is ReaderTouchV1Transport.State.Connecting) {
                    throw AssertionError("The state transition is not allowed")
                }
                // The worker opens the socket and then reads, so a second Connecting while one is
                // already running would start a second reader; the assertion above forbids it.
                MonitoredThreads.thread("touchV1-${hashCode()}-worker") { doReadData() }.start()
            }
            is ReaderTouchV1Transport.State.Disconnecting, is ReaderTouchV1Transport.State.Disconnected -> {
                // Closing the socket here is also what stops the blocking read in doReadData.
                if (old is HasPinpadSocket) {
                    try {
                        old.socket.close()
                    } catch (e: IOException) {
                        logger.e("Can't close connection", e)
                    }
                }
            }
            is ReaderTouchV1Transport.State.Sent -> {
                // Writing only on a transition from Ready, or from a Received with no pending
                // command, keeps ListenFor from resending a command that is already on the wire.
                if (old is ReaderTouchV1Transport.State.Ready ||
                    (old is ReaderTouchV1Transport.State.Received && old.command == null)) {
                    logger.d("App -> Reader ${newState.command}")
                    try {
                        // The socket is used as a characteristic writer for the outgoing command.
                        // For example, Sent(cmd, true) writes cmd and schedules a Timeout(cmd)
                        // after 3 seconds. Sent(cmd, false) writes cmd and then posts Ready(cmd).
                        newState.command.write(newState.socket as CharacteristicValueWriter)
                        if (newState.waitForResponse) {
                            // All timeouts share one key, and the Received branch cancels by that
                            // key when the matching sequence arrives.
                            loop.schedule("TouchReaderV1TransportConnectionTimeout", 3, TimeUnit.SECONDS) {
                                post(Action.Timeout(newState.command))
                            }
                        } else {
                            post(Action.Ready(newState.command))
                        }
                    } catch (e: IOException) {
                        logger.e("Error sending data", e)
                        // An IOException during the write becomes RequestFail, which moves Sent to
                        // NotSent.
                        post(Action.RequestFail)
                    }
                }
            }
            is ReaderTouchV1Transport.State.Received -> {
                // With no pending command the response is simply consumed. With a pending command,
                // a matching sequence completes the request and a different one is handed to
                // ListenFor. For example, pending seq 5 with response seq 0 gives ListenFor, then
                // Sent(cmd5, true) without a rewrite. A later response with seq 5 cancels the
                // timeout and goes to Ready.
                when (newState.command) {
                    null -> post(Action.Ready(newState.response))
                    else -> {
                        when {
                            newState.command.sequence == newState.response.sequence -> {
                                loop.cancel("TouchReaderV1TransportConnectionTimeout")
                                post(Action.Ready(newState.response))
                            }
                            else -> post(Action.ListenFor(newState.command, newState.response))
                        }
                    }
                }
            }
            is ReaderTouchV1Transport.State.Timeout, is ReaderTouchV1Transport.State.NotSent -> post(Action.Ready(null))
            else -> {
                // Guards the remaining transitions: leaving a socket-holding state for one without
                // a socket must go through Disconnecting or Disconnected, whose branch closes the
                // socket.
                if (old is HasPinpadSocket && newState !is HasPinpadSocket) {
                    throw AssertionError("Leaked connection. $old -> $newState")
                }
            }
        }
    }

    /**
     * Body of the worker thread started on Connecting. It opens the pinpad, applies every read as
     * a Response, and always finishes by applying Disconnected.
     */
    private fun doReadData() {
        logger.d("Starting reader thread")
        // Waits up to 30 seconds; a null socket skips reading and goes straight to Disconnected.
        val socket = manager.openPinpad(30, TimeUnit.SECONDS)
        if (socket != null) {
            // If action returns false the socket is closed here and never read from.
            if (action(Action.Connected(socket))) {
                try {
                    // Reads are applied with action directly on this thread instead of being
                    // posted. The loop ends when the sequence stops producing values or a read
                    // throws IOException.
                    generateSequence(SocketReadAction(socket))
                        .map { Action.Response(it) }
                        .forEach {
                            action(it)
                        }
                } catch (e: IOException) {
                    logger.e("Error reading data", e)
                }
            } else {
                try {
                    socket.close()
                } catch (e: IOException) {
                    // ignore
                }
            }
        } else {
            logger.d("Could not open pinpad")
        }
        // Runs on every exit path, including a failed open, so the state always returns to
        // Disconnected.
        action(Action.Disconnected)
        logger.d("Reader thread stopped")
    }

    /**
     * Extends AssertionError, so a forbidden state and action pair fails loudly from inside the
     * reducer instead of being ignored.
     */
    private class UnsupportedActionError(current: ReaderTouchV1Transport.State, action: Action) : AssertionError("Action $action is not supported in state $current")
}
