/*
 * Builds and copies CardReaderStats values, all backed by one private immutable implementation. By
 * default create gives unknown card presence, unknown battery and an up-to-date status. Both copy
 * overloads return a new object. One replaces whole states, and the other rebuilds the battery
 * state from a charging flag and a level.
 */
package com.zalsavel.payments.android.readers

import com.zalsavel.payments.android.readers.core.CardPresenceState
import com.zalsavel.payments.android.readers.core.CardReaderStats
import com.zalsavel.payments.android.readers.core.ReaderBatteryState
import com.zalsavel.payments.android.readers.core.update.ReaderUpdateStatus

fun CardReaderStats.Companion.create(
    cardPresenceState: CardPresenceState = CardPresenceState.Unknown,
    batteryState: ReaderBatteryState = ReaderBatteryState.Unknown,
    updateStatus: ReaderUpdateStatus = ReaderUpdateStatus.UpToDate
): CardReaderStats =
    CardReaderStatsImpl(
        cardPresenceState,
        batteryState,
        updateStatus,
    )

fun CardReaderStats.copy(cardPresenceState: CardPresenceState = this.cardPresenceState,
                         updateStatus: ReaderUpdateStatus = this.updateStatus,
                         batteryState: ReaderBatteryState = this.batteryState): CardReaderStats =
    CardReaderStatsImpl(
        cardPresenceState,
        batteryState,
        updateStatus,
    )

/**
 * Defaults come from the current battery state: a Charging state makes isCharging true, and
 * Unknown yields level -1 through toCurrentLevel. That level is passed to
 * ReaderBatteryState.create as it stands, while card presence and update status are carried over.
 */
internal fun CardReaderStats.copy(isCharging: Boolean = batteryState is ReaderBatteryState.Charging,
                        batteryLevel: Int = batteryState.toCurrentLevel()): CardReaderStats =
    CardReaderStatsImpl(
        this.cardPresenceState,
        ReaderBatteryState.create(isCharging, batteryLevel),
        updateStatus
    )

private fun ReaderBatteryState.toCurrentLevel(): Int {
    return when(this){
        is ReaderBatteryState.NotCharging -> level
        is ReaderBatteryState.Charging -> level
        is ReaderBatteryState.Unknown -> -1
    }
}

private class CardReaderStatsImpl(
    override val cardPresenceState: CardPresenceState,
    override val batteryState: ReaderBatteryState,
    override val updateStatus: ReaderUpdateStatus
) : CardReaderStats
