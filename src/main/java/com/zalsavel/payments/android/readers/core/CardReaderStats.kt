package com.zalsavel.payments.android.readers.core

import com.zalsavel.payments.android.readers.core.update.ReaderUpdateStatus

/**
 * Describes general card reader stats
 */
interface CardReaderStats {

    /**
     * Empty companion object, present so extension members can be attached to CardReaderStats.
     */
    companion object

    /**
     * Current battery state.
     */
    val batteryState: ReaderBatteryState

    /**
     * Current card presence state.
     */
    val cardPresenceState: CardPresenceState

    /**
     * Current update status state.
     */
    val updateStatus: ReaderUpdateStatus
}
