package com.zalsavel.payments.android.readers.vendors.datecs

import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.payments.android.readers.core.Reader
import com.zalsavel.payments.android.readers.core.ReaderModel
import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.core.ReaderStateManager
import com.zalsavel.payments.android.readers.storage.EncryptionKeysStorage
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReaderCommand.SendWakeupChain
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReaderCommand.SetKeyIsNotValid

/**
 * Answers WakingUp on DatecsV2 readers with the stored key's encryption of cnValue.
 */
internal class DatecsKnockerUpper(
    private val keysStorage: EncryptionKeysStorage,
    private val eventsLoop: EventsLoop
) : ReaderStateManager {
    private val observers: MutableMap<String, ReaderStateObserver> = mutableMapOf()

    override fun register(tag: String, model: ReaderModel, reader: Reader) {
        // Other models are ignored, so forget() on their tags later finds nothing and does
        // nothing.
        if (model != ReaderModel.DatecsV2) return

        // The map is guarded by this lock. A second register with the same tag throws before the
        // map changes.
        val observer = synchronized(this) {
            if (tag in observers) throw AssertionError("Reader with tag '$tag' already registered")

            ReaderStateObserver(tag, reader, keysStorage).also {
                observers[tag] = it
            }
        }

        // Observer registration runs outside the lock, so no lock is held while the events loop
        // delivers states.
        observer.register(eventsLoop)
    }

    override fun forget(tag: String) {
        // Removal happens under the lock and unregister outside it. An unknown tag leaves null and
        // nothing is unregistered.
        val observer = synchronized(this) { observers.remove(tag) }

        observer?.unregister()
    }

    class ReaderStateObserver(private val tag: String, private val reader: Reader, private val keysStorage: EncryptionKeysStorage) : StateObserver<ReaderState> {
        override fun onNext(state: ReaderState) {
            if (state is DatecsReader.State.WakingUp) onWakingUp(state)
        }

        fun register(eventsLoop: EventsLoop) {
            reader.state.addObserver(this, eventsLoop)
        }

        fun unregister() = reader.state.removeObserver(this)

        private fun onWakingUp(state: DatecsReader.State.WakingUp) {
            // With no stored key for this tag the reader is told the key is invalid, and no
            // wake-up chain is sent.
            val encryption = keysStorage.encryption(tag) ?: run {
                reader.command(SetKeyIsNotValid)
                return
            }

            // The output buffer has the same length as cnValue, and encrypt fills it in place.
            val checksum = ByteArray(state.cnValue.size)

            encryption.encrypt(state.cnValue, out = checksum)

            reader.command(SendWakeupChain(checksum))
        }
    }
}
