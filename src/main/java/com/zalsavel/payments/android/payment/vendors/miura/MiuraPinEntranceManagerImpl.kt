/*
 * Drives online PIN for Miura readers by watching each registered reader's state and answering
 * with commands on the same reader. Registration keeps a tag-to-observer map guarded by the
 * instance lock, ignores other models and rejects duplicate tags. On CheckingOnlinePin the
 * observer either starts a one-by-one PIN command run or hands all commands to online
 * authorisation. Each OnlinePinResponse then appends the latest response and either runs the next
 * command or finishes.
 */
package com.zalsavel.payments.android.payment.vendors.miura

import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.payments.android.payment.vendors.miura.MiuraPinEntranceManager.Command.OnlinePinDone
import com.zalsavel.payments.android.payment.vendors.miura.MiuraPinEntranceManager.Command.RunOnlineAuth
import com.zalsavel.payments.android.payment.vendors.miura.MiuraPinEntranceManager.Command.RunOnlinePinCommand
import com.zalsavel.payments.android.payment.vendors.miura.MiuraPinEntranceManager.State.CheckingOnlinePin
import com.zalsavel.payments.android.payment.vendors.miura.MiuraPinEntranceManager.State.OnlinePinResponse
import com.zalsavel.payments.android.readers.core.Reader
import com.zalsavel.payments.android.readers.core.ReaderModel
import com.zalsavel.payments.android.readers.core.ReaderState
import java.util.LinkedHashMap

internal class MiuraPinEntranceManagerImpl(
    private val eventsLoop: EventsLoop
) : MiuraPinEntranceManager {
    private val observers: LinkedHashMap<String, ReaderStateObserver> = LinkedHashMap()

    override fun register(tag: String, model: ReaderModel, reader: Reader) {
        // Models other than Miura and MiuraContactless get no observer, so forget on their tag
        // does nothing.
        if (model != ReaderModel.Miura &&
            model != ReaderModel.MiuraContactless
        ) return

        val observer = synchronized(this) {
            // Registering a tag twice without forget throws AssertionError and keeps the first
            // observer.
            if (observers.containsKey(tag)) throw AssertionError("Reader with tag '$tag' already registered")
            ReaderStateObserver(reader).also { observers[tag] = it }
        }

        observer.register(eventsLoop)
    }

    override fun forget(tag: String) {
        val observer = synchronized(this) {
            observers.remove(tag)
        }
        // Null for unknown tags, so nothing is detached.
        observer?.unregister()
    }

    private class ReaderStateObserver(private val reader: Reader) {

        private val readerStateObserver = object : StateObserver<ReaderState> {
            override fun onNext(state: ReaderState) {
                when (state) {
                    is CheckingOnlinePin -> onCheckingOnlinePin(state)
                    is OnlinePinResponse -> onOnlinePinResponse(state)
                    else -> return
                }
            }
        }

        fun register(eventsLoop: EventsLoop) {
            reader.state.addObserver(readerStateObserver, eventsLoop)
        }

        fun unregister() {
            reader.state.removeObserver(readerStateObserver)
        }

        private fun onCheckingOnlinePin(state: CheckingOnlinePin) {
            // Only an exact match with CONTEXT_ONLINE_PIN selects the stepwise path; a null or
            // different context sends the whole list to RunOnlineAuth.
            if (state.transactionConfig.context == CONTEXT_ONLINE_PIN) {
                // Starts the stepwise run with the first command and no responses, so the list
                // must hold at least one command here.
                reader.command(
                    RunOnlinePinCommand(
                        transactionId = state.transaction.id,
                        command = state.commands[0],
                        responses = emptyList()
                    )
                )
            } else {
                reader.command(
                    RunOnlineAuth(
                        transactionId = state.transaction.id,
                        commands = state.commands,
                        config = state.transactionConfig
                    )
                )
            }
        }

        private fun onOnlinePinResponse(state: OnlinePinResponse) {
            // With three commands: response r0 gives [r0], size 1 < 3, so commands[1] runs with
            // [r0]. Then r1 gives [r0, r1] and commands[2] runs. Finally r2 gives three responses,
            // and OnlinePinDone carries them all in command order.
            val responses = state.responses + state.response
            if (responses.size < state.commands.size) {
                reader.command(
                    RunOnlinePinCommand(
                        transactionId = state.transaction.id,
                        command = state.commands[responses.size],
                        responses = responses
                    )
                )
            } else {
                reader.command(
                    OnlinePinDone(transactionId = state.transaction.id, responses = responses)
                )
            }
        }
    }
}
