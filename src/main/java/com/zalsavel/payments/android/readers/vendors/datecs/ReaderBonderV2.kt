/*
 * Pairs a card reader through a state machine and stores the encryption secret it produces. Public
 * actions are posted to the events loop, and reader state changes are turned into internal Actions
 * by the observer. Both reach actionInternal, which reduces the current State to a new one and
 * logs the transition. The mutate callback then sends the reader the commands for the newly
 * entered state and publishes a coarser ReaderBonder.State. One secretGenerator carries keys,
 * nonces and the shared secret from step to step, so its calls follow the order in which the
 * states are entered.
 */
package com.zalsavel.payments.android.readers.vendors.datecs

import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.Log
import com.zalsavel.payments.android.readers.core.CardReaderInfo
import com.zalsavel.payments.android.readers.core.Reader
import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.manager.ManagerReaderCommand
import com.zalsavel.payments.android.readers.manager.ReadersManager
import com.zalsavel.payments.android.readers.pairing.ReaderBonder
import com.zalsavel.payments.android.readers.storage.EncryptionKeysStorage
import com.zalsavel.payments.android.readers.vendors.datecs.ReaderBonderV2.State.*

internal class ReaderBonderV2(private val manager: ReadersManager,
                     private val keysStorage: EncryptionKeysStorage,
                     private val eventsLoop: EventsLoop,
                     private val tag: String,
                     private val readerFactory: () -> Reader,
                     initialState: State = Initial) : ReaderBonder {

    // One generator per bonder. It keeps the local and remote keys, confirm values and nonce
    // between steps. Failed and Done never change again, so an instance runs at most one pairing.
    private val secretGenerator = keysStorage.secretGenerator()

    // Starts as Initial whatever initialState is passed, and is only changed from mutate. So it
    // shows the mapped value only after the first transition.
    override val state = MutableState.create<ReaderBonder.State>(ReaderBonder.State.Initial)

    // Public entry point. The action is queued on the events loop rather than reduced on the
    // caller's thread.
    override fun action(action: ReaderBonder.Action) {
        post(Action.ReaderBonderAction(action))
    }

    // Translates reader states into bonder Actions. Reader states not listed fall to the else
    // branch and are ignored. The DisplayingCheckValue code comes from
    // secretGenerator.confirmCode(), not from the reader state.
    private val readerStateObserver = object : StateObserver<ReaderState> {
        override fun onNext(state: ReaderState) {
            when (state) {
                is DatecsReader.State.Unauthorized -> actionInternal(Action.Connected)
                is DatecsReader.State.PairingStarted -> actionInternal(Action.PairingStarted(state.key))
                is DatecsReader.State.ConfirmShared -> actionInternal(Action.ConfirmShared(state.confirm))
                is DatecsReader.State.NonceShared -> actionInternal(Action.NonceShared(state.nonce))
                is DatecsReader.State.DisplayingCheckValue -> actionInternal(Action.DisplayingCheckValue(secretGenerator.confirmCode()))
                is DatecsReader.State.CheckValueConfirmed -> actionInternal(Action.CheckValueConfirmed)
                is DatecsReader.State.CheckValueRejected -> actionInternal(Action.CheckValueRejected)
                is DatecsReader.State.CheckValueTimeout -> actionInternal(Action.CheckValueTimeout)
                is DatecsReader.State.PairingFinished -> actionInternal(Action.PairingFinished)
                is DatecsReader.State.Unknown -> actionInternal(Action.ReaderUnknown)
                is DatecsReader.State.NotConfigured -> actionInternal(Action.ReaderInfo(state.info))
                is ReaderState.FallingInSleep -> actionInternal(Action.ConnectionLost)
                is ReaderState.Sleeping -> actionInternal(Action.ConnectionLost)
                is ReaderState.Disconnecting -> actionInternal(Action.ConnectionLost)
                is ReaderState.Disconnected -> actionInternal(Action.ConnectionLost)
                is ReaderState.Invalid -> actionInternal(Action.InvalidHardware)
                else -> Unit
            }
        }
    }

    private fun post(action: Action) { eventsLoop.post { actionInternal(action) } }

    // Reduces and stores one action. The observer calls it directly, while public actions and
    // failures raised in mutate arrive through post.
    internal fun actionInternal(action: Action) {
        stateInternal.update { state ->
            val newState = state.reduce(action)

            Log.datecsV2Bonder.d("State: $state -> $newState. Action: $action")

            newState
        }
    }

    // Created with mutate as its callback, so every update through actionInternal also runs the
    // side effects of the new state.
    internal val stateInternal = MutableState.create<State>(initialState, this::mutate)

    // Each pairing step holds the reader through ReaderHolder, plus the remote value its side
    // effect in mutate consumes.
    sealed class State {
        object Initial : State() {
            override fun toString() = "Initial"
        }

        class Connecting(override val reader: Reader) : State(), ReaderHolder {
            override fun toString() = "Connecting"
        }

        class StartingPairing(override val reader: Reader) : State(), ReaderHolder {
            override fun toString() = "StartingPairing"
        }

        // key is the reader's public key from the PairingStarted reader state. mutate passes it to
        // secretGenerator.remotePublicKey.
        class SharingConfirm(val key: ByteArray, override val reader: Reader) : State(), ReaderHolder {
            override fun toString() = "SharingConfirm"
        }

        // confirm is the reader's confirm value. mutate hands it to
        // secretGenerator.remoteConfirmValue before sending the local nonce.
        class SharingNonce(val confirm: ByteArray, override val reader: Reader) : State(), ReaderHolder {
            override fun toString() = "SharingNonce"
        }

        // nonce is the reader's nonce. mutate checks it with secretGenerator.validate.
        class StartingCodeComparison(val nonce: ByteArray, override val reader: Reader) : State(), ReaderHolder {
            override fun toString() = "StartingCodeComparison"
        }

        // code is computed locally by secretGenerator.confirmCode() and shown to the user through
        // the public ConfirmCode state.
        class ConfirmCode(val code: Int, override val reader: Reader) : State(), ReaderHolder {
            override fun toString() = "ConfirmCode"
        }

        // Keeps the same code as ConfirmCode, so the public state shows an unchanged value while
        // the reader confirms.
        class ConfirmCodeOnReader(val code: Int, override val reader: Reader) : State(), ReaderHolder {
            override fun toString() = "ConfirmCodeOnReader"
        }

        class Finalizing(override val reader: Reader) : State(), ReaderHolder {
            override fun toString() = "Finalizing"
        }

        class SetEncryption(override val reader: Reader) : State(), ReaderHolder {
            override fun toString() = "SetEncryption"
        }

        class FetchingInfo(override val reader: Reader) : State(), ReaderHolder {
            override fun toString() = "FetchingInfo"
        }

        // Holds the reader but does not implement ReaderHolder. Moving here from FetchingInfo
        // therefore stops observing the reader without sending Disconnect, and the reader goes to
        // the manager.
        class Done(val tag: String, val reader: Reader, val info: CardReaderInfo) : State() {
            override fun toString() = "Done($tag)"
        }

        class Failed(val error: ReaderBonder.Error) : State() {
            override fun toString() = "Failed($error)"
        }
    }

    // ReaderBonderAction wraps caller requests. Failed is posted from mutate when a local check
    // fails. The other actions come from reader states through readerStateObserver.
    sealed class Action {
        class ReaderBonderAction(val action: ReaderBonder.Action) : Action() {
            override fun toString() = "ReaderBonderAction[$action]"
        }
        object Connected : Action() {
            override fun toString() = "Connected"
        }
        object ConnectionLost : Action() {
            override fun toString() = "ConnectionLost"
        }
        object InvalidHardware : Action() {
            override fun toString() = "InvalidHardware"
        }
        class PairingStarted(val key: ByteArray) : Action() {
            override fun toString() = "PairingStarted"
        }
        class ConfirmShared(val confirm: ByteArray) : Action() {
            override fun toString() = "ConfirmShared"
        }
        class NonceShared(val nonce: ByteArray) : Action() {
            override fun toString() = "NonceShared"
        }
        class DisplayingCheckValue(val code: Int) : Action() {
            override fun toString() = "DisplayingCheckValue"
        }
        object CheckValueConfirmed : Action() {
            override fun toString() = "CheckValueConfirmed"
        }
        object CheckValueRejected : Action() {
            override fun toString() = "CheckValueRejected"
        }
        object CheckValueTimeout : Action() {
            override fun toString() = "CheckValueTimeout"
        }
        object PairingFinished : Action() {
            override fun toString() = "PairingFinished"
        }
        object ReaderUnknown : Action() {
            override fun toString() = "ReaderUnknown"
        }
        class ReaderInfo(val info: CardReaderInfo) : Action() {
            override fun toString() = "ReaderInfo[${info.name}]"
        }
        class Failed(val error: ReaderBonder.Error) : Action() {
            override fun toString() = "ReaderInfo[$error]"
        }
    }

    // Dispatches to the subtype reducer, because the smart cast in each branch selects the more
    // specific extension. The when is exhaustive over the sealed class, so a new State needs a
    // branch here and in mutate's mapping.
    private fun State.reduce(action: Action): State =
        when (this) {
            is Initial -> reduce(action)
            is Connecting -> reduce(action)
            is StartingPairing -> reduce(action)
            is SharingConfirm -> reduce(action)
            is SharingNonce -> reduce(action)
            is StartingCodeComparison -> reduce(action)
            is ConfirmCode -> reduce(action)
            is ConfirmCodeOnReader -> reduce(action)
            is Finalizing -> reduce(action)
            is SetEncryption -> reduce(action)
            is FetchingInfo -> reduce(action)
            is Failed -> reduce(action)
            is Done -> reduce(action)
        }

    // Only Start and Stop are accepted. Start builds the reader through readerFactory inside the
    // reducer, and any reader event before Start throws UnsupportedTransitionError.
    private fun Initial.reduce(action: Action): State =
        if (action is Action.ReaderBonderAction) {
            // Stop before Start fails with Cancelled. No reader exists yet, so mutate has nothing
            // to disconnect.
            when (action.action) {
                ReaderBonder.Action.Start -> Connecting(readerFactory())
                ReaderBonder.Action.Stop -> Failed(ReaderBonder.Error.Cancelled)
                else -> throw UnsupportedTransitionError(this, action)
            }
        } else {
            throw UnsupportedTransitionError(this, action)
        }

    // Every non-terminal reducer follows the same pattern. Stop gives Cancelled, ConnectionLost
    // gives TransportError and InvalidHardware gives InvalidHardware; any other action throws.
    private fun Connecting.reduce(action: Action): State =
        if (action is Action.ReaderBonderAction) {
            if (action.action == ReaderBonder.Action.Stop) {
                Failed(ReaderBonder.Error.Cancelled)
            } else {
                throw UnsupportedTransitionError(this, action)
            }
        } else if (action is Action.Connected) {
            StartingPairing(reader)
        } else if (action is Action.ConnectionLost) {
            Failed(ReaderBonder.Error.TransportError)
        } else if (action is Action.InvalidHardware) {
            Failed(ReaderBonder.Error.InvalidHardware)
        } else {
            throw UnsupportedTransitionError(this, action)
        }

    private fun StartingPairing.reduce(action: Action): State =
        if (action is Action.ReaderBonderAction) {
            if (action.action == ReaderBonder.Action.Stop) {
                Failed(ReaderBonder.Error.Cancelled)
            } else {
                throw UnsupportedTransitionError(this, action)
            }
        } else if (action is Action.PairingStarted) {
            SharingConfirm(action.key, reader)
        } else if (action is Action.Failed) {
            Failed(action.error)
        } else if (action is Action.ConnectionLost) {
            Failed(ReaderBonder.Error.TransportError)
        } else if (action is Action.InvalidHardware) {
            Failed(ReaderBonder.Error.InvalidHardware)
        } else {
            throw UnsupportedTransitionError(this, action)
        }

    private fun SharingConfirm.reduce(action: Action): State =
        if (action is Action.ReaderBonderAction) {
            if (action.action == ReaderBonder.Action.Stop) {
                Failed(ReaderBonder.Error.Cancelled)
            } else {
                throw UnsupportedTransitionError(this, action)
            }
        } else if (action is Action.ConfirmShared) {
            SharingNonce(action.confirm, reader)
        } else if (action is Action.Failed) {
            Failed(action.error)
        } else if (action is Action.ConnectionLost) {
            Failed(ReaderBonder.Error.TransportError)
        } else if (action is Action.InvalidHardware) {
            Failed(ReaderBonder.Error.InvalidHardware)
        } else {
            throw UnsupportedTransitionError(this, action)
        }

    private fun SharingNonce.reduce(action: Action): State =
        if (action is Action.ReaderBonderAction) {
            if (action.action == ReaderBonder.Action.Stop) {
                Failed(ReaderBonder.Error.Cancelled)
            } else {
                throw UnsupportedTransitionError(this, action)
            }
        } else if (action is Action.NonceShared) {
            StartingCodeComparison(action.nonce, reader)
        } else if (action is Action.Failed) {
            Failed(action.error)
        } else if (action is Action.ConnectionLost) {
            Failed(ReaderBonder.Error.TransportError)
        } else if (action is Action.InvalidHardware) {
            Failed(ReaderBonder.Error.InvalidHardware)
        } else {
            throw UnsupportedTransitionError(this, action)
        }

    private fun StartingCodeComparison.reduce(action: Action): State =
        if (action is Action.ReaderBonderAction) {
            if (action.action == ReaderBonder.Action.Stop) {
                Failed(ReaderBonder.Error.Cancelled)
            } else {
                throw UnsupportedTransitionError(this, action)
            }
        } else if (action is Action.DisplayingCheckValue) {
            ConfirmCode(action.code, reader)
        } else if (action is Action.Failed) {
            Failed(action.error)
        } else if (action is Action.ConnectionLost) {
            Failed(ReaderBonder.Error.TransportError)
        } else if (action is Action.InvalidHardware) {
            Failed(ReaderBonder.Error.InvalidHardware)
        } else {
            throw UnsupportedTransitionError(this, action)
        }

    // Waits for the user. The public ConfirmCode action moves on to reader-side confirmation,
    // while the reader can still reject the code or time out first.
    private fun ConfirmCode.reduce(action: Action): State =
        if (action is Action.ReaderBonderAction) {
            if (action.action == ReaderBonder.Action.Stop) {
                Failed(ReaderBonder.Error.Cancelled)
            } else if (action.action == ReaderBonder.Action.ConfirmCode) {
                ConfirmCodeOnReader(code, reader)
            } else {
                throw UnsupportedTransitionError(this, action)
            }
        } else if (action is Action.CheckValueRejected) {
            Failed(ReaderBonder.Error.CodeRejected)
        } else if (action is Action.CheckValueTimeout) {
            Failed(ReaderBonder.Error.ConfirmCodeTimeout)
        } else if (action is Action.ConnectionLost) {
            Failed(ReaderBonder.Error.TransportError)
        } else if (action is Action.InvalidHardware) {
            Failed(ReaderBonder.Error.InvalidHardware)
        } else {
            throw UnsupportedTransitionError(this, action)
        }

    // Only the reader's CheckValueConfirmed moves pairing forward. Rejection and timeout map to
    // CodeRejected and ConfirmCodeTimeout.
    private fun ConfirmCodeOnReader.reduce(action: Action): State =
        if (action is Action.ReaderBonderAction) {
            if (action.action == ReaderBonder.Action.Stop) {
                Failed(ReaderBonder.Error.Cancelled)
            } else {
                throw UnsupportedTransitionError(this, action)
            }
        } else if (action is Action.CheckValueConfirmed) {
            Finalizing(reader)
        } else if (action is Action.CheckValueRejected) {
            Failed(ReaderBonder.Error.CodeRejected)
        } else if (action is Action.CheckValueTimeout) {
            Failed(ReaderBonder.Error.ConfirmCodeTimeout)
        } else if (action is Action.ConnectionLost) {
            Failed(ReaderBonder.Error.TransportError)
        } else if (action is Action.InvalidHardware) {
            Failed(ReaderBonder.Error.InvalidHardware)
        } else {
            throw UnsupportedTransitionError(this, action)
        }

    private fun Finalizing.reduce(action: Action): State =
        if (action is Action.ReaderBonderAction) {
            if (action.action == ReaderBonder.Action.Stop) {
                Failed(ReaderBonder.Error.Cancelled)
            } else {
                throw UnsupportedTransitionError(this, action)
            }
        } else if (action is Action.PairingFinished) {
            SetEncryption(reader)
        } else if (action is Action.ConnectionLost) {
            Failed(ReaderBonder.Error.TransportError)
        } else if (action is Action.InvalidHardware) {
            Failed(ReaderBonder.Error.InvalidHardware)
        } else {
            throw UnsupportedTransitionError(this, action)
        }

    private fun SetEncryption.reduce(action: Action): State =
        if (action is Action.ReaderBonderAction) {
            if (action.action == ReaderBonder.Action.Stop) {
                Failed(ReaderBonder.Error.Cancelled)
            } else {
                throw UnsupportedTransitionError(this, action)
            }
        } else if (action is Action.ReaderUnknown) {
            FetchingInfo(reader)
        } else if (action is Action.Failed) {
            Failed(action.error)
        } else if (action is Action.ConnectionLost) {
            Failed(ReaderBonder.Error.TransportError)
        } else if (action is Action.InvalidHardware) {
            Failed(ReaderBonder.Error.InvalidHardware)
        } else {
            throw UnsupportedTransitionError(this, action)
        }

    private fun FetchingInfo.reduce(action: Action): State =
        if (action is Action.ReaderBonderAction) {
            if (action.action == ReaderBonder.Action.Stop) {
                Failed(ReaderBonder.Error.Cancelled)
            } else {
                throw UnsupportedTransitionError(this, action)
            }
        } else if (action is Action.ReaderInfo) {
            Done(tag, reader, action.info)
        } else if (action is Action.ConnectionLost) {
            Failed(ReaderBonder.Error.TransportError)
        } else if (action is Action.InvalidHardware) {
            Failed(ReaderBonder.Error.InvalidHardware)
        } else {
            throw UnsupportedTransitionError(this, action)
        }

    // Terminal states ignore every further action
    private fun Failed.reduce(action: Action): State =
        this

    private fun Done.reduce(action: Action): State =
        this

    // Runs the side effects of entering a new state and publishes the public bonder state
    private fun mutate(oldState: State, newState: State) {
        if (oldState !is Connecting && newState is Connecting) {
            // The observer is registered before Connect is sent, so state changes caused by
            // connecting are turned into actions.
            newState.reader.state.addObserver(readerStateObserver, eventsLoop)
            newState.reader.command(ManagerReaderCommand.Connect)
        }

        if (oldState !is StartingPairing && newState is StartingPairing) {
            // Sends the local public key. The reader answers with PairingStarted carrying its own
            // key.
            newState.reader.command(DatecsReaderCommand.StartPairing(secretGenerator.publicKey))
        }

        if (oldState !is SharingConfirm && newState is SharingConfirm) {
            // Returns false when the reader's key is not accepted. Pairing then fails with
            // InvalidPublicKey instead of sharing a confirm value.
            val sharedConfirm = secretGenerator.remotePublicKey(newState.key)

            if (sharedConfirm) {
                newState.reader.command(DatecsReaderCommand.ShareConfirm(secretGenerator.confirmValue()))
            } else {
                // Posted rather than reduced at once, so the failure becomes a separate transition
                // after the current update finishes.
                post(Action.Failed(ReaderBonder.Error.InvalidPublicKey))
            }
        }

        if (oldState !is SharingNonce && newState is SharingNonce) {
            // The reader's confirm value is stored first, so it is available when the nonce is
            // validated in the next step.
            secretGenerator.remoteConfirmValue(newState.confirm)
            newState.reader.command(DatecsReaderCommand.ShareNonce(secretGenerator.nonce))
        }

        if (oldState !is StartingCodeComparison && newState is StartingCodeComparison) {
            // Checks the reader's nonce against the stored keys and confirm value. Only on success
            // is the reader asked to display its check value.
            val valid = secretGenerator.validate(newState.nonce)

            if (valid) {
                newState.reader.command(DatecsReaderCommand.DisplayCheckValue)
            } else {
                post(Action.Failed(ReaderBonder.Error.InvalidNonce))
            }
        }

        if (oldState !is Finalizing && newState is Finalizing) {
            // Confirms the bonding on the reader and passes the check value of the shared secret.
            newState.reader.command(DatecsReaderCommand.FinalizeBonding(true, secretGenerator.secretKCV()))
        }

        if (oldState !is SetEncryption && newState is SetEncryption) {
            // The secret is stored under tag before encryption is read back. A null result fails
            // the run with NoEncryption.
            keysStorage.add(tag, secretGenerator.secret())

            val encryption = keysStorage.encryption(tag)

            if (encryption != null) {
                newState.reader.command(DatecsReaderCommand.SetupEncryption(encryption))
            } else {
                post(Action.Failed(ReaderBonder.Error.NoEncryption))
            }
        }

        if (oldState !is FetchingInfo && newState is FetchingInfo) {
            newState.reader.command(ManagerReaderCommand.GetInfo)
        }

        if (oldState !is Done && newState is Done) {
            // Hands the tag, reader info and reader to the manager once pairing completes.
            manager.action(ReadersManager.Action.Save(newState.tag, newState.info, newState.reader))
        }

        // Leaving the states that track the reader: stop observing it, and disconnect on failure
        if (oldState is ReaderHolder && newState !is ReaderHolder) {
            oldState.reader.state.removeObserver(readerStateObserver)

            if (newState is Failed) {
                oldState.reader.command(ManagerReaderCommand.Disconnect)
            }
        }

        // Collapses internal states into public ones. For example, StartingPairing through
        // StartingCodeComparison all show as Connecting, and Finalizing through FetchingInfo show
        // as Finalizing.
        val currentState = newState.run {
            when (this) {
                is Initial -> ReaderBonder.State.Initial
                is Connecting -> ReaderBonder.State.Connecting
                is StartingPairing -> ReaderBonder.State.Connecting
                is SharingConfirm -> ReaderBonder.State.Connecting
                is SharingNonce -> ReaderBonder.State.Connecting
                is StartingCodeComparison -> ReaderBonder.State.Connecting
                is ConfirmCode -> ReaderBonder.State.ConfirmCode(code)
                is ConfirmCodeOnReader -> ReaderBonder.State.ConfirmCodeOnReader(code)
                is Finalizing -> ReaderBonder.State.Finalizing
                is SetEncryption -> ReaderBonder.State.Finalizing
                is FetchingInfo -> ReaderBonder.State.Finalizing
                is Done -> ReaderBonder.State.Done(tag, info)
                is Failed -> ReaderBonder.State.Failed(error)
            }
        }

        // Publishes after the side effects, so observers of state see the new value once commands
        // have been sent.
        state.update { currentState }
    }

    // Marks the states that own an observed reader, so the cleanup in mutate can find the reader
    // of the state being left.
    private interface ReaderHolder {
        val reader: Reader
    }

    // Thrown from the reducers for an action the current state does not accept. The message names
    // the action's class and the state's toString, for example Connecting.
    private class UnsupportedTransitionError(current: State, action: Action) :
        AssertionError("Action ${action.javaClass} is not supported in state $current")
}
