package com.zalsavel.payments.android.readers.core

import com.zalsavel.payments.android.readers.core.configuration.ReaderConfiguration

/**
 * Reader lifecycle states. Info is exposed from NotConfigured onward; stats and configuration only
 * from Configured through InTransaction.
 */
interface ReaderState {

    interface Initial : ReaderState

    interface Disconnecting : ReaderState

    interface Disconnected : ReaderState

    interface Connecting : ReaderState

    interface FallingInSleep : ReaderState

    interface Sleeping : ReaderState

    interface WakingUp : ReaderState

    interface Unknown : ReaderState

    /**
     * Info is known here, but stats and configuration are not yet exposed.
     */
    interface NotConfigured : ReaderState {

        fun getInfo(): CardReaderInfo
    }

    interface Configuring : ReaderState {

        fun getInfo(): CardReaderInfo
    }

    interface Configured : ReaderState {

        fun getInfo(): CardReaderInfo

        fun getStats(): CardReaderStats

        fun getConfiguration(): ReaderConfiguration
    }

    interface Ready : ReaderState {

        fun getInfo(): CardReaderInfo

        fun getStats(): CardReaderStats

        fun getConfiguration(): ReaderConfiguration
    }

    interface WaitingForAmount : ReaderState {

        fun getInfo(): CardReaderInfo

        fun getStats(): CardReaderStats

        fun getConfiguration(): ReaderConfiguration
    }

    interface Updating : ReaderState {

        fun getInfo(): CardReaderInfo

        fun getStats(): CardReaderStats

        fun getConfiguration(): ReaderConfiguration
    }

    /**
     * Same accessors as Ready, so info, stats and configuration stay readable mid-transaction.
     */
    interface InTransaction : ReaderState {

        fun getInfo(): CardReaderInfo

        fun getStats(): CardReaderStats

        fun getConfiguration(): ReaderConfiguration
    }

    interface Invalid : ReaderState
}
