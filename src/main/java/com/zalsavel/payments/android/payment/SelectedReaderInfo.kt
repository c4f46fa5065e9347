/*
 * Builds the reader summary shown for a selected reader, mapping the battery state to
 * BatteryStatus.
 */
package com.zalsavel.payments.android.payment

import com.zalsavel.payments.android.readers.core.CardReaderInfo
import com.zalsavel.payments.android.readers.core.CardReaderStats
import com.zalsavel.payments.android.readers.core.ReaderBatteryState
import com.zalsavel.payments.android.readers.core.ReaderCapabilities
import com.zalsavel.payments.android.readers.core.ReaderColor
import com.zalsavel.payments.android.readers.core.ReaderModel
import com.zalsavel.payments.android.readers.core.ReaderSoftwareInfo

/**
 * Inclusive threshold: a non-charging level at or below this counts as low.
 */
private const val LOW_BATTERY_LEVEL_BORDER = 30

class SelectedReaderInfo(
    val tag: String,
    val model: ReaderModel,
    val name: String,
    val color: ReaderColor,
    val serial: String,
    val capabilities: ReaderCapabilities,
    val software: ReaderSoftwareInfo,
    val batteryStatus: BatteryStatus
) {
    /**
     * Charging always maps to Charging. NotCharging at level 30 gives LowLevel, and at level 31
     * gives NotCharging. Any other battery state maps to NotCharging.
     */
    constructor(
        tag: String,
        info: CardReaderInfo,
        batteryState: ReaderBatteryState
    ) : this(
        tag,
        info.model,
        info.name,
        info.color,
        info.serial,
        info.capabilities,
        info.software,
        when (batteryState) {
            is ReaderBatteryState.Charging -> BatteryStatus.Charging
            is ReaderBatteryState.NotCharging -> if (batteryState.level <= LOW_BATTERY_LEVEL_BORDER) BatteryStatus.LowLevel else BatteryStatus.NotCharging
            else -> BatteryStatus.NotCharging
        }
    )

    /**
     * Uses only the battery state from the stats.
     */
    internal constructor(
        tag: String,
        info: CardReaderInfo,
        stats: CardReaderStats
    ) : this(tag, info, stats.batteryState)
}
