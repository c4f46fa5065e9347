package com.zalsavel.payments.android.readers.vendors.datecs

import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.payments.android.readers.core.Reader
import com.zalsavel.payments.android.readers.core.ReaderModel
import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.core.ReaderStateManager
import com.zalsavel.payments.android.readers.storage.EncryptionKeysStorage
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReader.State.VerifyKey
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReaderCommand.SetKeyIsNotValid
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReaderCommand.SetupEncryption

/**
 * Drives DatecsV2 authorization: Unauthorized sets up encryption from the stored key, then
 * VerifyKey sends the key check value.
 */
internal class DatecsReaderV2Authorizer(
    private val keysStorage: EncryptionKeysStorage,
    private val eventsLoop: EventsLoop
) : ReaderStateManager {
    private val observers: MutableMap<String, ReaderStateObserver> = mutableMapOf()

    override fun register(tag: String, model: ReaderModel, reader: Reader) {
        if (model != ReaderModel.DatecsV2) return

        // Same rule as register in DatecsKnockerUpper: each tag may be registered once until it is
        // forgotten.
        val observer = synchronized(this) {
            if (tag in observers) throw AssertionError("Reader with tag '$tag' already registered")

            ReaderStateObserver(tag, reader, keysStorage).also {
                observers[tag] = it
            }
        }

        observer.register(eventsLoop)
    }

    override fun forget(tag: String) {
        val observer = synchronized(this) { observers.remove(tag) }

        observer?.unregister()
    }

    class ReaderStateObserver(private val tag: String, private val reader: Reader, private val keysStorage: EncryptionKeysStorage) : StateObserver<ReaderState> {
        override fun onNext(state: ReaderState) {
            // Only these two states get a reply. Every other state is ignored.
            when (state) {
                is DatecsReader.State.Unauthorized -> onUnauthorized()
                is DatecsReader.State.VerifyKey -> onChannelEncrypted(state)
            }
        }

        fun register(eventsLoop: EventsLoop) {
            reader.state.addObserver(this, eventsLoop)
        }

        fun unregister() = reader.state.removeObserver(this)

        private fun onUnauthorized() {
            val encryption = keysStorage.encryption(tag) ?: run {
                reader.command(SetKeyIsNotValid)
                return
            }

            reader.command(SetupEncryption(encryption))
        }

        /**
         * The KCV comes from the encryption carried by the state, not from a fresh storage lookup.
         */
        private fun onChannelEncrypted(state: VerifyKey) {
            reader.command(DatecsReaderCommand.VerifyKey(state.encryption.kcv))
        }
    }
}
