/*
 * Models a card reader's connection status as a closed set of three states, each carrying the
 * reader's tag and info. Connected also holds battery and software-update state and a transaction
 * flag, and Disconnected holds a disabled flag.
 */
package com.zalsavel.payments.android.readers

import com.zalsavel.payments.android.readers.core.CardReaderInfo
import com.zalsavel.payments.android.readers.core.ReaderBatteryState

sealed class CardReaderState {
    abstract val tag: String
    abstract val info: CardReaderInfo

    internal class Disconnected(
        override val tag: String,
        override val info: CardReaderInfo,
        internal val disabled: Boolean = false
    ) : CardReaderState() {
        /**
         * Gives only the state name, so logs of a state show neither the tag nor the info.
         */
        override fun toString(): String = "Disconnected"
    }

    internal class Sleeping(
        override val tag: String,
        override val info: CardReaderInfo
    ) : CardReaderState() {
        override fun toString(): String = "Sleeping"
    }

    internal class Connected(
        override val tag: String,
        override val info: CardReaderInfo,
        val batteryState: ReaderBatteryState,
        val updateState: ReaderSoftwareUpdateState,
        internal val inTransaction: Boolean = false
    ) : CardReaderState() {
        override fun toString(): String = "Connected"
    }
}
