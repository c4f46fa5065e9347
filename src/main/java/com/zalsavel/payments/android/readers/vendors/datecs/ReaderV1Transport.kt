/*
 * Defines a command-driven transport: callers push Command values through command() and observe an
 * exposed State. The states fall into two groups. Disconnected, Connecting, Disconnecting and
 * Invalid hold no channel. Ready, Sent, NotSent, Received and Timeout carry the
 * CroneCommandReaderV1 and CharacteristicValueWriter through ReaderWriterHolder. Connect carries
 * the same name and peripheral as the Connecting state. Send carries the CroneCommand and a
 * response flag, which Sent mirrors as waitForResponse.
 */
package com.zalsavel.payments.android.readers.vendors.datecs

import com.zalsavel.payments.android.bluetooth.CharacteristicValueWriter
import com.zalsavel.payments.android.bluetooth.Peripheral
import com.zalsavel.payments.android.readers.vendors.datecs.crone.CroneCommand
import com.zalsavel.payments.android.readers.vendors.datecs.crone.CroneCommandReaderV1

internal interface ReaderV1Transport {
    fun command(command: Command)

    /**
     * The fully qualified commons State type is needed because the nested State class below
     * shadows the simple name; its type argument is that nested class.
     */
    val state: com.zalsavel.android.commons.state.State<State>

    sealed class State {
        object Disconnected : State() {
            override fun toString() = "Disconnected"
        }

        class Connecting(val name: String, val peripheral: Peripheral) : State() {
            override fun toString() = "Connecting"
        }

        // Lets callers get the reader and writer from any channel-holding state without matching
        // each subclass.
        interface ReaderWriterHolder {
            val reader: CroneCommandReaderV1
            val writer: CharacteristicValueWriter
        }

        class Ready(
            override val reader: CroneCommandReaderV1,
            override val writer: CharacteristicValueWriter
        ) : State(), ReaderWriterHolder {
            override fun toString() = "Ready"
        }

        class Sent(
            override val reader: CroneCommandReaderV1,
            override val writer: CharacteristicValueWriter,
            val command: CroneCommand,
            val waitForResponse: Boolean
        ) : State(), ReaderWriterHolder {
            /**
             * Only Sent and Received put their commands into toString, so logs show what was
             * exchanged.
             */
            override fun toString() = "Sent (${command})"
        }

        class NotSent(
            override val reader: CroneCommandReaderV1,
            override val writer: CharacteristicValueWriter,
            val command: CroneCommand
        ) : State(), ReaderWriterHolder {
            override fun toString() = "NotSent"
        }

        // command is nullable, so this state can hold a response with no sent command paired to
        // it.
        class Received(
            override val reader: CroneCommandReaderV1,
            override val writer: CharacteristicValueWriter,
            val command: CroneCommand?,
            val response: CroneCommand
        ) : State(), ReaderWriterHolder {
            override fun toString() = "Received ($command, $response)"
        }

        class Timeout(
            override val reader: CroneCommandReaderV1,
            override val writer: CharacteristicValueWriter,
            val command: CroneCommand
        ) : State(), ReaderWriterHolder {
            override fun toString() = "Timeout"
        }

        object Invalid : State() {
            override fun toString() = "Invalid"
        }

        object Disconnecting : State() {
            override fun toString() = "Disconnecting"
        }
    }

    sealed class Command {
        class Connect(val name: String, val peripheral: Peripheral) : Command() {
            override fun toString() = "Connect"
        }

        /**
         * hasResponse defaults to true, so a command marked as having no response must pass false
         * explicitly.
         */
        class Send(val command: CroneCommand, val hasResponse: Boolean = true) : Command() {
            override fun toString() = "Send"
        }

        object Disconnect : Command() {
            override fun toString() = "Disconnect"
        }
    }
}
