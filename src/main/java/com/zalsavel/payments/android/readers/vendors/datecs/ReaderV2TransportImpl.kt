/*
 * Drives a Bluetooth card reader link as a state machine: public commands and events from two
 * worker threads become Action objects, reduce maps the current State and an Action to the next
 * State, and mutate performs the side effects of each transition. Commands are posted to the
 * events loop, while the pw-monitor and rx-reader threads call action directly as they read
 * characteristic data. mutate starts those threads, writes requests, schedules the 10-second
 * response timeout under the tag and closes characteristics, and it feeds follow-up actions such
 * as Ready, ListenFor and Timeout back through post. A connection goes from Disconnected through
 * ConnectingToPw and ConnectedToPw to ConnectingToRx once the power byte reports power, and
 * ConnectedToRx or Encrypted is the idle state between requests.
 */
package com.zalsavel.payments.android.readers.vendors.datecs

import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.thread.MonitoredThreads
import com.zalsavel.android.commons.util.Log
import com.zalsavel.payments.android.bluetooth.CharacteristicValueReader
import com.zalsavel.payments.android.bluetooth.CharacteristicValueWriter
import com.zalsavel.payments.android.bluetooth.Peripheral
import com.zalsavel.payments.android.bluetooth.StreamableCharacteristic
import com.zalsavel.payments.android.bluetooth.WritableCharacteristic
import com.zalsavel.payments.android.core.DataChunk
import com.zalsavel.payments.android.readers.manager.transport
import com.zalsavel.payments.android.readers.storage.ChannelEncryption
import com.zalsavel.payments.android.readers.vendors.datecs.ReaderV2Transport.Command
import com.zalsavel.payments.android.readers.vendors.datecs.ReaderV2Transport.PwConnection
import com.zalsavel.payments.android.readers.vendors.datecs.ReaderV2Transport.RxConnection
import com.zalsavel.payments.android.readers.vendors.datecs.ReaderV2Transport.State
import com.zalsavel.payments.android.readers.vendors.datecs.ReaderV2Transport.TransportStateWithEncryption
import com.zalsavel.payments.android.readers.vendors.datecs.ReaderV2Transport.TransportStateWithPwConnection
import com.zalsavel.payments.android.readers.vendors.datecs.ReaderV2Transport.TransportStateWithRxConnection
import com.zalsavel.payments.android.readers.vendors.datecs.crone.CroneCommand
import com.zalsavel.payments.android.readers.vendors.datecs.crone.CroneCommandReaderV2
import com.zalsavel.payments.android.readers.vendors.datecs.crone.EncryptedResponseContainer
import com.zalsavel.payments.android.readers.vendors.datecs.crone.PlainResponseContainer
import com.zalsavel.payments.android.readers.vendors.datecs.crone.ResponseContainer
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * The tag names the logger and is the key for the timeout task scheduled on loop, so a matching
 * reply can cancel that task by tag.
 */
internal class ReaderV2TransportImpl(private val tag: String, private val loop: EventsLoop = EventsLoop.transport) :
    ReaderV2Transport {

    private val logger = Log.datecsReaderV2Transport.get(tag)

    /**
     * mutate is passed to the state holder along with the initial Disconnected state; its (old,
     * next) parameters let it run side effects per transition, so reduce stays free of I/O.
     */
    private val _state: MutableState<ReaderV2Transport.State> = MutableState.create(ReaderV2Transport.State.Disconnected, ::mutate)

    override val state: com.zalsavel.android.commons.state.State<ReaderV2Transport.State>
        get() = _state

    /**
     * Maps each public command to its internal Action and posts it, so the reduction happens later
     * on the events loop and not on the caller's thread.
     */
    override fun command(command: Command) {
        logger.d("Scheduling command $command")
        post(when (command) {
            is Command.Connect -> Action.ConnectToPw(command.name, command.peripheral)
            is Command.Disconnect -> Action.Disconnect
            is Command.Send -> Action.Request(command.command, command.hasResponse)
            is Command.Encrypt -> Action.SetEncryption(command.encryption)
            is Command.WakeUp -> Action.WakeUp(command.data)
        })
    }

    /**
     * Runs reduce inside the state update and logs each transition; the worker threads use the
     * result of _state.update to decide whether to keep reading.
     */
    private fun action(action: Action) = _state.update {
        val newState = reduce(it, action)
        logger.d("State: $it -> $newState Action: $action")
        newState
    }

    /**
     * Defers an action to the events loop; mutate uses it for follow-ups so they are reduced after
     * the current transition has finished.
     */
    private fun post(pendingAction: Action) = loop.post { action(pendingAction) }

    /**
     * Dispatches to the overload for the action's concrete type; the when covers the sealed Action
     * class exhaustively, so a new action type needs a branch here before it compiles.
     */
    internal fun reduce(current: State, action: Action): State = when (action) {
        is Action.ConnectToPw -> reduce(current, action)
        is Action.ConnectedToPw -> reduce(current, action)
        is Action.PowerInfo -> reduce(current, action)
        is Action.DisconnectFromPw -> reduce(current, action)
        is Action.ConnectedToRx -> reduce(current, action)
        is Action.DisconnectFromRx -> reduce(current, action)
        is Action.Request -> reduce(current, action)
        is Action.Response -> reduce(current, action)
        is Action.Ready -> reduce(current, action)
        is Action.ListenFor -> reduce(current, action)
        is Action.Timeout -> reduce(current, action)
        is Action.RequestFail -> reduce(current, action)
        is Action.SetEncryption -> reduce(current, action)
        is Action.Disconnect -> reduce(current, action)
        is Action.WakeUp -> reduce(current, action)
        is Action.ListenForPw -> reduce(current, action)
    }

    /**
     * A second connect while a connection exists or is being set up is ignored.
     */
    private fun reduce(current: State, action: Action.ConnectToPw): State = when (current) {
        is State.Disconnected -> State.ConnectingToPw(action.name, action.peripheral)
        else -> current
    }

    /**
     * Bundles the PW reader and the CN reader and writer opened by the monitor thread; in any
     * other state, such as after a cancel, the state is left unchanged.
     */
    private fun reduce(current: State, action: Action.ConnectedToPw): State = when (current) {
        is State.ConnectingToPw -> State.ConnectedToPw(current.name, current.peripheral, PwConnection(action.pwReader, action.cnReader, action.cnWriter))
        else -> current
    }

    /**
     * Raised when the pw-monitor thread ends. With an RX link still open, RX is torn down with a
     * null PW connection because PW is already gone, and DisconnectFromRx then goes straight to
     * Disconnected. A state matching none of these branches is an error.
     */
    private fun reduce(current: State, action: Action.DisconnectFromPw): State = when {
        current is State.CancellingConnectionAttempt -> State.Disconnected
        current is State.ConnectingToPw -> State.Disconnected
        current is State.DisconnectingFromPw -> State.Disconnected
        current is State.DisconnectingFromRx -> State.DisconnectingFromRx(null, current.rxConnection)
        current is TransportStateWithRxConnection -> State.DisconnectingFromRx(null, current.rxConnection)
        current is TransportStateWithPwConnection -> State.Disconnected
        else -> throw InvalidTransitionException(current, action)
    }

    /**
     * Example: 0x31 in ConnectedToPw moves to ConnectingToRx, whose mutate starts the RX thread; a
     * later 0x30 while idle on RX moves to AwaitingForPower, whose mutate closes the RX
     * characteristics. A 0x30 during Sent tears RX down instead, and any other byte is ignored.
     */
    private fun reduce(current: State, action: Action.PowerInfo): State = when (action.info.toInt()) {
        // Reader reports it has no power
        0x30 -> when (current) {
            is State.Sent -> State.DisconnectingFromRx(current.pwConnection, current.rxConnection)
            is State.ConnectedToPw ->
                State.AwaitingForPower(current.name, current.peripheral, current.pwConnection, action.cnValue)
            is TransportStateWithRxConnection ->
                State.AwaitingForPower(current.name, current.peripheral, current.pwConnection, action.cnValue)
            else -> current
        }
        // Reader reports it is powered, data channel can be opened
        0x31 -> when (current) {
            is State.ConnectedToPw -> State.ConnectingToRx(current.name, current.peripheral, current.pwConnection)
            is State.AwaitingForPower -> State.ConnectingToRx(current.name, current.peripheral, current.pwConnection)
            else -> current
        }
        else -> current
    }

    /**
     * Only ConnectingToRx accepts the opened RX reader and TX writer; any other state is returned
     * unchanged.
     */
    private fun reduce(current: State, action: Action.ConnectedToRx): State = when (current) {
        is State.ConnectingToRx -> State.ConnectedToRx(current.name, current.peripheral, current.pwConnection, RxConnection(action.reader, action.writer))
        else -> current
    }

    /**
     * Raised when the rx-reader thread ends. DisconnectingFromRx continues to DisconnectingFromPw
     * when it still holds PW and ends at Disconnected when PW is null; ConnectingToRx falls back
     * to ConnectedToPw so a later 0x31 byte can try RX again. The DisconnectingFromRx branch sits
     * before the TransportStateWithRxConnection branch so its own rule wins if a state matches
     * both.
     */
    private fun reduce(current: State, action: Action.DisconnectFromRx): State = when {
        current is State.ConnectedToPw -> current
        current is State.DisconnectingFromRx -> current.pwConnection?.let {
            State.DisconnectingFromPw(it)
        } ?: State.Disconnected
        current is TransportStateWithRxConnection -> State.DisconnectingFromPw(current.pwConnection)
        current is State.ConnectingToRx -> State.ConnectedToPw(current.name, current.peripheral, current.pwConnection)
        else -> current
    }

    /**
     * Sending is allowed only from an idle state or from Received holding an unsolicited
     * sequence-0 message with no pending request; the new Sent keeps that state's encryption.
     * Example: a seq-0 event arrives while idle and a request comes before its Ready is reduced;
     * the request goes out at once, and that stale Ready is ignored by Sent because it is not the
     * sent command.
     */
    private fun reduce(current: State, action: Action.Request): State = when {
        current is State.Encrypted ->
            State.Sent(current.name, current.peripheral, current.pwConnection, current.rxConnection, current.encryption, action.command, action.waitForResponse)
        current is State.ConnectedToRx -> State.Sent(current.name, current.peripheral, current.pwConnection, current.rxConnection, null, action.command, action.waitForResponse)
        current is State.Received -> when {
            current.command == null && current.response.sequence == 0.toShort() -> State.Sent(current.name, current.peripheral, current.pwConnection, current.rxConnection, current.encryption, action.command, action.waitForResponse)
            else -> throw InvalidTransitionException(current, action)
        }
        // A request while the reader reports no power tears the PW link down instead of waiting.
        current is State.AwaitingForPower -> State.DisconnectingFromPw(current.pwConnection)
        // Requests during teardown are dropped without error.
        current is State.DisconnectingFromRx || current is State.DisconnectingFromPw || current is State.Disconnected -> current
        else -> throw InvalidTransitionException(current, action)
    }

    /**
     * Responses are ignored while awaiting power or disconnecting. Otherwise a failed validity
     * check or a nonzero status drops the RX link, an encrypted container is decrypted, and the
     * decoded command is then matched against the pending request.
     */
    private fun reduce(current: State, action: Action.Response): State = when {
        current is State.AwaitingForPower || current is State.DisconnectingFromRx || current is State.DisconnectingFromPw -> current
        current is TransportStateWithRxConnection -> {
            val response = action.response

            when {
                !response.isValid -> {
                    logger.e("Invalid CRC in received container")
                    State.DisconnectingFromRx(current.pwConnection, current.rxConnection)
                }
                response.status != 0 -> {
                    logger.e("Unmanageable error received from peripheral ${response.status}")
                    State.DisconnectingFromRx(current.pwConnection, current.rxConnection)
                }
                else -> {
                    val command = when (response) {
                        is EncryptedResponseContainer -> {
                            // Encrypted containers are accepted only in states that carry
                            // encryption and have it set; in every other case the return leaves
                            // reduce early with an RX teardown.
                            when (current) {
                                is TransportStateWithEncryption ->
                                    current.encryption?.let {
                                        response.decrypt(it).toCommand()
                                    } ?: run {
                                        logger.e("Encrypted command received while encryption is not set to current state [${current.javaClass.simpleName}]")
                                        return State.DisconnectingFromRx(current.pwConnection, current.rxConnection)
                                    }
                                else -> {
                                    logger.e("Encrypted command received while we don't have encrypted connection [${current.javaClass.simpleName}]")
                                    return State.DisconnectingFromRx(current.pwConnection, current.rxConnection)
                                }
                            }
                        }
                        is PlainResponseContainer -> response.toCommand()
                        else -> throw AssertionError("Unsupported container type ${response.javaClass}")
                    }

                    logger.d("App <- Reader $command")

                    // Received keeps a request in its command field only while a reply to it is
                    // still awaited; otherwise the message is treated as unsolicited.
                    when {
                        current is State.ConnectedToRx ->
                            State.Received(current.name, current.peripheral, current.pwConnection, current.rxConnection, null, null, command)
                        current is State.Encrypted ->
                            State.Received(current.name, current.peripheral, current.pwConnection, current.rxConnection, current.encryption, null, command)
                        // A request sent without waitForResponse is not kept, so the incoming
                        // message counts as unsolicited.
                        current is State.Sent ->
                            State.Received(current.name, current.peripheral, current.pwConnection, current.rxConnection, current.encryption, if (current.waitForResponse) current.command else null, command)
                        // A second message arrives before the first one's Ready was reduced. If
                        // the first message already answered the request (equal sequence), the
                        // request is dropped; otherwise it stays pending. Example: request seq 5,
                        // then messages seq 0 and seq 5 arrive: command stays 5 after the seq-0
                        // message.
                        current is State.Received ->
                            when {
                                current.command?.sequence == current.response.sequence ->
                                    State.Received(current.name, current.peripheral, current.pwConnection, current.rxConnection, current.encryption, null, command)
                                else ->
                                    State.Received(current.name, current.peripheral, current.pwConnection, current.rxConnection, current.encryption, current.command, command)
                            }
                        // After a failed write, a sequence-0 message is treated as unsolicited,
                        // while a reply carrying the failed request's sequence drops the RX link.
                        current is State.NotSent -> when {
                            command.sequence == 0.toShort() ->
                                State.Received(current.name, current.peripheral, current.pwConnection, current.rxConnection, current.encryption, null, command)
                            current.command.sequence == command.sequence ->
                                State.DisconnectingFromRx(current.pwConnection, current.rxConnection)
                            else -> throw InvalidTransitionException(current, action)
                        }
                        // After a timeout, late replies are discarded; the Ready(null) posted by
                        // mutate returns the link to idle.
                        current is State.Timeout -> current
                        else -> throw InvalidTransitionException(current, action)
                    }
                }
            }
        }
        else -> throw AssertionError("Received command in unappropriated state")
    }

    /**
     * Ready returns to idle: Encrypted when encryption is set, ConnectedToRx when not. The
     * identity check (===) against the message or command it was posted for keeps a stale Ready
     * from ending a newer exchange; Timeout and NotSent accept any Ready because mutate posts
     * Ready(null) for them.
     */
    private fun reduce(current: State, action: Action.Ready) = when {
        current is State.Received -> when {
            action.command === current.response -> current.encryption?.let { State.Encrypted(current.name, current.peripheral, current.pwConnection, current.rxConnection, it) }
                    ?: State.ConnectedToRx(current.name, current.peripheral, current.pwConnection, current.rxConnection)
            else -> current
        }
        current is State.Timeout -> current.encryption?.let { State.Encrypted(current.name, current.peripheral, current.pwConnection, current.rxConnection, it) }
                ?: State.ConnectedToRx(current.name, current.peripheral, current.pwConnection, current.rxConnection)
        current is State.NotSent -> current.encryption?.let { State.Encrypted(current.name, current.peripheral, current.pwConnection, current.rxConnection, it) }
                ?: State.ConnectedToRx(current.name, current.peripheral, current.pwConnection, current.rxConnection)
        // Only a request written without waitForResponse gets a Ready right after the write, so a
        // matching Ready for a request that awaits a reply is rejected.
        current is State.Sent -> when {
            action.command === current.command -> when {
                current.waitForResponse -> throw InvalidTransitionException(current, action)
                else -> current.encryption?.let { State.Encrypted(current.name, current.peripheral, current.pwConnection, current.rxConnection, it) }
                        ?: State.ConnectedToRx(current.name, current.peripheral, current.pwConnection, current.rxConnection)
            }
            else -> current
        }
        // A Ready while already idle, unpowered or tearing down changes nothing.
        current is State.Encrypted || current is State.ConnectedToRx || current is State.AwaitingForPower ||
                current is State.DisconnectingFromRx || current is State.DisconnectingFromPw || current is State.Disconnected -> current
        else -> throw InvalidTransitionException(current, action)
    }

    /**
     * ListenFor is posted when a received message does not answer the pending request, and it
     * restores Sent with waitForResponse true for that same request. mutate does not rewrite the
     * request on this Received-to-Sent move, and the 10-second timer scheduled at the first write
     * keeps running.
     */
    private fun reduce(current: State, action: Action.ListenFor) = when {
        current is State.AwaitingForPower || current is State.DisconnectingFromRx || current is State.DisconnectingFromPw || current is State.Disconnected -> current
        current is State.Received -> when {
            current.response === action.response -> State.Sent(current.name, current.peripheral, current.pwConnection, current.rxConnection, current.encryption, action.command, true)
            else -> current
        }
        else -> throw InvalidTransitionException(current, action)
    }

    /**
     * Only the timer of the request now in Sent counts; a timer that fires after the state moved
     * on, or for another request, changes nothing.
     */
    private fun reduce(current: State, action: Action.Timeout): State = when {
        current is State.Sent -> when {
            current.command === action.command -> State.Timeout(current.name, current.peripheral, current.pwConnection, current.rxConnection, current.encryption, current.command)
            else -> current
        }
        else -> current
    }

    /**
     * RequestFail comes from a failed write in mutate; Sent becomes NotSent, whose mutate posts
     * Ready(null) to return to idle.
     */
    private fun reduce(current: State, action: Action.RequestFail) = when (current) {
        is State.Sent -> State.NotSent(current.name, current.peripheral, current.pwConnection, current.rxConnection, current.encryption, current.command)
        is State.AwaitingForPower, is State.Disconnected,
        is State.DisconnectingFromRx, is State.DisconnectingFromPw -> current
        else -> throw InvalidTransitionException(current, action)
    }

    /**
     * Encryption is set only while idle on an unencrypted RX link; in every other state, Encrypted
     * included, the action leaves the state unchanged.
     */
    private fun reduce(current: State, action: Action.SetEncryption) = when (current) {
        is State.ConnectedToRx -> State.Encrypted(current.name, current.peripheral, current.pwConnection, current.rxConnection, action.encryption)
        else -> current
    }

    /**
     * Wake-up data is accepted only while waiting for power; with an RX link up it is ignored, and
     * any other state is an error.
     */
    private fun reduce(current: State, action: Action.WakeUp): State = when (current) {
        is State.AwaitingForPower -> State.WakingUp(current.name, current.peripheral, current.pwConnection, current.cnValue, action.data)
        is TransportStateWithRxConnection -> current
        else -> throw InvalidTransitionException(current, action)
    }

    /**
     * Posted by mutate after the wake-up bytes are written; it returns to AwaitingForPower with
     * the same CN value to wait for the next power byte.
     */
    private fun reduce(current: State, action: Action.ListenForPw) = when (current) {
        is State.WakingUp -> State.AwaitingForPower(current.name, current.peripheral, current.pwConnection, current.cnValue)
        is State.DisconnectingFromRx, is State.DisconnectingFromPw, is State.Disconnected -> current
        else -> throw InvalidTransitionException(current, action)
    }

    /**
     * Tears down from the outermost open link, RX before PW. An attempt with no PW link yet
     * becomes CancellingConnectionAttempt, which the monitor thread's DisconnectFromPw later turns
     * into Disconnected.
     */
    private fun reduce(current: State, action: Action.Disconnect): State = when {
        current is State.DisconnectingFromRx || current is State.DisconnectingFromPw || current is State.Disconnected ||
                current is State.CancellingConnectionAttempt -> current
        current is TransportStateWithRxConnection -> State.DisconnectingFromRx(current.pwConnection, current.rxConnection)
        current is TransportStateWithPwConnection -> State.DisconnectingFromPw(current.pwConnection)
        current is State.ConnectingToPw -> State.CancellingConnectionAttempt
        else -> State.Disconnected
    }

    /**
     * Side effects for a transition from old to next. Several branches check old so they act once
     * per entry into a state: re-entering ConnectingToPw, ConnectingToRx or DisconnectingFromPw
     * throws, and DisconnectingFromRx closes RX only on first entry.
     */
    internal fun mutate(old: State, next: State) {
        when (next) {
            is State.Disconnected -> {}
            is State.Received -> when (next.command) {
                // No pending request means the message is unsolicited, so Ready returns to idle
                // right away.
                null -> post(Action.Ready(next.response))
                else -> when {
                    // The reply matches the request, so the timeout scheduled under tag is
                    // cancelled before returning to idle. Example: request seq 7 with reply seq 7
                    // cancels; a reply seq 0 instead posts ListenFor and the timer keeps running.
                    next.command.sequence == next.response.sequence -> {
                        loop.cancel(tag)
                        post(Action.Ready(next.response))
                    }
                    else -> post(Action.ListenFor(next.command, next.response))
                }
            }
            is State.ConnectingToPw -> when (old) {
                is State.ConnectingToPw -> throw AssertionError("The state transition is not allowed")
                else -> {
                    // The thread is created unstarted and then started; its name joins the
                    // connection name with this instance's hash code.
                    MonitoredThreads.thread("${next.name}-${hashCode()}-pw-monitor", start = false) {
                        doReadPowerState(next.peripheral)
                    }.start()
                }
            }
            is State.ConnectingToRx -> when (old) {
                is State.ConnectingToRx -> throw AssertionError("The state transition is not allowed")
                else -> {
                    MonitoredThreads.thread("${next.name}-${hashCode()}-rx-reader", start = false) {
                        doReadData(next.peripheral)
                    }.start()
                }
            }
            is State.Sent -> when {
                // The write happens only on entry to Sent from an idle state, so the
                // Received-to-Sent move made by ListenFor does not send the request a second time.
                old is State.ConnectedToRx || old is State.Encrypted || (old is State.Received && old.command == null) -> {

                    logger.d("App -> Reader ${next.command}")

                    try {
                        // The command is encrypted with the state's encryption, which is null on a
                        // plain link, and then written to TX.
                        next.command.encrypt(next.encryption, 0).write(next.rxConnection.txWriter)

                        when {
                            next.waitForResponse -> {
                                // Waits at most 10 seconds for a reply; the task is keyed by tag
                                // so the Received branch can cancel it when a matching reply
                                // arrives.
                                loop.schedule(tag, 10, TimeUnit.SECONDS) { post(Action.Timeout(next.command)) }
                            }
                            else -> post(Action.Ready(next.command))
                        }

                    } catch (e: IOException) {
                        logger.e("Error sending data", e)
                        // A failed write moves Sent to NotSent instead of disconnecting.
                        post(Action.RequestFail)
                    }
                }
                else -> {}
            }
            is State.WakingUp -> try {
                // Wake-up bytes go to the CN characteristic, not to TX.
                next.pwConnection.cnWriter.write(DataChunk.wrap(next.command))
                post(Action.ListenForPw)
            } catch (e: IOException) {
                logger.e("Error sending waking up sequence", e)
                // A failed wake-up write tears the whole connection down.
                post(Action.Disconnect)
            }
            is State.Timeout, is State.NotSent -> post(Action.Ready(null))
            is State.DisconnectingFromRx -> {
                // Closing RX only on first entry keeps the reader and writer from being closed
                // twice; re-entry is accepted only with a null PW connection, as produced by
                // DisconnectFromPw.
                when (old) {
                    is State.DisconnectingFromRx -> if (next.pwConnection != null) {
                        throw AssertionError()
                    }
                    else -> {
                        next.rxConnection.let {
                            it.rxReader.close()
                            it.txWriter.close()
                        }
                    }
                }
            }
            is State.DisconnectingFromPw -> {
                // Closes the PW reader and both CN handles once; entering this state a second time
                // is treated as an error.
                when (old) {
                    is State.DisconnectingFromPw -> throw AssertionError()
                    else -> {
                        next.pwConnection.let {
                            it.pwReader.close()
                            it.cnReader.close()
                            it.cnWriter.close()
                        }
                    }
                }
            }
            is State.AwaitingForPower -> {
                // When power is lost with RX open, only the RX handles are closed; PW stays open,
                // so a later 0x31 byte can reopen RX.
                when (old) {
                    is TransportStateWithRxConnection -> old.rxConnection.let {
                        it.rxReader.close()
                        it.txWriter.close()
                    }
                    else -> {}
                }
            }
            else -> {}
        }
    }

    /**
     * Runs on the pw-monitor thread. It finds the main service, opens a reader on CN and reads its
     * value once, opens a writer on the same characteristic and a reader on PW, then reports
     * ConnectedToPw. Each one-byte PW chunk becomes a PowerInfo carrying the CN value, and other
     * chunk sizes are logged and skipped. DisconnectFromPw is reported once reading stops or an
     * I/O or security error is caught.
     */
    private fun doReadPowerState(peripheral: Peripheral) {
        logger.d("Starting power state reader thread")

        // Held outside the try so the catch block can close it.
        var cnReader: CharacteristicValueReader? = null

        try {
            peripheral.services.firstOrNull { it.uuid == DATECS_V2_MAIN_SERVICE_UUID }?.let { service ->
                service.characteristics?.firstOrNull { it.uuid == DATECS_V2_CHARACTERISTIC_CN }?.let { cnCharacteristic ->
                    (cnCharacteristic as? StreamableCharacteristic)?.newReader().let { cnR ->
                        cnReader = cnR
                        cnR?.read()?.copyOfRange().let { bs ->
                            (cnCharacteristic as? WritableCharacteristic)?.newWriter().let { w ->
                                if (bs != null && cnR != null && w != null) {
                                    service.characteristics?.firstOrNull { it.uuid == DATECS_V2_CHARACTERISTIC_PW }?.let { pwCharacteristic ->
                                        (pwCharacteristic as? StreamableCharacteristic)?.newReader()?.let { pwReader ->
                                            pwReader.use {
                                                logger.d("Connection to PW is established")

                                                // The reduction runs on this thread, not on the
                                                // events loop; chunks are read only when action
                                                // reports true, and otherwise the PW reader is
                                                // closed at once.
                                                if (action(Action.ConnectedToPw(it, cnR, w))) {
                                                    // ChunkReaderAction supplies successive PW chunks
                                                    // until it yields null, which ends the sequence.
                                                    generateSequence(ChunkReaderAction(it))
                                                            .map { logger.d("New power info: $it"); it }
                                                            .filter { it.size == 1 }
                                                            .map { Action.PowerInfo(it.get(0), bs!!) }
                                                            .forEach { action(it) }
                                                } else it.close()
                                            }
                                        }
                                    }
                                } else {
                                    // The CN value, reader or writer is missing, so whatever was
                                    // opened is closed.
                                    cnR?.close()
                                    w?.close()
                                    logger.e("Can't get CN characteristic value")
                                }
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // Only I/O and security errors are handled here; any other exception propagates out of
            // the thread without reporting DisconnectFromPw.
            when (e) {
                is IOException, is SecurityException -> {
                    logger.e("PW characteristic closed", e)
                    cnReader?.close()
                }
                else -> throw e
            }
        }

        action(Action.DisconnectFromPw)

        logger.d("Finishing power state reader thread")
    }

    /**
     * Runs on the rx-reader thread. It opens a TX writer and an RX reader wrapped in
     * CroneCommandReaderV2 on the main service, reports ConnectedToRx, then turns each command
     * read into a Response action until read returns null or throws. It ends by reporting
     * DisconnectFromRx, which moves the state machine toward teardown or back to ConnectedToPw.
     */
    private fun doReadData(peripheral: Peripheral) {

        logger.d("Starting RX reader thread")

        // Kept outside the try so the catch block can close a writer opened before the failure.
        var openedWriter: CharacteristicValueWriter? = null

        // Yields the writer and reader as a pair; either is null when its characteristic is
        // missing or of the wrong kind, and both are null after a caught error.
        var (writer, reader) = try {
            peripheral.services.firstOrNull { it.uuid == DATECS_V2_MAIN_SERVICE_UUID }.let {
                it?.characteristics?.firstOrNull { it.uuid == DATECS_V2_CHARACTERISTIC_TX }.let {
                    (it as? WritableCharacteristic)?.newWriter()
                }.let { t ->
                    openedWriter = t
                    it?.characteristics?.firstOrNull { it.uuid == DATECS_V2_CHARACTERISTIC_RX }.let {
                        (it as? StreamableCharacteristic)?.let { CroneCommandReaderV2(it.newReader()) }
                    }.let { r ->
                        t to r
                    }
                }
            }
        } catch (e: Exception) {
            when (e) {
                is IOException, is SecurityException -> {
                    logger.e("Can't open RX or TX characteristic", e)
                    openedWriter?.close()
                    null to null
                }
                else -> throw e
            }
        }

        val w = writer
        val r = reader

        when {
            // Without a writer nothing was opened; without a reader only the writer needs closing.
            w == null -> {}
            r == null -> w.close()
            else -> {
                logger.d("Connections to RX and TX are established")
                when {
                    // Responses are reduced directly on this thread in arrival order; an
                    // IOException only ends the loop.
                    action(Action.ConnectedToRx(r, w)) -> try {
                        generateSequence { r.read() }
                                .map { Action.Response(it) }
                                .forEach(::action)
                    } catch (e: IOException) {
                        logger.e("Error while reading from RX", e)
                    }
                    else -> {
                        logger.d("Reader is in wrong state. Closing RX and TX characteristics")
                        r.close()
                        w.close()
                    }
                }
            }
        }

        logger.d("Stopping RX reader thread")

        action(Action.DisconnectFromRx)
    }

    /**
     * Internal events of the state machine; each toString gives only the type name, so logs do not
     * print the connections or bytes an action carries.
     */
    sealed class Action {
        class ConnectToPw(val name: String, val peripheral: Peripheral) : Action() {
            override fun toString() = "ConnectToPw"
        }

        class ConnectedToPw(val pwReader: CharacteristicValueReader, val cnReader: CharacteristicValueReader, val cnWriter: CharacteristicValueWriter) : Action() {
            override fun toString() = "ConnectedToPw"
        }

        object DisconnectFromPw : Action() {
            override fun toString() = "DisconnectFromPw"
        }

        class ConnectedToRx(val reader: CroneCommandReaderV2, val writer: CharacteristicValueWriter) : Action() {
            override fun toString() = "ConnectedToRx"
        }

        object DisconnectFromRx : Action() {
            override fun toString() = "DisconnectFromRx"
        }

        class SetEncryption(val encryption: ChannelEncryption) : Action() {
            override fun toString() = "SetEncryption"
        }

        /**
         * info is the byte read from PW, and cnValue is the CN characteristic value read once when
         * the monitor thread started.
         */
        class PowerInfo(val info: Byte, val cnValue: ByteArray) : Action() {
            override fun toString() = "PowerInfo"
        }

        class Request(val command: CroneCommand, val waitForResponse: Boolean) : Action() {
            override fun toString() = "Request"
        }

        class Response(val response: ResponseContainer) : Action() {
            override fun toString() = "Response"
        }

        class Timeout(val command: CroneCommand) : Action() {
            override fun toString() = "Timeout"
        }

        object RequestFail : Action() {
            override fun toString() = "RequestFail"
        }

        /**
         * command is the message or request this Ready was posted for, or null after a timeout or
         * failed write; reduce compares it by identity.
         */
        class Ready(val command: CroneCommand?) : Action() {
            override fun toString() = "Ready"
        }

        /**
         * command is the pending request, and response is the received message that did not answer
         * it.
         */
        class ListenFor(val command: CroneCommand, val response: CroneCommand) : Action() {
            override fun toString() = "ListenFor"
        }

        class WakeUp(val data: ByteArray) : Action() {
            override fun toString() = "WakeUp"
        }

        object ListenForPw : Action() {
            override fun toString() = "ListenForPw"
        }

        object Disconnect : Action() {
            override fun toString() = "Disconnect"
        }
    }

    /**
     * Extends AssertionError, an Error rather than an Exception, so the catch (e: Exception)
     * blocks in the reader threads do not catch it.
     */
    private class InvalidTransitionException(current: ReaderV2Transport.State, action: Action) : AssertionError("Action $action is not supported in state $current")
}
