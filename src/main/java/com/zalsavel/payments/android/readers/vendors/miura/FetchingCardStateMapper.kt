/*
 * Decodes a battery status and level from a response's nested tags into a ReaderBatteryState. It
 * wraps that state, with the info and configuration of the FetchingBatteryInfo state, in a
 * FetchingCardState. The parsing is the same as in BatteryInfoMapper.
 */
package com.zalsavel.payments.android.readers.vendors.miura

import com.zalsavel.payments.android.readers.TlvTag
import com.zalsavel.payments.android.readers.core.ReaderBatteryState

internal class FetchingCardStateMapper(
    private val info: MiuraReader.State.FetchingBatteryInfo
) : (TlvTag) -> MiuraReader.State.FetchingCardState {

    override fun invoke(tag: TlvTag): MiuraReader.State.FetchingCardState = toFetchingCardState(tag)

    fun toFetchingCardState(tag: TlvTag): MiuraReader.State.FetchingCardState {
        val buffer = tag.read()

        var batteryStatus: Byte = -1
        var batteryLevel = -1
        generateSequence { buffer.next() }.forEach {
            when (it.tag) {
                4361L -> batteryStatus = it[0]
                4362L -> batteryLevel = it[0].toInt() and 0xFF
            }
        }

        // A status of 0 gives a false flag and 1 or 2 a true one. Any other value, including the
        // -1 left when tag 4361 is absent, gives Unknown.
        val batteryState = when (batteryStatus.toInt()) {
            0 -> ReaderBatteryState.create(false, batteryLevel)
            1, 2 -> ReaderBatteryState.create(true, batteryLevel)
            else -> ReaderBatteryState.Unknown
        }

        return MiuraReader.State.FetchingCardState(
            info.info,
            info.configuration,
            batteryState
        )
    }
}
