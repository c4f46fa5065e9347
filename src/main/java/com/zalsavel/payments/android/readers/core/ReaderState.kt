/*
 * Names reader lifecycle states as marker interfaces nested in ReaderState, so an implementation
 * is matched with is checks. The connection and sleep states carry no data. NotConfigured and
 * Configuring carry only reader info. Configured, Ready, WaitingForAmount, Updating and
 * InTransaction also carry stats and the active configuration.
 */
package com.zalsavel.payments.android.readers.core

import com.zalsavel.payments.android.readers.core.configuration.ReaderConfiguration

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
     * Carries only info. Code handling this state cannot read stats or a configuration from it.
     */
    interface NotConfigured : ReaderState {

        val info: CardReaderInfo
    }

    interface Configuring : ReaderState {

        val info: CardReaderInfo
    }

    interface Configured : ReaderState {

        val info: CardReaderInfo

        val stats: CardReaderStats

        val configuration: ReaderConfiguration
    }

    interface Ready : ReaderState {

        val info: CardReaderInfo

        val stats: CardReaderStats

        val configuration: ReaderConfiguration
    }

    interface WaitingForAmount : ReaderState {

        val info: CardReaderInfo

        val stats: CardReaderStats

        val configuration: ReaderConfiguration
    }

    interface Updating : ReaderState {

        val info: CardReaderInfo

        val stats: CardReaderStats

        val configuration: ReaderConfiguration
    }

    interface InTransaction : ReaderState {

        val info: CardReaderInfo

        val stats: CardReaderStats

        val configuration: ReaderConfiguration
    }

    interface Invalid : ReaderState
}
