/*
 * Turns a reader response TLV into a TransactionBatteryInfo state. It scans the nested tags for a
 * battery status and level, maps them to a ReaderBatteryState, and copies the other fields from
 * the TransactionFetchingBatteryInfo state it was built with. The response is packed for the
 * backend and attached to the result.
 */
package com.zalsavel.payments.android.readers.vendors.miura

import com.zalsavel.payments.android.readers.TlvTag
import com.zalsavel.payments.android.readers.copy
import com.zalsavel.payments.android.readers.core.ReaderBatteryState
import com.zalsavel.payments.android.readers.vendors.miura.command.Response

internal class BatteryInfoMapper(
    private val info: MiuraReader.State.TransactionFetchingBatteryInfo,
    private val response: Response
) : (TlvTag) -> MiuraReader.State.TransactionBatteryInfo {

    override fun invoke(tag: TlvTag): MiuraReader.State.TransactionBatteryInfo = toBatteryInfo(tag)

    fun toBatteryInfo(tag: TlvTag): MiuraReader.State.TransactionBatteryInfo {
        val buffer = tag.read()

        var batteryStatus: Byte = -1
        var batteryLevel = -1
        // Every nested tag is visited, so if a tag repeats, the last value wins. The -1 defaults
        // survive only when their tag is absent.
        generateSequence { buffer.next() }.forEach {
            when (it.tag) {
                4361L -> batteryStatus = it[0]
                // Masking reads the byte as unsigned, so a raw byte of -56 gives a level of 200.
                4362L -> batteryLevel = it[0].toInt() and 0xFF
            }
        }

        val batteryState = when (batteryStatus.toInt()) {
            0 -> ReaderBatteryState.create(false, batteryLevel)
            1, 2 -> ReaderBatteryState.create(true, batteryLevel)
            else -> ReaderBatteryState.Unknown
        }

        return MiuraReader.State.TransactionBatteryInfo(
            info.info,
            info.stats.copy(batteryState = batteryState),
            info.configuration,
            info.transaction,
            info.events,
            response.packToBackendCommand()
        )
    }
}
