/*
 * Wraps the collected bytes, sized by the header's length field, as a ResponseContainer.
 */
package com.zalsavel.payments.android.readers.vendors.datecs.crone

/**
 * Crone container collector v2
 *
 */
internal class CroneDataCollectorV2 : CroneDataCollector<ResponseContainer>() {
    override fun build(): ResponseContainer {
        return ResponseContainer.wrap(command)
    }
}
