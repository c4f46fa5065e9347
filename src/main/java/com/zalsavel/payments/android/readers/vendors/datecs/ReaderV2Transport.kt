/*
 * Defines the command and state contract for a two-stage Bluetooth link: callers push a Command
 * through command() and watch the current State through state. The states form groups by what they
 * hold. The ConnectingToPw state carries only name and peripheral, the pw-stage states add a
 * PwConnection, and the rx-stage states add an RxConnection and then an optional
 * ChannelEncryption. The nested interfaces TransportStateWithPwConnection,
 * TransportStateWithRxConnection and TransportStateWithEncryption each extend the previous one, so
 * code can reach the connections of any state in a group without matching each class.
 */
package com.zalsavel.payments.android.readers.vendors.datecs

import com.zalsavel.payments.android.bluetooth.CharacteristicValueReader
import com.zalsavel.payments.android.bluetooth.CharacteristicValueWriter
import com.zalsavel.payments.android.bluetooth.Peripheral
import com.zalsavel.payments.android.readers.storage.ChannelEncryption
import com.zalsavel.payments.android.readers.vendors.datecs.crone.CroneCommand
import com.zalsavel.payments.android.readers.vendors.datecs.crone.CroneCommandReaderV2

internal interface ReaderV2Transport {
    /**
     * Hands one command to the transport; its effects surface only as changes of state.
     */
    fun command(command: ReaderV2Transport.Command)
    val state: com.zalsavel.android.commons.state.State<ReaderV2Transport.State>

    /**
     * Each toString returns a fixed label without the fields, so peripherals and byte arrays are
     * left out of the text; Send alone appends the toString of its CroneCommand.
     */
    sealed class Command {
        class Connect(val name: String, val peripheral: Peripheral) : ReaderV2Transport.Command() {
            override fun toString() = "Connect"
        }

        // Carries the raw wake-up bytes; WakingUp holds them in its command field.
        class WakeUp(val data: ByteArray) : ReaderV2Transport.Command() {
            override fun toString() = "WakeUp"
        }

        class Encrypt(val encryption: ChannelEncryption) : ReaderV2Transport.Command() {
            override fun toString() = "Encrypt"
        }

        // With hasResponse false, the send is marked as expecting no reply; Sent keeps this as
        // waitForResponse.
        class Send(val command: CroneCommand, val hasResponse: Boolean = true) : ReaderV2Transport.Command() {
            override fun toString() = "Send [$command]"
        }

        /**
         *  This command is used to disconnect from the device.
         */
        object Disconnect : ReaderV2Transport.Command() {
            override fun toString() = "Disconnect"
        }
    }

    /**
     * Every state is immutable and carries its connections forward, so moving to a later state
     * means building a new object with the earlier fields copied in.
     */
    sealed class State {
        object Disconnected : ReaderV2Transport.State() {
            override fun toString() = "Disconnected"
        }

        /**
         * No connection object exists yet, so this state does not implement any of the connection
         * interfaces.
         */
        class ConnectingToPw(val name: String, val peripheral: Peripheral) : ReaderV2Transport.State() {
            override fun toString() = "ConnectingToPw"
        }

        /**
         * The first state that holds a PwConnection.
         */
        class ConnectedToPw(
            override val name: String,
            override val peripheral: Peripheral,
            override val pwConnection: ReaderV2Transport.PwConnection
        ) : ReaderV2Transport.State(),
            ReaderV2Transport.TransportStateWithPwConnection {
            override fun toString() = "ConnectedToPw"
        }

        /**
         * Adds cnValue, a byte array kept alongside the pw connection while in this state.
         */
        class AwaitingForPower(
            override val name: String,
            override val peripheral: Peripheral,
            override val pwConnection: ReaderV2Transport.PwConnection,
            val cnValue: ByteArray
        ) : ReaderV2Transport.State(),
            ReaderV2Transport.TransportStateWithPwConnection {
            override fun toString() = "AwaitingForPower"
        }

        /**
         * Keeps cnValue and also the wake-up command bytes.
         */
        class WakingUp(
            override val name: String,
            override val peripheral: Peripheral,
            override val pwConnection: ReaderV2Transport.PwConnection,
            val cnValue: ByteArray,
            val command: ByteArray
        ) : ReaderV2Transport.State(),
            ReaderV2Transport.TransportStateWithPwConnection {
            override fun toString() = "WakingUp"
        }

        /**
         * Still holds only the PwConnection; RxConnection appears in the next state.
         */
        class ConnectingToRx(
            override val name: String,
            override val peripheral: Peripheral,
            override val pwConnection: ReaderV2Transport.PwConnection
        ) : ReaderV2Transport.State(),
            ReaderV2Transport.TransportStateWithPwConnection {
            override fun toString() = "ConnectingToRx"
        }

        /**
         * The first state that holds an RxConnection, and the only one implementing
         * TransportStateWithRxConnection directly.
         */
        class ConnectedToRx(
            override val name: String,
            override val peripheral: Peripheral,
            override val pwConnection: ReaderV2Transport.PwConnection,
            override val rxConnection: ReaderV2Transport.RxConnection
        ) : ReaderV2Transport.State(),
            ReaderV2Transport.TransportStateWithRxConnection {
            override fun toString() = "ConnectedToRx"
        }

        /**
         * encryption is nullable, so this state and the ones that follow may hold no
         * ChannelEncryption at all.
         */
        class Encrypted(
            override val name: String,
            override val peripheral: Peripheral,
            override val pwConnection: ReaderV2Transport.PwConnection,
            override val rxConnection: ReaderV2Transport.RxConnection,
            override val encryption: ChannelEncryption?
        ) : ReaderV2Transport.State(),
            ReaderV2Transport.TransportStateWithEncryption {
            override fun toString() = "Encrypted"
        }

        /**
         * Records the command and whether a reply is expected.
         */
        class Sent(
            override val name: String,
            override val peripheral: Peripheral,
            override val pwConnection: ReaderV2Transport.PwConnection,
            override val rxConnection: ReaderV2Transport.RxConnection,
            override val encryption: ChannelEncryption?,
            val command: CroneCommand,
            val waitForResponse: Boolean
        ) : ReaderV2Transport.State(),
            ReaderV2Transport.TransportStateWithEncryption {
            override fun toString() = "Sent"
        }

        /**
         * command is nullable while response is not, so a response can be recorded with no command
         * attached.
         */
        class Received(
            override val name: String,
            override val peripheral: Peripheral,
            override val pwConnection: ReaderV2Transport.PwConnection,
            override val rxConnection: ReaderV2Transport.RxConnection,
            override val encryption: ChannelEncryption?,
            val command: CroneCommand?,
            val response: CroneCommand
        ) : ReaderV2Transport.State(),
            ReaderV2Transport.TransportStateWithEncryption {
            override fun toString() = "Received"
        }

        /**
         * Keeps the command that got no reply, alongside the same connections.
         */
        class Timeout(
            override val name: String,
            override val peripheral: Peripheral,
            override val pwConnection: ReaderV2Transport.PwConnection,
            override val rxConnection: ReaderV2Transport.RxConnection,
            override val encryption: ChannelEncryption?,
            val command: CroneCommand
        ) : ReaderV2Transport.State(),
            ReaderV2Transport.TransportStateWithEncryption {
            override fun toString() = "Timeout"
        }

        /**
         * Keeps the command that could not be sent, alongside the same connections.
         */
        class NotSent(
            override val name: String,
            override val peripheral: Peripheral,
            override val pwConnection: ReaderV2Transport.PwConnection,
            override val rxConnection: ReaderV2Transport.RxConnection,
            override val encryption: ChannelEncryption?,
            val command: CroneCommand
        ) : ReaderV2Transport.State(),
            ReaderV2Transport.TransportStateWithEncryption {
            override fun toString() = "NotSent"
        }

        /**
         * Intermediate state for disconnecting
         */
        class DisconnectingFromRx(
            val pwConnection: ReaderV2Transport.PwConnection?,
            val rxConnection: ReaderV2Transport.RxConnection
        ) :
            ReaderV2Transport.State() {
            override fun toString() = "DisconnectingFromRx"
        }

        /**
         * Intermediate state for disconnecting
         */
        class DisconnectingFromPw(
            val pwConnection: ReaderV2Transport.PwConnection,
        ) :
            ReaderV2Transport.State() {
            override fun toString() = "DisconnectingFromPw"
        }

        /**
         * Carries no connection data.
         */
        object CancellingConnectionAttempt : ReaderV2Transport.State() {
            override fun toString() = "CancellingConnectionAttempt"
        }
    }

    /**
     * Groups the pw-stage handles: a reader for the pw characteristic and both a reader and a
     * writer for the cn characteristic.
     */
    class PwConnection(
        val pwReader: CharacteristicValueReader,
        val cnReader: CharacteristicValueReader,
        val cnWriter: CharacteristicValueWriter
    )

    /**
     * Groups the rx-stage handles: a command reader for incoming data and a writer for the tx
     * characteristic.
     */
    class RxConnection(
        val rxReader: CroneCommandReaderV2,
        val txWriter: CharacteristicValueWriter
    )

    /**
     * Common view of any state that owns a PwConnection, together with the name and peripheral.
     */
    interface TransportStateWithPwConnection {
        val name: String
        val peripheral: Peripheral
        val pwConnection: ReaderV2Transport.PwConnection
    }

    /**
     * Adds the RxConnection while keeping the pw-stage fields.
     */
    interface TransportStateWithRxConnection : ReaderV2Transport.TransportStateWithPwConnection {
        val rxConnection: ReaderV2Transport.RxConnection
    }

    /**
     * Top of the chain: Encrypted, Sent, Received, Timeout and NotSent expose all of these fields
     * through this single type.
     */
    interface TransportStateWithEncryption : ReaderV2Transport.TransportStateWithRxConnection {
        val encryption: ChannelEncryption?
    }
}
