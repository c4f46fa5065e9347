/*
 * Defines the touch reader transport contract. Callers submit Connect, Send or Disconnect commands
 * and follow an observable state. Ready, Sent, NotSent, Received and Timeout carry the
 * PinpadSocket through HasPinpadSocket. Disconnected, Connecting, Invalid and Disconnecting carry
 * no socket.
 */
package com.zalsavel.payments.android.readers.vendors.datecs.touchv1

import com.zalsavel.payments.android.readers.vendors.datecs.crone.CroneCommand

internal interface ReaderTouchV1Transport {
    val state: com.zalsavel.android.commons.state.State<State>

    fun command(command: Command)

    sealed class Command {
        // hasResponse defaults to true when the caller does not say whether a reply is expected.
        class Send(val command: CroneCommand, val hasResponse: Boolean = true) : Command() {
            override fun toString(): String = "Send ($command, $hasResponse)"
        }

        object Connect : Command() {
            override fun toString(): String = "Connect"
        }

        object Disconnect : Command() {
            override fun toString(): String = "Disconnect"
        }
    }

    /**
     * Each state's toString gives only its name and never prints the socket or the command.
     */
    sealed class State {
        object Disconnected : State() {
            override fun toString(): String = "Disconnected"
        }

        object Connecting : State() {
            override fun toString(): String = "Connecting"
        }

        class Ready(override val socket: PinpadSocket) : State(), HasPinpadSocket {
            override fun toString(): String = "Ready"
        }

        /**
         * waitForResponse records whether a reply is still expected for the command just sent.
         */
        class Sent(override val socket: PinpadSocket, val command: CroneCommand, val waitForResponse: Boolean) : State(), HasPinpadSocket {
            override fun toString(): String = "Sent"
        }

        class NotSent(override val socket: PinpadSocket, val command: CroneCommand) : State(), HasPinpadSocket {
            override fun toString(): String = "NotSent"
        }

        /**
         * command is nullable, so a response can be recorded with no matching sent command.
         */
        class Received(override val socket: PinpadSocket, val command: CroneCommand?, val response: CroneCommand) : State(), HasPinpadSocket {
            override fun toString(): String = "Received"
        }

        class Timeout(override val socket: PinpadSocket, val command: CroneCommand) : State(), HasPinpadSocket {
            override fun toString(): String = "Timeout"
        }

        object Invalid : State() {
            override fun toString(): String = "Invalid"
        }

        object Disconnecting : State() {
            override fun toString(): String = "Disconnecting"
        }
    }
}
