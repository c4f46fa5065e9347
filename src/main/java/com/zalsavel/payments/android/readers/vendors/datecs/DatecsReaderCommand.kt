package com.zalsavel.payments.android.readers.vendors.datecs

import com.zalsavel.payments.android.readers.core.ReaderCommand
import com.zalsavel.payments.android.readers.storage.ChannelEncryption

/**
 * The nested commands implement ReaderCommand directly, so they are matched by class rather than
 * through this interface.
 */
interface DatecsReaderCommand : ReaderCommand {
    class StartPairing(val key: ByteArray) : ReaderCommand
    class SetupEncryption internal constructor(internal val encryption: ChannelEncryption) : ReaderCommand
    class VerifyKey(val kcv: ByteArray) : ReaderCommand
    class ShareConfirm(val confirm: ByteArray) : ReaderCommand
    class ShareNonce(val nonce: ByteArray) : ReaderCommand
    object DisplayCheckValue : ReaderCommand
    class FinalizeBonding(val isConfirmed: Boolean, val kcv: ByteArray) : ReaderCommand
    /**
     * Sent by both state managers when no key is stored for the reader's tag.
     */
    object SetKeyIsNotValid : ReaderCommand
    /**
     * Carries the encryption of the reader's cnValue, built in DatecsKnockerUpper.
     */
    class SendWakeupChain(val data: ByteArray) : ReaderCommand
    object CheckSleep : ReaderCommand
    object EnableBarcodeScanner : ReaderCommand
}
