/*
 * Hands the collected header, data and checksum bytes to CroneCommand.wrap.
 */
package com.zalsavel.payments.android.readers.vendors.datecs.crone

/**
 * Crone command collector v1
 *
 */
internal class CroneDataCollectorV1 : CroneDataCollector<CroneCommand>() {
    override fun build(): CroneCommand {
        return CroneCommand.wrap(command)
    }
}
