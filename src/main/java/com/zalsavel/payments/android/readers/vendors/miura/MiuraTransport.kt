/*
 * Defines the link between a Miura reader and its transport. The reader issues Connect, Send and
 * Disconnect commands and observes a State stream. In that stream, Ready, Sent, NotSent, Received
 * and Timeout carry the open container reader and characteristic writer through
 * ReaderWriterHolder. MiuraReaderImpl maps Ready to TransportReady, Received to a Response action,
 * Timeout and NotSent to disconnecting, and Disconnected to its own disconnect handling.
 */
package com.zalsavel.payments.android.readers.vendors.miura

import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.payments.android.bluetooth.CharacteristicValueWriter
import com.zalsavel.payments.android.bluetooth.Peripheral
import com.zalsavel.payments.android.readers.manager.transport
import com.zalsavel.payments.android.readers.vendors.miura.command.MiuraContainerReader
import com.zalsavel.payments.android.readers.vendors.miura.command.RequestContainer
import com.zalsavel.payments.android.readers.vendors.miura.command.ResponseContainer

internal interface MiuraTransport {
    sealed class Command {
        class Connect(
            val name: String,
            val peripheral: Peripheral,
        ) : Command()

        /**
         * noResponse defaults to false. The reader sets it for card status, EMV start and online
         * PIN commands, and for card requests when the RequestCard action asks for it.
         */
        class Send(
            val container: RequestContainer,
            val noResponse: Boolean = false,
        ) : Command()

        object Disconnect : Command()
    }

    sealed class State {
        object Disconnected : State() {
            override fun toString() = "Disconnected"
        }

        /**
         * Keeps the name and peripheral from the Connect command; toString shows the name.
         */
        class Connecting(
            val name: String,
            val peripheral: Peripheral,
        ) : State() {
            override fun toString() = "Connecting[$name]"
        }

        class Ready(
            override val reader: MiuraContainerReader,
            override val writer: CharacteristicValueWriter,
        ) : State(),
            ReaderWriterHolder {
            override fun toString(): String = "Ready"
        }

        class Sent(
            override val reader: MiuraContainerReader,
            override val writer: CharacteristicValueWriter,
            val command: RequestContainer,
            val noResponse: Boolean,
        ) : State(),
            ReaderWriterHolder {
            override fun toString(): String = "Sent[$noResponse]"
        }

        class NotSent(
            override val reader: MiuraContainerReader,
            override val writer: CharacteristicValueWriter,
            val command: RequestContainer,
        ) : State(),
            ReaderWriterHolder {
            override fun toString(): String = "NotSent"
        }

        /**
         * command may be null. The reader decides between solicited and unsolicited from the
         * response container itself rather than from this field.
         */
        class Received(
            override val reader: MiuraContainerReader,
            override val writer: CharacteristicValueWriter,
            val command: RequestContainer?,
            val response: ResponseContainer,
        ) : State(),
            ReaderWriterHolder {
            override fun toString(): String = "Received"
        }

        /**
         * The reader answers a timeout by disconnecting.
         */
        class Timeout(
            override val reader: MiuraContainerReader,
            override val writer: CharacteristicValueWriter,
            val command: RequestContainer,
        ) : State(),
            ReaderWriterHolder {
            override fun toString(): String = "Timeout"
        }

        object Invalid : State() {
            override fun toString() = "Invalid"
        }

        object Disconnecting : State() {
            override fun toString() = "Disconnecting"
        }
    }

    val state: com.zalsavel.android.commons.state.State<State>

    fun command(command: Command)

    companion object {
        // Builds MiuraTransportImpl, on EventsLoop.transport unless another loop is given.
        fun create(
            tag: String,
            loop: EventsLoop = EventsLoop.transport,
        ): MiuraTransport = MiuraTransportImpl(tag, loop)
    }
}
